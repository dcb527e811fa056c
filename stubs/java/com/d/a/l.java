// Stand-in (not the real library) for the download library's status listener
// interface, known only by its minified name com.d.a.l. Written from the app's callers.
package com.d.a;

public interface l {
    /** The download of {@code request} completed (HTTP 200, file written). */
    void a(d request);

    /** The download of {@code request} failed for good: an HTTP code or one of RetryCounter's ERROR_* codes. */
    void a(d request, int errorCode, String message);
}
