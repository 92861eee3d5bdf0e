/*
 * A content panel listing the recoveries that the recovery manifest gives for the device name
 * RecoverySettings reports. reload() clears the list and shows progress, then reads the manifest
 * on a new thread. It posts back to the UI thread to store the result in static fields and draw
 * it; a JSON error shows its text instead. Because the list and its device are static, another
 * instance can call showRecoveryList() at once, and refreshIfChanged() reloads only when the
 * stored device differs. A tap asks RecoveryInstaller to confirm an install and redraws the list
 * afterwards.
 */
package com.valdaza.apps.rom.installer.content;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jrummyapps.rominstaller.R;
import com.valdaza.apps.rom.installer.recovery.RecoveryInstaller;
import com.valdaza.apps.rom.installer.recovery.RecoveryManifest;
import com.valdaza.apps.rom.installer.recovery.RecoveryManifest.Recovery;
import com.valdaza.apps.rom.installer.state.BannerState;
import com.valdaza.apps.rom.installer.util.RecoverySettings;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The recoveries made for this device (the recoveries tab and RecoveryListActivity): the device's
 * recovery manifest is loaded off the UI thread, and a tapped recovery is installed through
 * RecoveryInstaller.
 */
public class RecoveryListView extends ContentPanel implements AdapterView.OnItemClickListener {

    /** The last list loaded, kept for later instances (RomListFragment shows it again). */
    public static List<Recovery> recoveries;
    /** The device that list was loaded for. */
    private static String loadedDevice;

    private final RecoverySettings settings;
    private final ListView listView;
    private final ProgressBar progressBar;
    private final TextView statusText;
    private final View banner;

    /** For an activity whose content view is already R.layout.activity_recovery_list. */
    public RecoveryListView(Activity activity) {
        // Uses the first child of the content frame as the root, so setContentView must already
        // have run.
        this(activity, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
    }

    public RecoveryListView(Activity activity, LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false: the caller is the one that adds the returned root to the
        // container.
        this(activity, inflater.inflate(R.layout.activity_recovery_list, container, false));
    }

    private RecoveryListView(Activity activity, View root) {
        super(activity, root);
        settings = new RecoverySettings(activity);
        listView = (ListView) findViewById(android.R.id.list);
        progressBar = (ProgressBar) findViewById(R.id.recovery_progress);
        statusText = (TextView) findViewById(R.id.recovery_status);
        banner = findViewById(R.id.recovery_banner);
        listView.setOnItemClickListener(this);
        // Shown or hidden only once here; a later BannerState change needs another call to
        // updateBannerVisibility.
        updateBannerVisibility();
    }

    /** Loads the recoveries for the device, then shows them. */
    public RecoveryListView reload() {
        final String device = settings.getBuildProduct();
        // Clearing the adapter first keeps old rows, which may belong to another device, off
        // screen while loading.
        listView.setAdapter(null);
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(getContext().getString(R.string.loading_recoveries, device));
        statusText.setVisibility(View.VISIBLE);
        // Only the manifest load runs on this thread; every view change is posted back, because
        // views may only be touched on the UI thread.
        new Thread() {
            @Override
            public void run() {
                List<Recovery> list;
                try {
                    list = RecoveryManifest.loadRecoveries(device);
                } catch (JSONException e) {
                    // Only the error text crosses to the UI thread; the static list and device
                    // keep their previous values.
                    final String error = e.toString();
                    postOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopProgress();
                            statusText.setText(error);
                            statusText.setVisibility(View.VISIBLE);
                        }
                    });
                    return;
                }
                final List<Recovery> loaded = list;
                postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The statics are written only on the UI thread, so readers there always
                        // see a list and a device from the same load.
                        recoveries = loaded;
                        loadedDevice = device;
                        stopProgress();
                        showRecoveryList();
                    }
                });
            }
        }.start();
        return this;
    }

    public void showRecoveryList() {
        // A null list means nothing has loaded in this process yet, and loadedDevice is then null
        // as well when it is formatted into the message.
        if (recoveries == null || recoveries.isEmpty()) {
            listView.setAdapter(null);
            statusText.setText(getContext().getString(R.string.no_recoveries_found, loadedDevice));
            statusText.setVisibility(View.VISIBLE);
            return;
        }
        statusText.setVisibility(View.GONE);
        // The name saved under latest_recovery_info marks the matching row. With nothing saved it
        // is null, and recovery.name.equals(null) is false, so no row is marked.
        final String installed = settings.getString("latest_recovery_info", null);
        listView.setAdapter(new ArrayAdapter<Recovery>(getContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, recoveries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView recycles convertView and fills text1 from toString(); both texts
                // are then overwritten below.
                View view = super.getView(position, convertView, parent);
                Recovery recovery = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(recovery.name.equals(installed)
                        ? getContext().getString(R.string.current_recovery, recovery.name) : recovery.name);
                ((TextView) view.findViewById(android.R.id.text2)).setText(
                        recovery.manufacturer + " " + recovery.deviceName);
                return view;
            }
        });
    }

    public void stopProgress() {
        progressBar.setVisibility(View.GONE);
    }

    public void updateBannerVisibility() {
        banner.setVisibility(BannerState.isEnabled() ? View.VISIBLE : View.GONE);
    }

    /** Loads again when the device (a user-defined build device) changed since the last load. */
    public void refreshIfChanged() {
        // Example: the last load was for device A and the user now sets B; A differs from B, so
        // reload runs. Before any load loadedDevice is null and nothing happens, so the first load
        // must come from reload().
        if (loadedDevice != null && !loadedDevice.equals(settings.getBuildProduct())) {
            reload();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter. After the install callback the list is redrawn, reading
        // latest_recovery_info again so the current-recovery mark follows what is saved at that
        // point.
        new RecoveryInstaller(getActivity()).confirmInstall((Recovery) parent.getItemAtPosition(position),
                new RecoveryInstaller.InstallCallback() {
                    @Override
                    public void onInstalled(Recovery recovery) {
                        showRecoveryList();
                    }
                });
    }
}
