/*
 * Declares an empty final class with no fields or methods.
 */
package com.renmeno.android.resources;

public final class Placeholder {

}
