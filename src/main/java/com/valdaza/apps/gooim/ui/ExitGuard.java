package com.valdaza.apps.gooim.ui;

/**
 * Gets Back after the content fragment and may keep the Goo screen open. No guard is set unless
 * something registers one as {@link #instance}.
 */
public class ExitGuard {

	public static ExitGuard instance;

	/** True when Back was used here. */
	public boolean consumeBack() {
		return false;
	}
}
