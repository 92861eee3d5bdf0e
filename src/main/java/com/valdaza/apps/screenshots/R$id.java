/*
 * Integer view identifiers that the screenshot fragment and viewer pass to findViewById; the
 * private constructor blocks instantiation.
 */
package com.valdaza.apps.screenshots;

public final class R$id
{
  public static final int circlePageIndicatorId = 2131362651;
  public static final int imageViewId;
  public static final int progressBarId = 2131363383;
  public static final int viewPagerId = 2131363321;
  
  static
  {
    imageViewId = 2131363454;
  }
  
  private R$id() {}
}
