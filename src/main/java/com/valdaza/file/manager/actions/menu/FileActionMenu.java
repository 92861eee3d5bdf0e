/*
 * Builds the list of a file's actions as a dialog. The list grows with the activity: outside
 * RootBrowser, panel stays null and only Open and Share appear, so the root-browser branches never
 * see a null browser or panel. Copy, move, extract and link don't act here; they pass the entry
 * and a FileAction to the browser's confirm bar, which finishes the job in whatever panel is
 * visible when the user confirms. Select and Unselect edit the current panel's selection set, and
 * the two selection actions take a snapshot of that set into RootBrowser.selectedFiles.
 */
package com.valdaza.file.manager.actions.menu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.jrummyapps.android.files.FileProvider;
import com.valdaza.file.manager.RootBrowser;
import com.valdaza.file.manager.actions.FileAction;
import com.valdaza.file.manager.browser.FileBrowser;
import com.valdaza.file.manager.browser.FileEntry;
import com.valdaza.file.manager.sqlite.TableListActivity;
import com.valdaza.file.manager.texteditor.TextEditor;
import com.valdaza.file.manager.util.FileUtils;
import com.valdaza.file.manager.viewer.GifViewer;

import app.dialog.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The actions of one file: open, share and, in the root browser, copy, move, extract, link and
 * select (the copy/move of the selection); those end on the browser's confirm bar.
 */
public class FileActionMenu {

    private final Activity activity;

    public FileActionMenu(Activity activity) {
        this.activity = activity;
    }

    public void show(final FileEntry entry) {
        final List<String> items = new ArrayList<>();
        items.add("Open");
        items.add("Share");
        // The file operations need the two-panel root browser, so any other host activity gets
        // only Open and Share.
        final RootBrowser browser = activity instanceof RootBrowser ? (RootBrowser) activity : null;
        final FileBrowser panel = browser == null ? null : browser.getBrowser(browser.getCurrentPosition());
        if (panel != null) {
            items.add("Copy");
            items.add("Move");
            switch (entry.getFileType()) {
                // Only archive types that have an extract task get Extract.
                case ZIP: case APK: case TAR: case RAR: items.add("Extract"); break;
                default: break;
            }
            items.add("Create shortcut");
            // A single toggle replaces both labels: an entry already in the selection offers
            // Unselect.
            items.add(panel.selection.contains(entry) ? "Unselect" : "Select");
            // Bulk actions show only when something is selected; the entry pressed is just the
            // anchor passed to the bar.
            if (!panel.selection.isEmpty()) {
                items.add("Copy selected");
                items.add("Move selected");
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(entry.getName())
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Labels are matched as strings, because the list's indices shift with the
                        // optional items.
                        String item = items.get(which);
                        String[] cancel = {null, "Cancel"};
                        switch (item) {
                            case "Open": open(activity, entry); break;
                            case "Share": share(entry); break;
                            case "Copy": bar(browser, "Paste here", entry, FileAction.Copy); break;
                            case "Move": bar(browser, "Move here", entry, FileAction.Move); break;
                            case "Extract": bar(browser, "Extract here", entry, FileAction.Extract); break;
                            case "Create shortcut": bar(browser, "Link here", entry, FileAction.Create_Shortcut); break;
                            case "Select": panel.selection.add(entry); break;
                            case "Unselect": panel.selection.remove(entry); break;
                            case "Copy selected": case "Move selected":
                                // The selection is copied before it is cleared, so the bar acts on
                                // the files chosen now even though the panel's set is emptied.
                                RootBrowser.selectedFiles = new ArrayList<>(panel.selection);
                                panel.selection.clear();
                                // The label's prefix picks both the button text and the action;
                                // for example, "Move selected" gives "Move here" with
                                // Move_Multiple.
                                bar(browser, item.startsWith("Copy") ? "Paste here" : "Move here", entry,
                                        item.startsWith("Copy") ? FileAction.Copy_Multiple : FileAction.Move_Multiple);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * The second button is always "Cancel"; the first carries the action's label.
     */
    private static void bar(RootBrowser browser, String confirm, FileEntry entry, FileAction action) {
        browser.showActionBar(new String[]{confirm, "Cancel"}, entry, action);
    }

    /** Opens a file in the viewer for its type, else in another app, else as text. */
    public static void open(Activity activity, FileEntry entry) {
        File file = entry.getFile();
        Intent intent;
        switch (entry.getFileType()) {
            // Types with an in-app viewer open it directly with a file URI; other types go to the
            // system chooser through a content URI.
            case GIF:
                intent = new Intent(activity, GifViewer.class).setData(Uri.fromFile(file));
                break;
            case SQLITE:
                intent = new Intent(activity, TableListActivity.class).putExtra("database", file.getPath());
                break;
            case TEXT: case SCRIPT:
                intent = new Intent(activity, TextEditor.class).setData(Uri.fromFile(file));
                break;
            default:
                // AndroidManifest.xml has no special file type, so it is singled out by name to
                // open as text.
                if (file.getName().equals("AndroidManifest.xml")) {
                    intent = new Intent(activity, TextEditor.class).setData(Uri.fromFile(file));
                    break;
                }
                // Other apps get a FileProvider content URI with read permission granted, not a
                // raw file path.
                intent = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uriOf(activity, file), mimeType(file))
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(activity, TextEditor.class).setData(Uri.fromFile(file)));
        }
    }

    private void share(FileEntry entry) {
        File file = entry.getFile();
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(mimeType(file))
                .putExtra(Intent.EXTRA_STREAM, uriOf(activity, file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(send, entry.getName()));
    }

    /**
     * Builds a shareable content URI through androidx FileProvider, using the authority held by
     * the library's FileProvider class.
     */
    static Uri uriOf(Activity activity, File file) {
        return androidx.core.content.FileProvider.getUriForFile(activity, FileProvider.authority, file);
    }

    static String mimeType(File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                FileUtils.getExtension(file.getName()).toLowerCase());
        return type != null ? type : "*/*";
    }
}
