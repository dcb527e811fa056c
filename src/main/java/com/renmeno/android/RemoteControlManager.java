package com.renmeno.android;

import com.renmeno.android.activities.RemoteControlActivity;
import com.renmeno.android.lib.common.AppConfiguration;
import com.renmeno.android.support.R;

/**
 * The remote support session's settings: where its settings XML is, whether the relay's host is
 * resolved first, and whether the user has started or paused the session.
 */
public final class RemoteControlManager {
	/**
	 * Made on first use, under the class lock.
	 */
	private static RemoteControlManager instance;
	/**
	 * Plain fields with no lock; only setStarted and setPaused change them.
	 */
	private boolean started;
	private boolean paused;

	public static synchronized RemoteControlManager getInstance() {
		if (instance == null) instance = new RemoteControlManager();
		return instance;
	}

	public Class<?> getRemoteActivityClass() {
		return RemoteControlActivity.class;
	}

	public String getSettingsUrl() {
		return AppConfiguration.getStringById(R.string.remote_settings_url);
	}

	public boolean isResolveEnabled() {
		return AppConfiguration.getBooleanById(R.string.remote_resolve_enabled);
	}

	public boolean isStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Pauses a running session, or resumes a paused one.
	 */
	public void togglePause() {
		// Without a session there is nothing to pause or resume.
		if (RemoteControlService.controller == null) return;
		// Does not change paused itself; it stays as setPaused last left it.
		if (paused) RemoteControlService.controller.resumeSession();
		else RemoteControlService.controller.pauseSession();
	}
}
