package com.valdaza.file.manager.lite;

import com.valdaza.file.manager.RootBrowser;

/** Lite version of root file manager
 */
public class RootBrowserLite extends RootBrowser {}
