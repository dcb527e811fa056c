package com.renmeno.android.lib.common;

/**
 * class holds the meta data of an available update file.
 */
final class UpdateFile {
    public String fileName;
    public String md5;
    /**
     * Expected byte count from the update XML; summed for the progress total.
     */
    public long size;
    public String url;
    final UpdateThread updateThread;

    UpdateFile(UpdateThread updateThread) {
        this.updateThread = updateThread;
    }
}
