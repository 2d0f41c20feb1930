package org.dorlevik.valrarel.mdl;

public class Version {

	/** Build number of this MDL library, printed by Whisplacer's -v and About. */
	public static int fsMDLlibBuildNumber() {
		return 1;
	}

}
