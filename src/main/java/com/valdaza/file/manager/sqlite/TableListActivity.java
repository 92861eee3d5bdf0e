/*
 * Opens the database file named by the "database" intent extra, titles the action bar with its
 * file name, and hands the activity and file to TableListLoader after setting the table_list
 * layout.
 */
package com.valdaza.file.manager.sqlite;

import android.app.Activity;
import android.os.Bundle;

import com.jrummyapps.rominstaller.R;

import java.io.File;

public class TableListActivity extends Activity {

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.table_list);

        File sqlite = new File(getIntent().getExtras().getString("database"));
        getActionBar().setTitle(sqlite.getName());

        new TableListLoader(this, sqlite);
    }

}
