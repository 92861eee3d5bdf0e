/*
 * Collects a ROM package's files into a download list by walking the user through dialogs, then
 * either opens the install queue or hands the list off for downloading. start resets the state and
 * adds the package's own file. It then shows one single-choice dialog per module group, advancing
 * groupIndex from each dialog's buttons, and after the last group a multi-choice dialog offers
 * optional sources. Each dialog is asynchronous, so the next step runs from a button handler, and
 * every path ends in launchQueue. The fields downloads, manifest, groupIndex and choiceIndex are
 * shared across these steps, so start must run before any dialog is shown.
 */
package com.valdaza.apps.rom.installer.launch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.dialog.AlertDialog;

import com.valdaza.apps.rom.installer.activities.RomInstallQueueActivity;
import com.valdaza.apps.rom.installer.manifests.types.ModuleSource;
import com.valdaza.apps.rom.installer.manifests.types.ModuleGroup;
import com.valdaza.apps.rom.installer.manifests.types.RomPackage;
import com.valdaza.apps.util.download.DownloadInfo;
import com.jrummyapps.rominstaller.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadQueueBuilder {

    private Context context;
    private int themeResId;
    private List<DownloadInfo> downloads;
    private QueueCallback callback;

    /**
     * Receives the parallel url, path and name arrays when some file still has to be fetched; when
     * set, it replaces the default InstallLauncher download.
     */
    public interface QueueCallback {
        void onQueueReady(String[] urls, String[] paths, String[] names);
    }

    private RomPackage manifest;
    private int groupIndex;
    private int choiceIndex;

    public DownloadQueueBuilder(Context context) {
        this(context, AlertDialog.defaultTheme);
    }

    public DownloadQueueBuilder(Context context, int themeResId) {
        this.context = context;
        this.themeResId = themeResId;
    }

    /**
     * Precondition: manifest.getSources() is non-null and non-empty, which every caller checks
     * before calling.
     */
    private void showMultiChoice() {
        final List<ModuleSource> choices = manifest.getSources();
        final int count = choices.size();
        final String[] items = new String[count];
        // All entries start unchecked, so the dialog opens with nothing selected and pressing Skip
        // adds nothing.
        final boolean[] checked = new boolean[count];

        for (int i = 0; i < count; i++) {
            ModuleSource source = choices.get(i);
            items[i] = source.name;
        }

        new AlertDialog.Builder(context, themeResId)
                .setTitle(R.string.title_optional_downloads)
                .setItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // checked is the same array handed to the dialog, so it holds the latest
                        // selection when Download is pressed.
                        checked[which] = isChecked;
                    }
                })
                .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        launchQueue();
                    }
                })
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        for (int i = 0; i < count; i++) {
                            if (checked[i]) {
                                ModuleSource source = choices.get(i);
                                String url = source.pickOption();
                                // The path is resolved from the same url just picked, keeping each
                                // entry's url and path paired.
                                String path = source.resolvePath(url);
                                DownloadInfo download = new DownloadInfo("");
                                download.name = source.name;
                                download.url = url;
                                download.path = path;
                                downloads.add(download);
                            }
                        }

                        launchQueue();
                    }
                }).show();
    }

    /**
     * Shows the group at groupIndex; each button handler increments groupIndex and calls this
     * again until all groups are done, so groups are asked one by one in list order.
     */
    private void showSingleChoice() {
        // Reset to match the preselected first item, so pressing Download without tapping adds the
        // group's first source.
        choiceIndex = 0;
        final ModuleGroup choice = manifest.getGroups().get(groupIndex);
        String[] items = new String[choice.sources.size()];
        for (int i = 0; i < items.length; i++)
            items[i] = choice.sources.get(i).name;
        new AlertDialog.Builder(context, themeResId)
                .setTitle(choice.groupName)
                .setItems(items, choiceIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choiceIndex = which;
                    }
                })
                .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Skipping still advances; with two groups, skipping at index 0 shows
                        // group 1, and skipping there moves on to the optional sources or the
                        // queue.
                        groupIndex++;
                        if (groupIndex < manifest.getGroups().size()) {
                            showSingleChoice();
                        } else if (manifest.getSources() != null && !manifest.getSources().isEmpty()) {
                            showMultiChoice();
                        } else {
                            launchQueue();
                        }
                    }
                }).setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                ModuleSource source = choice.sources.get(choiceIndex);
                String url = source.pickOption();
                String path = source.resolvePath(url);
                DownloadInfo download = new DownloadInfo("");
                download.name = source.name;
                download.url = url;
                download.path = path;
                downloads.add(download);

                // Same advance as Skip, but only after this group's chosen source was added.
                groupIndex++;
                if (groupIndex < manifest.getGroups().size()) {
                    showSingleChoice();
                } else {
                    if (manifest.getSources() != null && !manifest.getSources().isEmpty()) {
                        showMultiChoice();
                    } else {
                        launchQueue();
                    }
                }
            }
        }).show();
    }

    /**
     * Turns downloads into three parallel arrays where index i of urls, paths and names describes
     * the same file, then picks where to go next.
     */
    private void launchQueue() {
        int count = downloads.size();
        // With nothing to install or fetch, no screen is opened.
        if (count == 0) return;
        String[] urls = new String[count];
        String[] paths = new String[count];
        String[] names = new String[count];

        DownloadInfo download;
        for (int i = 0; i < count; i++) {
            download = downloads.get(i);
            urls[i] = download.url;
            paths[i] = download.path;
            names[i] = download.name;
        }

        // Stays true only if every path already exists; one missing file sends the whole list to
        // downloading, including files already present.
        boolean hasCompletedAll = true;

        for (int i = 0; i < count; i++) {
            String path = paths[i];
            if (!new File(path).exists()) hasCompletedAll = false;
        }

        // Everything is already on disk, so go straight to the install queue
        if (hasCompletedAll) {
            Intent in = new Intent(context, RomInstallQueueActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            in.putExtra("romnames", names);
            in.putExtra("rompaths", paths);
            context.startActivity(in);
        } else {
            if (callback != null) {
                callback.onQueueReady(urls, paths, names);
            } else {
                // Without a callback, InstallLauncher downloads every entry and then opens the
                // screen it picks for them.
                new InstallLauncher(context, urls, paths, names).startDownload();
            }
        }
    }

    public void start(RomPackage manifest) {
        // A fresh list per run, so entries from an earlier start are not carried over.
        downloads = new ArrayList<DownloadInfo>();
        this.manifest = manifest;
        groupIndex = 0;

        DownloadInfo download = new DownloadInfo(manifest.pickFile());
        String url = manifest.pickFile();
        String path = manifest.resolvePath(url);
        download.url = url;
        download.path = path;
        download.name = manifest.name;
        // The package's own file is always first, so launchQueue sees at least one entry on this
        // path.
        downloads.add(download);

        // Groups are asked first, then optional sources; with neither, the queue is launched right
        // away.
        if (manifest.getGroups() != null && !manifest.getGroups().isEmpty()) {
            showSingleChoice();
        } else if (manifest.getSources() != null && !manifest.getSources().isEmpty()) {
            showMultiChoice();
        } else {
            launchQueue();
        }
    }
}
