/*
 * Declares a final class with no members whose private constructor blocks any instantiation.
 */
package com.valdaza.apps.task.manager;

public final class R$id
{
  private R$id()
  {

  }
}
