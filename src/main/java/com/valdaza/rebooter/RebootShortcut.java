/*
 * Activity with two entry points. When the launcher asks to create a shortcut, it shows a picker
 * dialog and broadcasts an install-shortcut request. When that shortcut is later launched, it runs
 * the chosen reboot action through RebootCommands. onCreate dispatches on the intent action and
 * finishes for a null or unknown action, missing extras or a missing option. Each path ends by
 * finishing the activity, either directly or from a dialog callback.
 */
package com.valdaza.rebooter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.jrummyapps.rominstaller.R;
import app.dialog.AlertDialog;
import shell.RebootCommands;

public class RebootShortcut extends Activity
{
	/**
	 * Builds the launch intent that reopens this activity with the custom action and the chosen
	 * option label as the reboot_option extra. It then wraps that intent, with the name and icon,
	 * in the launcher's INSTALL_SHORTCUT broadcast. Any exception is logged and reported as false.
	 */
	private boolean createShortcut(String option, String label) {
		try {
			Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(
					this, R.drawable.app_icon);
			Intent shortIntent = new Intent(this, RebootShortcut.class);
			shortIntent.setAction("com.valdaza.rebooter.EXECUTE_SHORTCUT");
			shortIntent.putExtra("reboot_option", option);
			Intent indent = new Intent();
			indent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortIntent);
			indent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
			indent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			indent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			sendBroadcast(indent);
			return true;
		} catch (Exception ex) {
			Log.e("RebootShortcut", "Failed creating reboot shortcut", ex);
			return false;
		}
	}

	/**
	 * The option is the label text stored in the shortcut, so it is matched against the current
	 * string resources. It only acts when it equals one of the labels offered by
	 * showShortcutPicker; otherwise the activity just finishes.
	 */
	private void handleOption(String option) {
		// Normal reboot returns before finish() because the dialog's listener finishes the
		// activity once an option is chosen or the dialog is dismissed.
		if (option.equals(getString(R.string.normal_reboot))) {
			showRebootDialog();
			return;
		} else if (option.equals(getString(R.string.soft_reboot))) {
			RebootCommands.execute(RebootCommands.RebootType.Reboot);
		} else if (option.equals(getString(R.string.hot_reboot))) {
			RebootCommands.execute(RebootCommands.RebootType.Hot_Reboot);
		} else if (option.equals(getString(R.string.recovery))) {
			RebootCommands.execute(RebootCommands.RebootType.Special_Reboot_Recovery);
		} else if (option.equals(getString(R.string.bootloader))) {
			RebootCommands.execute(RebootCommands.RebootType.Reboot_Bootloader);
		} else if (option.equals(getString(R.string.shutdown))) {
			RebootCommands.execute(RebootCommands.RebootType.Shutdown);
		} else if (option.equals(getString(R.string.restart_status_bar))) {
			RebootCommands.execute(RebootCommands.RebootType.Restart_Statusbar);
		}
		finish();
	}

	private void showRebootDialog() {
		RebootDialog rebootDialog = new RebootDialog(this);
		rebootDialog.setListener(new RebootDialog.Listener()
		{
			@Override
			public void onOptionSelected(RebootCommands.RebootType option, boolean confirmed) {
				finish();
			}

			@Override
			public void onDismissed() {
				finish();
			}
		});
		rebootDialog.show();
	}

	private void showShortcutPicker() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.shortcut_picker, null);
		final Spinner spinner = (Spinner) layout.findViewById(R.id.spinner_options);
		final EditText editText = (EditText) layout.findViewById(R.id.edit_name);
		final String[] options = new String[] {
			getString(R.string.normal_reboot),
			getString(R.string.soft_reboot),
			getString(R.string.hot_reboot),
			getString(R.string.recovery),
			getString(R.string.bootloader),
			getString(R.string.shutdown),
			getString(R.string.restart_status_bar)
		};
		spinner.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, options));
		// Selecting an option overwrites the name field with that option's label, so the default
		// shortcut name is the label.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int position, long id) {
				editText.setText(options[position]);
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapter) { }
		});
		new AlertDialog.Builder(this)
			.setIcon(R.drawable.app_icon)
			.setTitle(R.string.reboot_shortcut)
			.customView(layout)
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					finish();
				}
			})
			.setPositiveButton(R.string.create, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The spinner position indexes the same options array the adapter was built
					// from, so the label sent to createShortcut is the one handleOption later
					// compares.
					int position = spinner.getSelectedItemPosition();
					String option = options[position];
					String name = editText.getText().toString();
					createShortcut(option, name);
					dialog.dismiss();
					finish();
				}
			})
			.show();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Intent intent = getIntent();
		String action = intent.getAction();
		if (action == null) {
			finish();
			return;
		}
		if (action.equals(Intent.ACTION_CREATE_SHORTCUT)) {
			showShortcutPicker();
		} else if (action.equals("com.valdaza.rebooter.EXECUTE_SHORTCUT")) {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				finish();
				return;
			}
			String option = extras.getString("reboot_option");
			if (option == null) {
				finish();
				return;
			}
			handleOption(option);
		} else {
			finish();
		}
	}
}
