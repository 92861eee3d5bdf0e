/*
 * Empty holder class for interpolator resource identifiers, with a private constructor that blocks
 * instantiation.
 */
package com.valdaza.apps.screenshots;

public final class R$interpolator
{
  private R$interpolator()
  {
  }
}
