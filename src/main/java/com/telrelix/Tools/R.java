package com.telrelix.Tools;

/**
 * Looks up the app's resource ids by name, so the shops need not be built against its R.
 */
public class R {
	private static final String APP_R = "com.lt.mssj.bd.R";

	public static Resource getResource(String type) {
		return new Resource(type);
	}

	/** The id of name in the app's R, 0 when the app has no such resource or type. */
	public static int getResourceValue(Resource resource, String name) {
		try {
			return Class.forName(APP_R + "$" + resource.getType()).getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
