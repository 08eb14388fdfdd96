/*
 * Holds the app-scoped C2D_MESSAGE permission name as a string constant.
 */
package com.zallator.meddocket.cms;

public final class Manifest {

	public Manifest() {
	}

	public static final class permission {
		public static final String C2D_MESSAGE = "com.zallator.meddocket.cms.permission.C2D_MESSAGE";
	}
}
