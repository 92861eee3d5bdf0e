/*
 * Holds five public static int arrays of fixed constants. A private constructor prevents
 * instances, so the arrays are reached only through the class.
 */
package com.jrummyapps.android.common;

public final class R$styleable {
  /**
   * Each of the five arrays lists its values in ascending order. This array and attrsFive both
   * begin with the same value.
   */
  public static final int[] attrsOne = new int[]{
      16843173,
      16843551,
      16844359,
      2130968669,
      2130969251,
  };

  public static final int[] attrsTwo = new int[]{
      2130969137,
      2130969138,
      2130969139,
      2130969140,
      2130969141,
      2130969142,
      2130969143,
  };

  public static final int[] attrsThree = new int[] {
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      2130969135,
      2130969144,
      2130969145,
      2130969146,
      2130969889,
  };

  public static final int[] attrsFour = new int[]{
      16843165,
      16843166,
      16843169,
      16843170,
      16843171,
      16843172,
      16843265,
      16843275,
      16844048,
      16844049,
      16844050,
      16844051,
  };

  public static final int[] attrsFive = new int[] {
      16843173,
      16844052
  };

  private R$styleable() {
  }
}
