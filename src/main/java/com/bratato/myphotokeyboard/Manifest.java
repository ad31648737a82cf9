/*
 * Holds one permission-name constant built from this package name.
 */
package com.bratato.myphotokeyboard;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.bratato.myphotokeyboard.permission.C2D_MESSAGE";
	}
}
