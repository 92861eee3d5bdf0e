/*
 * Runs a scheduled app action when its alarm intent arrives. It finds the enabled schedule whose
 * id matches "scheduleId" and maps the "actionKey" text to a string resource id from
 * AppActions.actionStringIds. On a background thread it then disables one-shot schedules, records
 * the run time and collects the apps the action applies to. Finally it posts to a handler that
 * plays the ringtone, vibrates and starts the action. The fields carry state from onReceive into
 * that thread and the posted runnable.
 */
package com.valdaza.apps.app.manager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import com.valdaza.apps.app.manager.schedules.ScheduleStore;
import com.valdaza.apps.app.manager.schedules.Schedule;
import com.valdaza.apps.app.manager.types.AppInfo;

import lib.common.core.apps.manager.actions.AppActions;
import lib.common.core.apps.manager.util.AppHelper;
import lib.common.core.apps.manager.util.BackupPaths;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleReceiver extends BroadcastReceiver {
	
	/**
	 * Bound to the looper of the thread that initialises the class; the final start-up work runs
	 * there.
	 */
	private static final Handler handler = new Handler();

	/**
	 * These fields are written in onReceive and read later by the worker thread and the posted
	 * runnable.
	 */
	private Context context;
	private Schedule schedule;
	private Integer actionStringId;

	/**
	 * A null URI means no sound; a ringtone that cannot be loaded or played is ignored.
	 */
	private void playRingtone(String uri) {
		if (uri == null) {
			return ;
		}
		try {
			Ringtone ringTone = RingtoneManager.getRingtone(context, Uri.parse(uri));
			if (ringTone != null) {
				ringTone.play();
			}
		} catch (Exception ignorred) {
		}
	}

	@SuppressWarnings("deprecation")
	private void vibrate() {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 300 ms.
		vibrator.vibrate(300);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getExtras().getString("actionKey");
		int scheduleId = intent.getExtras().getInt("scheduleId");

		Log.d("ScheduleReceiver", "action: " + action + " | id:" + scheduleId);

		actionStringId = null;
		this.context = context;

		ScheduleStore store = new ScheduleStore(context);
		store.open(false);
		List<Schedule> schedules = store.getSchedules();
		store.close();

		schedule = null;

		// Only enabled schedules match, so a disabled or deleted id is logged and ignored.
		for (Schedule s : schedules) {
			if (s.enabled && s.id == scheduleId) {
				schedule = s;
				break;
			}
		}

		if (schedule == null) {
			Log.d("ScheduleReceiver", "No schedule matches id #" + scheduleId + " in the database!");
			return;
		}

		// The action arrives as text, so each candidate resource is resolved in the current locale
		// and compared with it to recover its id.
		for (int id : AppActions.actionStringIds) {
			if (context.getString(id).equals(action)) {
				actionStringId = id;
				break;
			}
		}

		if (actionStringId == null) {
			Log.d("ScheduleReceiver", "Failed getting the action's string id for " + action);
			return;
		}

		(new Thread() {

			public void run() {
				// Gives the worker thread a Looper, which Android requires before code on that
				// thread creates a Handler.
				Looper.prepare();

				ScheduleStore store = new ScheduleStore(context);
				store.open(false);
				// One-shot schedules are disabled before the action runs, so BootReceiver, which
				// only re-arms enabled schedules, does not schedule them again.
				if (!schedule.repeating) {
					schedule.enabled = false;
					store.updateEnabled(schedule);
				}
				schedule.lastRun = new Date().getTime();
				store.updateLastRun(schedule);
				store.close();

				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				AppHelper appHelper = new AppHelper(context);
				String backupPath = BackupPaths.getBackupDir(sp);
				List<AppInfo> installedApps = appHelper.getInstalledApps();
				List<AppInfo> backupApps = appHelper.getBackedUpApps(backupPath, true);
				AppActions.AppSelector selector = new AppActions.AppSelector(context, installedApps, backupApps);
				final ArrayList<AppInfo> apps = new ArrayList<>();
				// The selector picks from both installed and backed-up apps. An empty result ends
				// the run after lastRun has already been saved.
				apps.addAll(selector.getApps(actionStringId));

				if (apps.isEmpty()) {
					Log.d("ScheduleReceiver", "No apps for this schedule!");
					return ;
				}

				// The ringtone, vibration and action start are posted to the handler's thread
				// rather than run on this worker thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						Log.d("ScheduleReceiver", "Starting service...");
						playRingtone(schedule.ringtoneUri);
						if (schedule.vibrate) vibrate();
						AppActions.startAction(context, actionStringId, apps);
					}
				});
			}
		}).start();
	}
}
