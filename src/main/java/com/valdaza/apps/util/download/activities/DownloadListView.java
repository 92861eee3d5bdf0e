/*
 * Builds the downloads screen: one ListView of active downloads and finished records under two
 * text headers, with an action dialog on each tap. resume registers a broadcast receiver and calls
 * reload. reload reads FINISHED records from DownloadDatabase on a worker thread, sorts them by
 * end time and posts back to rebuild both lists, taking active downloads from DownloadTask's task
 * list. refreshItems merges both lists into the static items list that the adapter draws, with
 * header strings and download rows using different layouts. Download broadcasts either redraw the
 * rows or start a full reload.
 */
package com.valdaza.apps.util.download.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valdaza.apps.rom.installer.util.FileUris;
import com.valdaza.apps.util.download.DownloadDatabase;
import com.valdaza.apps.util.download.DownloadInfo;
import com.valdaza.apps.util.download.DownloadTask;
import com.valdaza.apps.views.BaseLayoutView;
import com.jrummyapps.ui.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.dialog.AlertDialog;
import file.util.FileIcons;
import file.util.FileType;
import file.util.FileUtils;
import app.ui.font.FontHelper;

public class DownloadListView extends BaseLayoutView {

    /**
     * Static, so every DownloadListView shares one list: the adapter draws from it, refreshItems
     * rebuilds it, the Remove actions edit it and clearItems empties it. It holds header Strings,
     * DownloadInfo objects and DownloadRecord objects.
     */
    private static final List<Object> items = new ArrayList<>();

    private ListView listView;
    private DownloadListAdapter adapter;
    private DownloadDatabase downloadDatabase;

    /**
     * Kept apart from items so refreshItems can rebuild the mixed list from both sources in a
     * fixed order.
     */
    private List<DownloadDatabase.DownloadRecord> completedDownloads = new ArrayList<>();
    private List<DownloadInfo> activeDownloads = new ArrayList<>();

