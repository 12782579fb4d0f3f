// スタブ: STAR の PhoneSystem
package com.docomostar.system;

public class PhoneSystem {
	/**
	 * Does nothing here, unlike STAR, which applies the attribute.
	 */
	public static void setAttribute(int attr, int value) {}
}
