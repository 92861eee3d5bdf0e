/*
 * Hosts a DownloadListView as the whole screen and ties it to the activity lifecycle. onResume
 * registers its receiver and reloads, onPause unregisters it, and onDestroy empties the item list
 * that all such views share.
 */
package com.valdaza.apps.util.download.activities;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

public class ManageDownloadsActivity extends AppCompatActivity {
    private DownloadListView downloadListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.downloadListView = new DownloadListView(this, new LinearLayout(this));
        setContentView(this.downloadListView.getRootView());
    }

    @Override
    public void onDestroy() {
        this.downloadListView.clearItems();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        this.downloadListView.unregisterReceivers();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.downloadListView.resume();
    }
}
