package com.valdaza.apps.rom.installer.util;

import com.jrummyapps.rominstaller.R;

/** The root commands behind the reboot items of the Goo screen's menu. */
public class InstallerSettings {

	/** The command for a menu item, or null when the item runs none. */
	public static String getCommandForMenuItem(int id) {
		if (id == R.id.v0) return "reboot";
		if (id == R.id.u0) return "busybox killall zygote";
		if (id == R.id.x0) return "reboot recovery";
		if (id == R.id.w0) return "reboot bootloader";
		if (id == R.id.s0) return "reboot -p";
		if (id == R.id.y0) return "busybox killall com.android.systemui";
		return null;
	}
}