    public DownloadListView(Context context, ViewGroup container) {
        super(context, container);

        listView = new ListView(context);
        downloadDatabase = new DownloadDatabase(context);
        adapter = new DownloadListAdapter();

        getRootView().addView(listView);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped object comes from the same list the adapter draws, and its type picks
                // the dialog. Header strings match neither branch, so tapping them does nothing.
                final Object o = adapter.getItem(position);

                if (o instanceof DownloadDatabase.DownloadRecord) {
                    final DownloadDatabase.DownloadRecord record = (DownloadDatabase.DownloadRecord) o;
                    final File file = new File(record.dlPath);
                    // The actions depend on whether the saved file is still on disk: Open, Remove
                    // or Delete when it is, Remove or Re-Download when it is not.
                    if (file.exists()) {
                        String[] actions = new String[]{"Open", "Remove", "Delete"};
                        new AlertDialog.Builder(DownloadListView.this.context).setTitle(record.name).setItems(actions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switch (which) {
                                    case 0:
                                        String ext = FileUtils.extensionOf(record.dlPath);
                                        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                                        if (TextUtils.isEmpty(mime)) {
                                            mime = "*/*";
                                        }

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        // The URI comes from FileUris, and the read grant lets the
                                        // receiving app open it.
                                        intent.setDataAndType(FileUris.getUri(DownloadListView.this.context, file), mime);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        try {
                                            DownloadListView.this.startActivity(intent);
                                            return;
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(DownloadListView.this.context, R.string.no_app_found, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    case 1:
                                        // Remove takes the entry off the screen first, then
                                        // deletes its database row by id. The file on disk is left
                                        // in place.
                                        items.remove(record);
                                        adapter.notifyDataSetChanged();
                                        downloadDatabase.open(false);
                                        downloadDatabase.deleteDownload(record.id);
                                        downloadDatabase.close();
                                        return;
                                    case 2:
                                        // Delete removes only the file. The record stays in the
                                        // list and in the database, so the next tap offers Remove
                                        // or Re-Download.
                                        file.delete();
                                        return;
                                    default:
                                        return;
                                }
                            }
                        }).show();
                    } else {
                        String[] actions = new String[]{"Remove", "Re-Download"};
                        new AlertDialog.Builder(DownloadListView.this.context).setTitle(record.name).setItems(actions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switch (which) {
                                    case 0:
                                        items.remove(record);
                                        adapter.notifyDataSetChanged();
                                        downloadDatabase.open(false);
                                        downloadDatabase.deleteDownload(record.id);
                                        downloadDatabase.close();
                                        return;
                                    case 1:
                                        // Starts a new DownloadTask for the same url and path,
                                        // with default settings.
                                        new DownloadTask(record.url, record.dlPath).withDefaults(DownloadListView.this.context).start();
                                        return;
                                    default:
                                        return;
                                }
                            }
                        }).show();
                    }
                } else if (o instanceof DownloadInfo) {
                    final DownloadInfo info = (DownloadInfo) o;
                    new AlertDialog.Builder(DownloadListView.this.context).setTitle(info.getName())
                            .setMessage(getString(R.string.cancel_download_message, new Object[]{info.getName()}))
                            .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Every running task whose current url equals this one is cancelled,
                            // so several downloads of the same url all stop.
                            for (DownloadTask task : DownloadTask.getAllTasks()) {
                                if (task.getCurrentInfo().url.equals(info.url)) {
                                    task.cancel();
                                }
                            }
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * DOWNLOAD_UPDATED only redraws the rows from the objects already in items. Started,
     * cancelled, error and finished broadcasts rebuild both lists through reload.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.valdaza.apps.DOWNLOAD_UPDATED")) {
                adapter.notifyDataSetChanged();
            } else {
                reload();
            }
        }
    };

    /**
     * Listens for the five download actions. resume calls this and unregisterReceivers undoes it,
     * so the two calls must stay paired.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valdaza.apps.DOWNLOAD_STARTED");
        filter.addAction("com.valdaza.apps.DOWNLOAD_CANCELLED");
        filter.addAction("com.valdaza.apps.DOWNLOAD_ERROR");
        filter.addAction("com.valdaza.apps.DOWNLOAD_FINISHED");
        filter.addAction("com.valdaza.apps.DOWNLOAD_UPDATED");

        // From Android 14 a receiver of the app's own broadcasts must say it is not exported
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            context.registerReceiver(receiver, filter);
    }

    /**
     * Rebuilds items in order: the DOWNLOADING header and active downloads, then the COMPLETED
     * header and finished records. Each header appears only when its list has entries. With two
     * active downloads and one finished record, items holds five entries.
     */
    private void refreshItems() {
        items.clear();
        if (!activeDownloads.isEmpty()) {
            items.add("DOWNLOADING");
            items.addAll(activeDownloads);
        }
        if (!completedDownloads.isEmpty()) {
            items.add("COMPLETED");
            items.addAll(completedDownloads);
        }

        // When there is nothing to show, a dialog says so, and its OK button finishes the host
        // when the context is an Activity.
        if (items.isEmpty()) {
            new AlertDialog.Builder(getContext())
                    .setTitle("Download List")
                    .setIcon(R.drawable.ic_download_list)
                    .setMessage("There are no current or saved downloads.")
                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (context instanceof Activity) {
                                ((Activity) context).finish();
                            }
                        }
                    })
                    .show();
        }

        adapter.notifyDataSetChanged();
    }

    public void reload() {
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                List<DownloadDatabase.DownloadRecord> loaded = null;
                try {
                    // Only FINISHED records are loaded. Any exception while loading or sorting
                    // leaves loaded null.
                    List<DownloadDatabase.DownloadRecord> recs = DownloadDatabase.loadDownloads(downloadDatabase, "FINISHED");
                    List<DownloadDatabase.DownloadRecord> sorted = new ArrayList<>(recs);
                    // Descending by end time, so the download that ended most recently is listed
                    // first.
                    Collections.sort(sorted, new DownloadDatabase.StartTimeComparator(false));
                    loaded = sorted;
                } catch (Exception e) {
                }
                final List<DownloadDatabase.DownloadRecord> finalLoaded = loaded;
                // The database read stays on the worker thread. Changes to the lists and the
                // adapter run in the runnable posted to handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load keeps the previous completed list, while active downloads
                        // are rebuilt from DownloadTask.getAllTasks on every reload.
                        if (finalLoaded != null) {
                            completedDownloads.clear();
                            completedDownloads.addAll(finalLoaded);
                        }
                        List<DownloadTask> tasks = DownloadTask.getAllTasks();
                        activeDownloads.clear();
                        for (DownloadTask task : tasks) {
                            activeDownloads.add(task.getCurrentInfo());
                        }
                        refreshItems();
                    }
                });
            }
        }.start();
    }

    /**
     * Empties the shared static list; ManageDownloadsActivity calls this in onDestroy.
     */
    public void clearItems() {
        items.clear();
    }

    public void unregisterReceivers() {
        context.unregisterReceiver(receiver);
    }

    public void resume() {
        registerReceivers();
        reload();
    }

    /**
     * Draws items with two row kinds: layout 1 for header strings and layout 2 for both download
     * types.
     */
    private class DownloadListAdapter extends BaseAdapter {
        protected Typeface bodyTypeface;
        protected LayoutInflater inflater;
        protected Typeface titleTypeface;

        class HeaderHolder {
            TextView text;
        }

        class ItemHolder {
            TextView dateView;
            TextView detailView;
            ImageView faviconView;
            ImageView iconView;
            TextView hostView;
            TextView titleView;
        }

        public DownloadListAdapter() {
            inflater = LayoutInflater.from(DownloadListView.this.context);
            AssetManager am = DownloadListView.this.context.getAssets();
            titleTypeface = FontHelper.getRobotoRegular(am);
            bodyTypeface = FontHelper.getRobotoLight(am);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);

            boolean itemIsDownloadRecord = item instanceof DownloadDatabase.DownloadRecord;
            boolean itemIsDownloadInfo = item instanceof DownloadInfo;

            // 1 = section header, 2 = download row
            int layout;
            if (itemIsDownloadRecord || itemIsDownloadInfo) {
                layout = 2;
            } else {
                layout = 1;
            }

            View layoutView = convertView;
            Object holder;
            // A recycled view is reused only if setId gave it the same layout number. Otherwise a
            // new row of the right kind is inflated, and its holder is stored in the tag for later
            // reuse.
            if (convertView == null || convertView.getId() != layout) {
                switch (layout) {
                    case 1:
                        layoutView = inflater.inflate(R.layout.download_list_header, null);
                        holder = new HeaderHolder();
                        ((HeaderHolder) holder).text = (TextView) layoutView.findViewById(R.id.header);
                        break;
                    case 2:
                        layoutView = inflater.inflate(R.layout.download_list_item, null);
                        holder = new ItemHolder();
                        ((ItemHolder) holder).iconView = (ImageView) layoutView.findViewById(R.id.icon);
                        ((ItemHolder) holder).faviconView = (ImageView) layoutView.findViewById(R.id.favicon);
                        ((ItemHolder) holder).titleView = (TextView) layoutView.findViewById(R.id.title);
                        ((ItemHolder) holder).dateView = (TextView) layoutView.findViewById(R.id.date);
                        ((ItemHolder) holder).hostView = (TextView) layoutView.findViewById(R.id.host);
                        ((ItemHolder) holder).detailView = (TextView) layoutView.findViewById(R.id.details);
                        break;
                    default:
                        return null;
                }
                layoutView.setId(layout);
                layoutView.setTag(holder);
            } else {
                holder = layoutView.getTag();
            }

            if (holder instanceof ItemHolder) {
                ItemHolder h = (ItemHolder) holder;

                if (itemIsDownloadRecord) {
                    DownloadDatabase.DownloadRecord dr = (DownloadDatabase.DownloadRecord) item;
                    String icon = FileIcons.iconForFile(new File(dr.dlPath));
                    FileType fileType = FileType.fromFileName(dr.dlPath);

                    if (fileType == FileType.Image) {
                        icon = "file://" + dr.dlPath;
                    }

                    if (fileType == FileType.AndroidApp) {
                        try {
                            PackageManager pm = context.getPackageManager();
                            PackageInfo pi = pm.getPackageArchiveInfo(dr.dlPath, 0);
                            // Pointing both source dirs at the archive lets loadIcon read the icon
                            // from the APK file. If any step throws, for example when the package
                            // info is null, the generic icon is loaded instead.
                            pi.applicationInfo.sourceDir = dr.dlPath;
                            pi.applicationInfo.publicSourceDir = dr.dlPath;
                            final Drawable d = pi.applicationInfo.loadIcon(pm);
                            h.iconView.setImageDrawable(d);
                        } catch (Exception e) {
                            Picasso.get().load(icon).resizeDimen(R.dimen.download_icon_size, R.dimen.download_icon_size)
                                    .centerCrop()
                                    .into(h.iconView);
                        }
                    } else {

                        Picasso.get().load(icon).resizeDimen(R.dimen.download_icon_size, R.dimen.download_icon_size)
                                .centerCrop()
                                .into(h.iconView);
                    }

                    String host = DownloadInfo.extractHost(dr.url);
                    // The favicon is requested as /favicon.ico on the plain http host. The GONE
                    // branch runs only if the Picasso call itself throws.
                    String favicon = "http://" + host + "/favicon.ico";
                    try {
                        Picasso.get().load(favicon).placeholder(R.drawable.ic_favicon_placeholder).into(h.faviconView);
                        h.faviconView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        h.faviconView.setVisibility(View.GONE);
                    }

                    host = host.replaceFirst("www.", "");
                    // Hosts longer than 25 characters are cut to 22 characters plus three dots, so
                    // a 30-character host shows as 25 characters.
                    if (host != null && host.length() > 25) {
                        host = host.substring(0, 22) + "...";
                    }

                    h.titleView.setText(dr.name);
                    // Finished rows show the end time in the pattern at index 6 of
                    // FileUtils.DATE_FORMATS, the size in bold and the path in small text.
                    h.dateView.setText(new SimpleDateFormat(FileUtils.DATE_FORMATS[6]).format(new Date(dr.endTime)));
                    h.hostView.setText(host);
                    h.detailView.setText(Html.fromHtml("<strong>" + FileUtils.humanReadableSize(dr.length) + "</strong>" + "  " +
                            "<small>" + dr.dlPath + "</small>"));
                } else if (itemIsDownloadInfo) {
                    DownloadInfo info = (DownloadInfo) item;
                    String icon = FileIcons.iconForFile(new File(info.path));

                    FileType fileType = FileType.fromFileName(info.getFileName());

                    if (fileType == FileType.Image) {
                        // For an active image download the icon is loaded from the source url, not
                        // from the local path.
                        icon = info.url;
                    }

                    Picasso.get().load(icon).resizeDimen(R.dimen.download_icon_size, R.dimen.download_icon_size)
                            .centerCrop()
                            .into(h.iconView);

                    String host = info.getHost();
                    String favicon = "http://" + host + "/favicon.ico";
                    try {
                        Picasso.get().load(favicon)
                                .placeholder(R.drawable.ic_favicon_placeholder)
                                .into(h.faviconView);
                        h.faviconView.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        h.faviconView.setVisibility(View.GONE);
                    }

                    host = host.replaceFirst("www.", "");
                    if (host != null && host.length() > 25) {
                        host = host.substring(0, 22) + "...";
                    }

                    h.titleView.setText(info.getName());
                    // Active rows show progress and time left in the place where finished rows
                    // show a date.
                    h.dateView.setText(Html.fromHtml("<small><em>" + info.getProgress() + "</em></small>"
                            + ", <strong>" + info.getTimeLeftText() + "</strong>"));
                    h.hostView.setText(host);
                    h.detailView.setText(info.path);
                }

                h.hostView.setTypeface(titleTypeface);
                h.dateView.setTypeface(bodyTypeface);
            } else if (holder instanceof HeaderHolder && item instanceof String) {
                HeaderHolder h = (HeaderHolder) holder;
                h.text.setText((String) item);
                h.text.setTypeface(titleTypeface);
                // Header rows are marked disabled and not clickable.
                layoutView.setEnabled(false);
                layoutView.setClickable(false);
            }

            return layoutView;
        }
    }

}
