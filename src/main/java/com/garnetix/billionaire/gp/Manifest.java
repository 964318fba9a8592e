/*
 * Holds the package-qualified C2D_MESSAGE permission name as a string constant.
 */
package com.garnetix.billionaire.gp;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.garnetix.billionaire.gp.permission.C2D_MESSAGE";
	}
}
