/*
 * Layout identifiers inflated by the screenshot fragment and by the viewer activity; the class
 * cannot be instantiated.
 */
package com.valdaza.apps.screenshots;

public final class R$layout
{
  public static final int screenshotFragmentLayout = 2131558818;
  public static final int screenshotViewerLayout;
  
  static
  {
    screenshotViewerLayout = 2131558819;
  }
  
  private R$layout() {}
}
