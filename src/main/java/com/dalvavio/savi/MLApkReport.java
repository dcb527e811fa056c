/*
 * A Report carrying MLApkData; Report's location check runs first, then null data is rejected, so
 * getMLApkData never returns null.
 */
package com.dalvavio.savi;

public final class MLApkReport extends Report {
	
	private final MLApkData mMLApkData;

	MLApkReport(String scannedObjPath, MLApkData data) {
		super(scannedObjPath);
		if (data == null) {
			throw new NullPointerException();
		}
		mMLApkData = data;
	}
	
	/**
	 * Returns the MLApkData.
	 * @return MLApkData object
	 */

    public final MLApkData getMLApkData(){
        return mMLApkData;
    }
}
