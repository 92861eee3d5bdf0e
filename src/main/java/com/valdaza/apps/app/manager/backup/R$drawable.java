/*
 * Declares no members; the private constructor blocks instantiation from outside.
 */
package com.valdaza.apps.app.manager.backup;

public final class R$drawable {
  private R$drawable() {}
}
