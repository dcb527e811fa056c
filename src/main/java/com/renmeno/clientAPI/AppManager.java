package com.renmeno.clientAPI;

import com.renmeno.data.CtApplication;

import java.util.List;

/**
 * Lists the device's apps as CtApplication entries: all of them, or the installed ones.
 */
public interface AppManager {
	List<CtApplication> listAllApps();

	List<CtApplication> listInstalledApps();
}
