package com.valdaza.apps.rom.installer.updates;

public class Days {

  // Calendar day-of-week values, Sunday through Saturday
  public static final int[] DAY_NUMBERS = {
      1, 2, 3, 4, 5, 6, 7
  };

  /**
   * One flag per entry of DAY_NUMBERS, seven in all.
   */
  private static final boolean[] dayFlags = new boolean[Days.DAY_NUMBERS.length];
}
