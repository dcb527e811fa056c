/*
 * Holds int resource ids; ic_launcher is a compile-time constant, while the popup ids, assigned in
 * the static block, are not inlined into callers.
 */
package com.valderel.androidcharts;

public final class ChartsResourceIds {
    public static final int ic_launcher = 2131099780;
    public static final int popup_blue;
    public static final int popup_green;
    public static final int popup_red;

    static {
        popup_blue = 2131099806;
        popup_green = 2131099807;
        popup_red = 2131099808;
    }

    public ChartsResourceIds() { }
}
