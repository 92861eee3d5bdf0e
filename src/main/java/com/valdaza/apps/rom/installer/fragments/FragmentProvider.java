/*
 * Keeps one lazily created instance of each screen fragment in public static fields, so every
 * caller of a getter receives the same object unless a field is reassigned.
 */
package com.valdaza.apps.rom.installer.fragments;

public class FragmentProvider {

    public static BackupListFragment toolsFragment;

    /**
     * Builds a BackupListFragment on the first call and returns that same instance on later calls.
     */
    public static BackupListFragment getToolsFragment() {
        if (toolsFragment == null) {
            toolsFragment = new BackupListFragment();
        }
        return toolsFragment;
    }

    public static RomListFragment backupFragment;

    /**
     * Returns the shared RomListFragment stored in backupFragment, creating it only when the field
     * is null.
     */
    public static RomListFragment getBackupFragment() {
        if (backupFragment == null) {
            backupFragment = new RomListFragment();
        }
        return backupFragment;
    }

    public static RomQueueFragment queueFragment;

    public static RomQueueFragment getQueueFragment() {
        if (queueFragment == null) {
            queueFragment = new RomQueueFragment();
        }
        return queueFragment;
    }

    public static FlashFragment flashFragment;

    public static FlashFragment getFlashFragment() {
        if (flashFragment == null) {
            flashFragment = new FlashFragment();
        }
        return flashFragment;
    }

    public static UpdatesFragment updatesFragment;

    public static UpdatesFragment getUpdatesFragment() {
        if (updatesFragment == null) {
            updatesFragment = new UpdatesFragment();
        }
        return updatesFragment;
    }

}
