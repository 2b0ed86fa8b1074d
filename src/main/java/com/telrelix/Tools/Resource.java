package com.telrelix.Tools;

/**
 * A type of the app's resources, such as "drawable" or "string".
 */
public class Resource {
	private final String type;

	/**
	 * type must exactly match an inner class name of the app's R, or lookups give 0.
	 */
	public Resource(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
