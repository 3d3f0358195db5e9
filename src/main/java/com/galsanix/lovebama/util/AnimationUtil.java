/*
 * Holds two instance integer constants, 1 and 2, and no behaviour.
 */
package com.galsanix.lovebama.util;

public class AnimationUtil {

	public final int rela1 = 1;
	public final int rela2 = 2;

}
