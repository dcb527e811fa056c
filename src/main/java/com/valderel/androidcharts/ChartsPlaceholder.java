/*
 * An empty final class with only a public no-argument constructor.
 */
package com.valderel.androidcharts;

public final class ChartsPlaceholder {
    public ChartsPlaceholder() { }
}
