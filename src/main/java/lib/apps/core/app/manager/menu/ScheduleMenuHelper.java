/*
 * Shows a bar fixed to the bottom of the activity that names the enabled schedule due to run
 * soonest and when it runs. open creates the bar once and refreshes it, and close only hides it.
 * refresh does nothing before the first open. The activity must be a ScheduleActivity, because
 * refresh casts it to read the schedules.
 */
package lib.apps.core.app.manager.menu;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.app.manager.schedules.Schedule;
import com.valdaza.apps.app.manager.schedules.ScheduleActivity;
import com.valdaza.apps.app.manager.schedules.ScheduleHelper;

import java.text.DateFormat;
import java.util.Date;

/**
 * The bar at the foot of the schedule list while schedules are on: the next one to run and when.
 */
public class ScheduleMenuHelper {

    private final Activity activity;
    private TextView bar;

    public ScheduleMenuHelper(Activity activity) {
        this.activity = activity;
    }

    public void open() {
        // The bar is created once and added over the content; later opens just make it visible
        // again.
        if (bar == null) {
            bar = new TextView(activity);
            bar.setId(R.id.schedule_next_bar);
            bar.setBackgroundColor(0xdd1c1c1c);
            bar.setTextColor(0xffffffff);
            bar.setPadding(24, 16, 24, 16);
            activity.addContentView(bar, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        bar.setVisibility(View.VISIBLE);
        refresh();
    }

    public void close() {
        if (bar != null) bar.setVisibility(View.GONE);
    }

    public void refresh() {
        if (bar == null) return;
        long now = System.currentTimeMillis();
        Schedule next = null;
        long nextTime = 0;
        for (Schedule s : ((ScheduleActivity) activity).getEnabledSchedules()) {
            long time = ScheduleHelper.nextRunTime(s, now);
            // Keeps the earliest next run time, and the first schedule wins ties. For example,
            // schedules due in two hours and in thirty minutes pick the thirty-minute one.
            if (next == null || time < nextTime) {
                next = s;
                nextTime = time;
            }
        }
        // With no enabled schedule, the bar's text is left as it was.
        if (next == null) return;
        bar.setText(activity.getString(R.string.schedule_next, next.action,
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(nextTime))));
    }
}
