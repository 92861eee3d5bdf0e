/*
 * Small helpers that let the tests act on the screen the way a user does. Each action runs pending
 * main-looper work afterwards, so the listeners and dialogs it triggers have already taken effect
 * when the helper returns. Rows and buttons are found by their visible text through find, a
 * depth-first walk of the view tree, and label turns adapter items into that text. waitFor covers
 * work done off the main thread by polling in real time.
 */
package com.valdaza.file.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.dialog.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** What a user does in these tests: wait for the screen, tap list rows and dialog buttons. */
final class Ui {

    /**
     * Polls a condition while letting background threads run. On each pass it runs the queued
     * main-looper tasks, such as adapter updates posted by workers, then checks the condition and
     * sleeps 20 ms. It gives up with an AssertionError after 60 seconds.
     */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Idling first lets a dialog whose show was posted become the latest one. The result is null
     * if no dialog has ever been shown.
     */
    static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the row whose text (a file entry's name or a dialog item) is the given one. */
    static void tapRow(View root, String text) {
        // find already matched a row with this text, so the loop below always finds the position.
        // performItemClick is given a null view, so item-click listeners here must not rely on it.
        ListView list = find(root, ListView.class, text);
        if (list == null) throw new AssertionError("no row " + text);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text.equals(label(adapter.getItem(i)))) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /**
     * The long-click listener is called directly, with a null view, because ListView has no public
     * long-press method. If no row matches, an AssertionError is thrown.
     */
    static void longPressRow(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(label(list.getAdapter().getItem(i)))) {
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    static void tapButton(View root, String text) {
        // Only a Button whose text matches exactly is returned, so the caller must use the
        // button's exact visible text.
        Button button = find(root, Button.class, text);
        if (button == null) throw new AssertionError("no button " + text);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * File entries are labeled by name and dialog list items by their text. Any other item falls
     * back to String.valueOf, so a null item reads as the text null and a plain string reads as
     * itself.
     */
    static String label(Object item) {
        if (item instanceof com.valdaza.file.manager.browser.FileEntry) {
            return ((com.valdaza.file.manager.browser.FileEntry) item).getName();
        }
        if (item instanceof AlertDialog.ListItem) return ((AlertDialog.ListItem) item).text;
        return String.valueOf(item);
    }

    /** The first view of the type that is, or lists, the text. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type, String text) {
        // A view of the requested type matches when it is a Button with exactly this text, or a
        // ListView with an adapter holding an item of this label. A ListView without an adapter
        // never matches.
        if (type.isInstance(view)) {
            if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (T) view;
            if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
                ListAdapter adapter = ((ListView) view).getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (text.equals(label(adapter.getItem(i)))) return (T) view;
                }
            }
        }
        // The walk goes through children in order and returns the first hit, so the view nearer
        // the top of the tree wins. If nothing matches, null is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static File write(File file, String text) throws IOException {
        // Missing parent folders are created first, so callers can write nested paths such as
        // a/b/file.txt. An existing file is overwritten.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
