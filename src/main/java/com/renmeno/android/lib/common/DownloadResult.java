package com.renmeno.android.lib.common;

/**class to hold a file download result.
 */
final class DownloadResult{
    public String errorMessage;
    final UpdateThread updateThread;
    public int requestId;
    /**
     * Anything but 200 is a failure; 418 marks a file that failed its MD5 check.
     */
    public int httpCode;

    DownloadResult(UpdateThread updateThread){
        this.updateThread = updateThread;
    }

}
