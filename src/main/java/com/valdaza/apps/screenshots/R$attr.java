/*
 * Empty holder class for attribute resource identifiers, with a private constructor that blocks
 * instantiation.
 */
package com.valdaza.apps.screenshots;

public final class R$attr
{
  private R$attr()
  {
  }
}
