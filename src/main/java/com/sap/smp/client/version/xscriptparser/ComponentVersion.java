/*
 * Returns fixed build metadata as string literals through static getters, with no state and no
 * computation, so callers may use any getter at any time and in any order.
 */
package com.sap.smp.client.version.xscriptparser;

public final class ComponentVersion {
	/** group */
	public static final String getGroup() {
		return "com.sap.smp.sdk.android";
	}

	/** artifact */
	public static final String getArtifact() {
		return "XscriptParser";
	}

	/** version */
	public static final String getVersion() {
		return "3.15.0";
	}

	/** buildTime in format yyyy:MM:dd:HH:mm */
	public static final String getBuildTime() {
		return "2017:05:12:12:14";
	}

	/** gitCommit is 40 digit hash */
	public static final String getGitCommit() {
		return "8a701b3520b54c1d4cb192fc408bbfec8a48682b";
	}

	/** gitBranch is a branch name */
	public static final String getGitBranch() {
		return "n/a";
	}

	/** complete */
	public static final String getAllInfo() {
		// This text repeats each value literally instead of calling the getters, so changing one
		// getter leaves it stale; each field appears as a bracketed "name: value" pair.
		return "[group: com.sap.smp.sdk.android] " 
				+ "[artifact: XscriptParser] " 
				+ "[version: 3.15.0] "
				+ "[buildTime: 2017:05:12:12:14] "
				+ "[gitCommit: 8a701b3520b54c1d4cb192fc408bbfec8a48682b] "
				+ "[gitBranch: n/a]";
	}
}
