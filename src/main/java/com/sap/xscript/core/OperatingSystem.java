/*
 * Reports the host platform by matching substrings of the lowercased os.name property, computed
 * once when the class loads. The iOS and Android checks always return false, whatever the host.
 */
package com.sap.xscript.core;

public abstract class OperatingSystem {
	private static String OS_NAME = SystemEnvironment.getString("os.name").toLowerCase();
	
	private static boolean IS_LINUX = OS_NAME.contains("linux");
	private static boolean IS_MACOS = OS_NAME.contains("mac");
	private static boolean IS_WINDOWS = OS_NAME.contains("windows");
	
	public static boolean is_iOS(){
		return false;
	}
	
	public static boolean isLinux(){
		return IS_LINUX;
	}

	public static boolean isAndroid(){
		return false;
	}
	
	public static boolean isMacOS(){
		return IS_MACOS;
	}
	
	public static boolean isWindows(){
		return IS_WINDOWS;
	}
}
