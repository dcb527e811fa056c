package com.renmeno.android.lib.common;

/**
 * What one entry of an ActionMenu does when it is picked.
 */
public interface MenuAction {
	void perform();
}
