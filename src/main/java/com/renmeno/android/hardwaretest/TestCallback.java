/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.renmeno.android.hardwaretest;

public interface TestCallback {
}
