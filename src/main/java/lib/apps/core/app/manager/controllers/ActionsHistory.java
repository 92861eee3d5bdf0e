/*
 * Keeps an append-only, tab-separated file in the app's files directory. record() appends one line
 * per action, read() turns the lines into localized strings, newest first, and loadHistory() shows
 * them in R.id.activity_container. record, read and the clear in onOptionsItemSelected all hold
 * the ActionsHistory.class lock, so clearing cannot interleave with a write or a read.
 */
package lib.apps.core.app.manager.controllers;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** The past app actions (one line per app: time, action, app, result), newest first. */
public class ActionsHistory {

    private static final int MENU_CLEAR = 1;
    private final Activity activity;

    public ActionsHistory(Activity activity) {
        this.activity = activity;
    }

    private static File file(Context context) {
        return new File(context.getFilesDir(), "app_actions_history");
    }

    public static synchronized void record(Context context, String action, String app, boolean succeeded) {
        // Opens in append mode; each line is millis, action, app and result, separated by tabs. A
        // failed write is ignored, so recording never interrupts the action itself.
        try (FileWriter out = new FileWriter(file(context), true)) {
            out.write(System.currentTimeMillis() + "\t" + action + "\t" + app + "\t" + succeeded + "\n");
        } catch (IOException ignored) {
        }
    }

    /**
     * A missing file ends in the caught IOException and gives an empty list. Lines with fewer than
     * four fields are skipped, and a bad timestamp stops reading while keeping the lines parsed
     * before it.
     */
    static synchronized List<String> read(Context context) {
        List<String> lines = new ArrayList<String>();
        try (BufferedReader in = new BufferedReader(new FileReader(file(context)))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (f.length < 4) continue;
                String when = DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(f[0])));
                // The string gets the action, the app and the formatted time, chosen by whether
                // the fourth field parses as true.
                lines.add(context.getString(Boolean.parseBoolean(f[3]) ? R.string.am_history_done : R.string.am_history_failed, f[1], f[2], when));
            }
        } catch (IOException | NumberFormatException ignored) {
        }
        // The file is written oldest first, so reversing puts the newest at the top.
        Collections.reverse(lines);
        return lines;
    }

    public void loadHistory() {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.activity_container);
        container.removeAllViews();
        List<String> lines = read(activity);
        // With no history, a single text view with the empty message replaces the list.
        if (lines.isEmpty()) {
            TextView empty = new TextView(activity);
            empty.setText(R.string.am_history_empty);
            container.addView(empty);
            return;
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, lines));
        container.addView(list);
    }

    public void onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_CLEAR, Menu.NONE, R.string.am_history_clear);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_CLEAR) return false;
        synchronized (ActionsHistory.class) {
            // Deletes under the same lock as record and read; the reload then shows the empty
            // message.
            file(activity).delete();
        }
        loadHistory();
        return true;
    }
}
