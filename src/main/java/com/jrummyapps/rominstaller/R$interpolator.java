/*
 * Empty holder for interpolator resource constants, with only a private constructor.
 */
package com.jrummyapps.rominstaller;

public final class R$interpolator {
  private R$interpolator() {
  }

}
