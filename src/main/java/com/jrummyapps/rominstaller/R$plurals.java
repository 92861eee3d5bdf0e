/*
 * Empty holder for plurals resource constants, with only a private constructor.
 */
package com.jrummyapps.rominstaller;

public final class R$plurals {
  private R$plurals() {
  }

}
