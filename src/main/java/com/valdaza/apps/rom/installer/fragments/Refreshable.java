/*
 * Implemented by fragments that can update their view on demand.
 */
package com.valdaza.apps.rom.installer.fragments;

public interface Refreshable {
    void refresh();
}
