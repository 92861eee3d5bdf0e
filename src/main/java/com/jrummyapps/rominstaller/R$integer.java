/*
 * Empty holder for integer resource constants, with only a private constructor.
 */
package com.jrummyapps.rominstaller;

public final class R$integer {
  private R$integer() {
  }

}
