package com.valdaza.file.manager.sqlite;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import library.core.base.util.SqliteReader;
import com.jrummyapps.rominstaller.R;

import java.io.File;
import java.util.List;

/**
 * Lists a database's tables in the activity's list (read on a thread); a tap opens the table in
 * {@link SqliteTableViewer}.
 */
public class TableListLoader {

    public TableListLoader(final Activity activity, final File database) {
        final ListView list = (ListView) activity.findViewById(R.id.tables);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                List<String> found = null;
                try {
                    found = new SqliteReader(database).getTables();
                } catch (RuntimeException e) {
                    // not a database, or unreadable
                }
                final List<String> tables = found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tables == null) {
                            Toast.makeText(activity, "Can't open " + database.getName(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, tables));
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                activity.startActivity(new Intent(activity, SqliteTableViewer.class)
                                        .putExtra("database", database.getPath())
                                        .putExtra("table", tables.get(position)));
                            }
                        });
                    }
                });
            }
        }.start();
    }
}
