package lib.rebooter.res;

import com.jrummyapps.rominstaller.R;

/** The rebooter's string resources, in the generated R. */
public final class Strings {
    public static final int normal_reboot = R.string.normal_reboot;
    public static final int soft_reboot = R.string.soft_reboot;
    public static final int hot_reboot = R.string.hot_reboot;
    public static final int recovery = R.string.recovery;
    public static final int bootloader = R.string.bootloader;
    public static final int shutdown = R.string.shutdown;
    public static final int restart_status_bar = R.string.restart_status_bar;
    public static final int reboot_shortcut = R.string.reboot_shortcut;
    public static final int cancel = R.string.cancel;
    public static final int reboot_menu = R.string.reboot_menu;
    public static final int reboot_confirm = R.string.reboot_confirm;
    public static final int create = R.string.create;
}
