/*
 * Names int layout ids for the hardware-test screens, a result row and the notification templates.
 * Like the other constant classes, each value is inlined into callers when they compile.
 */
package com.renmeno.android.resources;

public final class Layouts {
	/**
	 * Layout files
	 */
	public static final int hwtest=2131296304;
	public static final int hwtestcircle=2131296305;
	public static final int hwtestcircleactive=2131296306;
	public static final int resultrow=2131296330;
	
	
	/**
	 * The fifteen notification layouts run consecutively from 2131296314 to 2131296328, between
	 * hwtestcircleactive at 2131296306 and resultrow at 2131296330.
	 */
	public static final int notification_action=2131296314;
	public static final int notification_action_tombstone=2131296315;
	public static final int notification_media_action=2131296316;
	public static final int notification_media_cancel_action=2131296317;
	public static final int notification_template_big_media=2131296318;
	public static final int notification_template_big_media_custom=2131296319;
	public static final int notification_template_big_media_narrow=2131296320;
	public static final int notification_template_big_media_narrow_custom=2131296321;
	public static final int notification_template_custom_big=2131296322;
	public static final int notification_template_icon_group=2131296323;
	public static final int notification_template_lines_media=2131296324;
	public static final int notification_template_media=2131296325;
	public static final int notification_template_media_custom=2131296326;
	public static final int notification_template_part_chronometer=2131296327;
	public static final int notification_template_part_time=2131296328;
	
}
