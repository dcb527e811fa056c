/*
 * Declares int constants for the hardware-test and notification drawables. Each is a compile-time
 * constant, so the Java compiler copies its value into any class that reads it.
 */
package com.renmeno.android.resources;

public final class Drawables {
	public static final int hardware_test_active=2131099773;
	public static final int hardware_test_active_line=2131099774;
	
	public static final int hardware_test_passive=2131099776;
	public static final int hardware_test_passive_line=2131099777;
	
	public static final int notification_bg=2131099789;
		
	public static final int notification_bg_low=2131099790;
	
	public static final int notification_bg_low_normal=2131099791;
	
	public static final int notification_bg_low_pressed=2131099792;
	
	public static final int notification_bg_normal=2131099793;
	
	public static final int notification_bg_normal_pressed=2131099794;
	
	public static final int notification_icon_background=2131099797;
	
	public static final int notification_template_icon_bg=2131099799;
	
	public static final int notification_template_icon_low_bg=2131099800;
	
	public static final int notification_tile_bg=2131099801;
	
	public static final int notify_panel_notification_icon_bg=2131099803;
	
	/**
	 * This constant comes last although its value is lower than all the others; only the value
	 * matters, not the order of declaration.
	 */
	public static final int notification_action_background=2131099788;
}
