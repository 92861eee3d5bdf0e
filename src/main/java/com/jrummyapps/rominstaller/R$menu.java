/*
 * Holds one menu resource constant, 2131623945, which is 0x7F0E0009 in resource-ID form.
 */
package com.jrummyapps.rominstaller;

public final class R$menu {
  public static final int menu_7f0e0009 = 2131623945;

  private R$menu() {
  }

}
