// Stand-in for the maker's utility library (org.dorlevik): its build number.
package org.dorlevik;

public class Version {
	public static int dorlevikBuildNumber() {
		return 62;
	}
}
