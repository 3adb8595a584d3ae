/*
 * Float equality that treats two NaNs as equal; -0.0 and 0.0 still match.
 */
package com.sysaren.linkme.immutable.utils.math;

public class MathUtils {

    /**
     * Equal values, or both NaN.
     */
    public static boolean floatEqualIncludingNaN(float a, float b) {
        return a == b || (Float.isNaN(a) && Float.isNaN(b));
    }
}
