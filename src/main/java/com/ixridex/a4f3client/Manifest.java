/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.ixridex.a4f3client;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.ixridex.a4f3client.permission.C2D_MESSAGE";
	}
}
