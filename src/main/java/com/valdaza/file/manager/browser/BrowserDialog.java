package com.valdaza.file.manager.browser;

import android.view.View;

import com.valdaza.file.manager.widget.BrowserToolbar;

/**
 * Sets up a file browser shown inside a dialog (e.g. a folder picker): which parts show and how
 * back behaves. Nothing changes until {@link #apply()}.
 */
public class BrowserDialog {

    private final FileBrowser browser;
    private FileBrowser.ListStyle listStyle = FileBrowser.ListStyle.DETAILED_LISTVIEW;
    private boolean showPathBar = true;
    private boolean showToolbar;
    private boolean showFileOptions = true;
    private boolean showBottomBar;
    private String backButtonMode = "go_up";
    private BrowserToolbar.Action[] toolbarActions = new BrowserToolbar.Action[0];

    public BrowserDialog(FileBrowser browser) {
        this.browser = browser;
    }

    public void setListStyle(FileBrowser.ListStyle listStyle) { this.listStyle = listStyle; }

    public void setShowPathBar(boolean show) { showPathBar = show; }

    public void setShowToolbar(boolean show) { showToolbar = show; }

    public void setShowFileOptions(boolean show) { showFileOptions = show; }

    /** A dialog browser has a single panel, so it never draws tabs. */
    public void setShowTabs(boolean show) { }

    public void setShowHidden(boolean show) { browser.fileHelper.setShowHidden(show); }

    /** A picker opens the folder it is given (browseTo), so it has no path to remember. */
    public void setRememberPath(boolean remember) { }

    public void setBackButtonMode(String mode) { backButtonMode = mode; }

    public void setShowBottomBar(boolean show) { showBottomBar = show; }

    public void setToolbarActions(BrowserToolbar.Action[] actions) { toolbarActions = actions; }

    public void apply() {
        browser.pathBar.setVisibility(showPathBar ? View.VISIBLE : View.GONE);
        browser.showFileOptions = showFileOptions;
        browser.backButtonMode = backButtonMode;
        browser.adapter.setSimple(listStyle == FileBrowser.ListStyle.SIMPLE_LISTVIEW);
        browser.toolbarView.setActions(toolbarActions);
        browser.toolbarView.setVisibility(showToolbar && showBottomBar ? View.VISIBLE : View.GONE);
    }
}
