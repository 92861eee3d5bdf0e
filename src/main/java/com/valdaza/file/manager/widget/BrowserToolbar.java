/*
 * setActions builds a row of equal-width buttons, one per Action in the given order, and each
 * click goes through perform to the FileBrowser given at construction. The actions read
 * browser.currentPath or call browseTo, goBack, goForward or exit. Home and the first two places
 * come from the SharedPrefs keys "fb_home_directory_p1" and "fb_home_directory_p2".
 */
package com.valdaza.file.manager.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valdaza.file.manager.Constants;
import com.valdaza.file.manager.browser.FileBrowser;

import app.dialog.AlertDialog;
import app.prefs.SharedPrefs;

/**
 * A row of buttons for a file browser: home, up, back, forward, jump to a path, bookmarks, exit.
 */
public class BrowserToolbar extends LinearLayout {

    /**
     * The label is the button text and also the title of the JUMP_TO_DIR and BOOKMARKS dialogs.
     */
    public enum Action {
        GO_HOME("Home"), UP_DIR("Up"), GO_BACK("Back"), GO_FRWD("Forward"),
        JUMP_TO_DIR("Go to"), BOOKMARKS("Places"), EXIT("Exit");

        final String label;

        Action(String label) {
            this.label = label;
        }
    }

    public enum Position {
        TOP_TOOLBAR, BTM_TOOLBAR
    }

    private final FileBrowser browser;

    public BrowserToolbar(Context context, FileBrowser browser) {
        super(context);
        this.browser = browser;
    }

    /**
     * Clears the existing buttons first, so calling it again rebuilds the row. Width 0 with weight
     * 1 splits the row equally among the buttons.
     */
    public void setActions(Action[] actions) {
        removeAllViews();
        for (final Action action : actions) {
            Button button = new Button(getContext());
            button.setText(action.label);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    perform(action);
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    void perform(Action action) {
        switch (action) {
            case GO_HOME:
                // Falls back to "/" when no home is saved.
                browser.browseTo(new SharedPrefs(getContext()).getString("fb_home_directory_p1", "/"));
                break;
            case UP_DIR:
                // "/sdcard/Download" gives "/sdcard". At "/" getParent returns null, so Up does
                // nothing.
                String parent = new java.io.File(browser.currentPath).getParent();
                if (parent != null) browser.browseTo(parent);
                break;
            case GO_BACK:
                browser.goBack();
                break;
            case GO_FRWD:
                browser.goForward();
                break;
            case JUMP_TO_DIR:
                // The one-element array lets the OK listener, which is created before the dialog
                // exists, reach the dialog built in the same statement and read its input field.
                final AlertDialog[] dialog = new AlertDialog[1];
                dialog[0] = new AlertDialog.Builder(getContext())
                        .setTitle(action.label)
                        .setInput(browser.currentPath, "/", null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // The typed text goes to browseTo unchanged; it is not checked
                                // here.
                                browser.browseTo(dialog[0].getInputField().getText().toString());
                                d.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, AlertDialog.dismissListener)
                        .show();
                break;
            case BOOKMARKS:
                SharedPrefs prefs = new SharedPrefs(getContext());
                // Four places in this order: first home (default "/"), second home (default
                // Constants.DEFAULT_SECOND_HOME), primary external storage, and "/". which indexes
                // into this array.
                final String[] places = {prefs.getString("fb_home_directory_p1", "/"),
                        prefs.getString("fb_home_directory_p2", Constants.DEFAULT_SECOND_HOME),
                        Environment.getExternalStorageDirectory().getPath(), "/"};
                new AlertDialog.Builder(getContext())
                        .setTitle(action.label)
                        .setItems(places, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                browser.browseTo(places[which]);
                                d.dismiss();
                            }
                        })
                        .show();
                break;
            case EXIT:
                browser.exit();
                break;
        }
    }
}
