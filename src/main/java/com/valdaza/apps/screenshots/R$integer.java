/*
 * Empty holder class for integer resource identifiers, with a private constructor that blocks
 * instantiation.
 */
package com.valdaza.apps.screenshots;

public final class R$integer
{
  private R$integer()
  {
  }
}
