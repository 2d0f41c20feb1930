// Stand-in for the maker's utility library (org.dorlevik): which operating system runs the program.
package org.dorlevik;

public class OS {
	private static final String NAME = System.getProperty("os.name", "").toLowerCase();

	public static boolean isLinux() {
		return NAME.startsWith("linux");
	}

	public static boolean isWindows() {
		return NAME.startsWith("windows");
	}

	public static boolean isWindowsXP() {
		return NAME.equals("windows xp");
	}

	public static boolean isWindows2003() {
		return NAME.equals("windows 2003");
	}

	public static boolean isWindowsVista() {
		return NAME.equals("windows vista");
	}
}
