package com.dalvavio.savi;

/**
 * Holds the engine version string, which is set only at construction.
 */
public final class EngineVersionInfo {
	private final String mEngineVersion;

	EngineVersionInfo(String engineVersion) {
		mEngineVersion = engineVersion;
	}

	/**
	 * @return The current version of the virus engine.
	 */
	public final String getEngineVersion() {
		return mEngineVersion;
	}
}
