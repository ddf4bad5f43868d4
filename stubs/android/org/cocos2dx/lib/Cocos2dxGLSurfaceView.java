/*
 * Stand-in for the customised Cocos2d-x GL view: only the input whitelist settings that the Java
 * side sets for the native side.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxGLSurfaceView {
	public static boolean isAllUse = false;
	public static List<String> mLocalWhiteList = new ArrayList<String>();
	public static int hideGameUITime = 0;
	public static int showGameUITime = 0;
}
