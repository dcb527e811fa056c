/*
 * Collects int view ids for notification views, the hardware-test screen, view tags and a name and
 * value pair under one final class. Every field is a static final int set from a literal, so Java
 * inlines it into callers at compile time. Editing a value here has no effect on classes compiled
 * against the old value until they are rebuilt. The values in this class are all distinct, so code
 * can tell the views apart by id alone.
 */
package com.renmeno.android.resources;

public final class Id {
	
	/**
	 * id for notification
	 */
	public static final int action0=2131165193;
	public static final int action_container=2131165201;
	public static final int action_divider=2131165203;
	public static final int action_image=2131165204;
	public static final int action_text=2131165210;
	public static final int actions=2131165211;
	
	
	/**
	 * id for Notification custom View 
	 */
	public static final int async=2131165256;
	public static final int blocking=2131165282;
	public static final int bottom=2131165283;
	public static final int cancel_action=2131165286;
	public static final int chronometer=2131165294;
	
	public static final int end=2131165328;
	
	public static final int end_padder=2131165329;
	
	public static final int forever=2131165345;
	
	/**  hardware test components ids 
	 */
	public static final int hwTestTitleTextView=2131165375;
	public static final int hwTestImageView=2131165361;
	public static final int hwTestLinearLayout=2131165363;
	public static final int hwTestInfoTextView=2131165362;
	public static final int hwTestResultLinearLayout=2131165369;
	
	public static final int hwTestBottomInfoLayout=2131165357;
		
	public static final int hwTestExitButton=2131165360;
	public static final int hwTestSkipButton=2131165373;
	
	public static final int hwTestNoButton=2131165368;
	public static final int hwTestYesButton=2131165381;
	
	public static final int hwTestTopPositionInfoLayout=2131165379;
	public static final int hwTestTopPositionInfoLayouthorizontalScrollView=2131165380;
	
	public static final int hwTestSurfaceView=2131165374;
	public static final int hwTestNavigationLinearLayout=2131165367;
	public static final int hwTestTopPositionInfoImageLayout=2131165378;
	public static final int testStepText=2131165562;
	
	public static final int icon=2131165383;
	public static final int icon_group=2131165384;
	
	public static final int info=2131165391;
	
	public static final int italic=2131165392;
	
	public static final int left=2131165407;
	
	public static final int line1=2131165408;
	
	public static final int line3=2131165409;
	
	public static final int media_actions=2131165455;
	
	public static final int none=2131165473;
	
	public static final int normal=2131165474;
	
	public static final int notification_background=2131165475;
	
	public static final int notification_main_column=2131165476;
	
	public static final int notification_main_column_container=2131165477;
	
	public static final int right=2131165490;
	
	public static final int right_icon=2131165491;
	
	public static final int right_side=2131165492;
	
	public static final int scrollView1=2131165500;
	
	public static final int start=2131165544;
	public static final int status_bar_latest_event_content=2131165545;
	
	/**
	 * key values of views
	 */
	public static final int tag_transition_group=2131165551;
	public static final int tag_unhandled_key_event_manager=2131165552;
	public static final int tag_unhandled_key_listeners=2131165553;
	
	
	public static final int text=2131165615;
	public static final int text2=2131165616;
	
	public static final int time=2131165639;
	
	
	public static final int title=2131165640;
	public static final int top = 2131165643;
	
	/**
	 * nameView and valueView come last, but 2131165471 falls in the middle of the other values and
	 * 2131165649 is above them all; any new id must differ from both.
	 */
	public static final int nameView=2131165471;
	public static final int valueView=2131165649;
	
}
