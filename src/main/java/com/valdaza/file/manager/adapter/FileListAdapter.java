/*
 * Adapts a list of FileEntry objects to ListView rows built in code. Each row is a horizontal
 * layout with an icon at child 0 and a vertical text column at child 1, whose children are the
 * name and the details line. getView relies on that fixed child order when it reuses convertView.
 * Icons are loaded lazily and cached on the entry. Size and date strings precomputed on the entry
 * take priority over values formatted here.
 */
package com.valdaza.file.manager.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdaza.file.manager.browser.FileEntry;
import com.valdaza.file.manager.util.FileIcons;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of icon, name and size/date for a list of file entries.
 */
public class FileListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * It starts as an empty list so that getCount() works before setItems().
     */
    private List<FileEntry> items = new ArrayList<>();
    private boolean simple;

    public FileListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FileEntry> items) {
        // The caller's list is kept, not copied, so later changes to it show after the next
        // notifyDataSetChanged().
        this.items = items;
        notifyDataSetChanged();
    }

    /** Names only, without the size and date line. */
    public void setSimple(boolean simple) {
        // It doesn't refresh the list on its own; it takes effect on the rows drawn after it is
        // set.
        this.simple = simple;
    }

    public List<FileEntry> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FileEntry getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position stands in as the id, so ids aren't stable across setItems() calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are always rows this method built, so the cast and the child indices
        // below hold.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // setPadding and these layout sizes are raw pixels, not dp.
            row.setPadding(8, 8, 8, 8);
            ImageView icon = new ImageView(context);
            row.addView(icon, new LinearLayout.LayoutParams(48, 48));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(12, 0, 0, 0);
            texts.addView(new TextView(context));
            TextView details = new TextView(context);
            details.setTextSize(12);
            texts.addView(details);
            row.addView(texts);
        }
        FileEntry entry = items.get(position);
        // Each icon is resolved once per entry and kept on it for later redraws and scrolling.
        if (entry.getIcon() == null) {
            entry.setIcon(FileIcons.getIcon(context, entry.getFile()));
        }
        ((ImageView) row.getChildAt(0)).setImageDrawable(entry.getIcon());
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(entry.getName());
        // A precomputed size text wins; otherwise folders show no size, and files get a formatted
        // byte count, such as 2048 bytes shown as about 2 KB.
        String size = entry.getSizeText() != null ? entry.getSizeText()
                : entry.isDirectory() ? "" : Formatter.formatFileSize(context, entry.getSize());
        String date = entry.getDate() != null ? entry.getDate()
                : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(entry.getLastModified());
        ((TextView) texts.getChildAt(1)).setText(size.isEmpty() ? date : size + "  " + date);
        // The details line is set before it is hidden, so switching simple off later shows current
        // text.
        texts.getChildAt(1).setVisibility(simple ? View.GONE : View.VISIBLE);
        return row;
    }
}
