package com.sap.smp.client.version.xscriptparser;

/**
 * \addtogroup public_version_data
 * @{
 */
public final class ComponentVersion {
	
	/**
	 * Returns the group identifier part of the client version identification.
	 * @return Group identifier
	 */
	public static final String getGroup() {
		return "com.sap.smp.client.android";
	}
	
	/**
	 * Returns artifact identifier part of the client version identification.
	 * @return Artifact identifier
	 */
	public static final String getArtifact() {
		return "XscriptParser";
	}

	/**
	 * Returns version identifier part of the client version identification.
	 * @return Version identifier
	 */ 
	public static final String getVersion() {
		// Must stay equal to the version field inside getAllInfo; neither value is derived from
		// the other.
		return "3.14.0";
	}

	/**
	 * Returns the component build date.
	 * @return Build date
	 */
	public static final String getBuildTime() {
		return "2016-10-18 15:50";
	}

	/**
	 * Returns the SHA from the component's last commit.
	 * @return Git commit SHA
	 */
	public static final String getGitCommit() {
		return "3fa17768480f898bb4f9c09021103cc3be15a5d8";
	}
	
	/**
	 * Returns branch name from which the component was built.
	 * @return Git branch name
	 */
	public static final String getGitBranch() {
		return "origin/rel-3.14";
	}
	
	/**
	 * Returns the component version string, which contains all other get methods of this class.
	 * @return Version string
	 */
	public static final String getAllInfo() {
		// This string repeats every getter's value literally instead of calling them, so editing
		// any single getter means editing it here too.
		return "[group: com.sap.smp.client.android] [artifact: XscriptParser] [version: 3.14.0] [buildTime: 2016-10-18 15:50] [gitCommit: 3fa17768480f898bb4f9c09021103cc3be15a5d8] [gitBranch: origin/rel-3.14]";
	}
}
/** @}*/
