/*
 * Empty final class whose private constructor prevents any instance from being created.
 */
package com.jrummyapps.android.common;

public final class R$layout {
  private R$layout() {
  }
}
