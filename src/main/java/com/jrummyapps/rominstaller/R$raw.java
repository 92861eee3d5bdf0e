/*
 * Holds one raw resource constant, 2131820549, which is 0x7F110005 in resource-ID form.
 */
package com.jrummyapps.rominstaller;

public final class R$raw {
  public static final int raw_7f110005 = 2131820549;

  private R$raw() {
  }

}
