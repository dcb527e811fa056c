/*
 * Single-method callback that receives a result as a string.
 */
package com.renmeno.data;

public interface ResultCallback {
    void onResult(String jsonResp);
}
