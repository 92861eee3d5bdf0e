/*
 * Empty holder for mipmap resource constants, with only a private constructor.
 */
package com.jrummyapps.rominstaller;

public final class R$mipmap {
  private R$mipmap() {
  }

}
