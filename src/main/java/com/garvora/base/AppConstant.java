/*
 * Shared string keys naming the app's screens, plus a fixed bitmap width and height.
 */
package com.garvora.base;

public class AppConstant {

	public static final String HOME="HomeScreen";
	
	public static final String BULLETIN="BulletinScreen";
	public static final String PUBLISH_STORY="PublishStoryScreen";
	public static final String KITES = "KitesScreen";
	public static final String GRAPEVINE = "GrapevineScreen";
	public static final String SETTINGS = "SettingsScreen";
	
	
	/**
	 * Width and height are equal, so the target bitmap is a 300 by 300 square.
	 */
	public static final int BITMAP_WIDTH=300;
	public static final int BITMAP_HEIGHT=300;
}
