/*
 * Lists int string ids for the hardware-test flow, a usage stats permission dialog and a
 * notification overflow label. Most names are a test name followed by suffixes such as step0,
 * step1_found or res_title. Declaration order does not follow value order. Because these are
 * compile-time constants, callers keep the old value until they are recompiled.
 */
package com.renmeno.android.resources;

public final class Strings {
	
	/** String declaration for Hardware Test
     */
	public static final int hardware_test_stop=2131427589;
	
	public static final int hardware_test_start=2131427588;
	
	/**
	 * From camera_step1 down to accelerometer, the 25 values descend by one each, from 2131427563
	 * to 2131427539, so declaration order is the reverse of value order.
	 */
	public static final int hardware_test_camera_step1=2131427563;
	
	public static final int hardware_test_camera_step0=2131427562;
	
	public static final int hardware_test_camera_front=2131427561;
	
	public static final int hardware_test_camera=2131427560;
	
	public static final int hardware_test_buttons_volume_up=2131427559;
	
	public static final int hardware_test_buttons_volume_down=2131427558;
	
	public static final int hardware_test_buttons_step0=2131427557;
	
	public static final int hardware_test_buttons_power=2131427556;
	
	public static final int hardware_test_buttons_not_working=2131427555;
	
	public static final int hardware_test_buttons_menu=2131427554;
	
	public static final int hardware_test_buttons_home=2131427553;
	
	public static final int hardware_test_buttons_back=2131427552;
	
	public static final int hardware_test_buttons=2131427551;
	
	public static final int hardware_test_brightness_step2=2131427550;
	
	public static final int hardware_test_brightness_step1=2131427549;
	
	public static final int hardware_test_brightness_step0=2131427548;
	
	public static final int hardware_test_brightness=2131427547;
	
	public static final int hardware_test_bluetooth_step1_not_found=2131427546;
	
	public static final int hardware_test_bluetooth_step1_found=2131427545;
	
	public static final int hardware_test_bluetooth_step0=2131427544;
	
	public static final int hardware_test_bluetooth_res_title=2131427543;
	
	public static final int hardware_test_bluetooth=2131427542;
	
	public static final int hardware_test_accelerometer_step1=2131427541;
	
	public static final int hardware_test_accelerometer_step0=2131427540;
	
	public static final int hardware_test_accelerometer=2131427539;
	
	/**
	 * Values descend again here, skipping 2131427584 to 2131427589, which stop, start, skip and
	 * the screen_piexls entries use. No constant in this class takes 2131427567.
	 */
	public static final int hardware_test_wait=2131427596;
	
	public static final int hardware_test_vibrate_step0=2131427595;
	
	public static final int hardware_test_vibrate=2131427594;
	
	public static final int hardware_test_touch_step1=2131427593;
	
	public static final int hardware_test_touch_step0=2131427592;
	
	public static final int hardware_test_touch=2131427591;
	
	public static final int hardware_test_title=2131427590;
	
	public static final int hardware_test_rotation_not_working=2131427583;
	
	public static final int hardware_test_proximity_step0=2131427582;
	
	public static final int hardware_test_proximity=2131427581;
	
	public static final int hardware_test_no=2131427580;
	
	public static final int hardware_test_microphone_step2=2131427579;
	
	public static final int hardware_test_microphone_step1=2131427578;
	
	public static final int hardware_test_microphone_step0=2131427577;
	
	public static final int hardware_test_microphone=2131427576;
	
	public static final int hardware_test_loudspeaker_step0=2131427575;
	
	public static final int hardware_test_loudspeaker=2131427574;
	
	public static final int hardware_test_lcd_step1=2131427573;
	
	public static final int hardware_test_lcd_step0=2131427572;
	
	public static final int hardware_test_lcd=2131427571;
	
	public static final int hardware_test_flash_step0=2131427570;
	
	public static final int hardware_test_flash=2131427569;
	
	public static final int hardware_test_exit=2131427568;
	
	public static final int hardware_test_earpiece_step0=2131427566;
	
	public static final int hardware_test_earpiece=2131427565;
	
	public static final int hardware_test_continue=2131427564;
	
	/**
	 * The wifi ids run upward from 2131427597 to 2131427600, just above hardware_test_wait at
	 * 2131427596, and hardware_test_yes then takes 2131427601.
	 */
	public static final int hardware_test_wifi=2131427597;
	
	public static final int hardware_test_wifi_res_title=2131427598;
	
	public static final int hardware_test_wifi_step0=2131427599;
	
	public static final int hardware_test_wifi_step1_not_found=2131427600;
	
	public static final int hardware_test_yes=2131427601;
	
	public static final int hardware_test_skip=2131427587;
	
	/**
	 * The piexls spelling is part of these constant names, so callers must use it exactly as
	 * written.
	 */
	public static final int hardware_test_screen_piexls=2131427584;
	
	public static final int hardware_test_screen_piexls_step0=2131427585;
	
	public static final int hardware_test_screen_piexls_step2=2131427586;
	
	/** Strings of the usage stats permission request dialog.
     */
	public static final int request_usage_states_dialog_title=2131427629;
	
	public static final int request_usage_states_dialog_text=2131427628;
	
	public static final int request_usage_states_dialog_btn_ok=2131427627;
	
	/**
	 * At 2131427671 this is the largest value in the class.
	 */
	public static final int status_bar_notification_info_overflow=2131427671;
}
