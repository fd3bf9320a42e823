/*
 * Looks up resource ids by name in the context's own package, for drawables and strings, with both
 * going through getId.
 */
package com.ixnevio.android.utl;

import android.content.Context;

/** 按名字取 context 所在包的资源 id */
public class ResourceUtils {

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return getId(context, name, "string");
	}

	/**
	 * getIdentifier returns 0 when no resource of that name and type exists, so callers must treat
	 * 0 as not found.
	 */
	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
