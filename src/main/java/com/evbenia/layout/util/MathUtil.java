/*
 * Four static operations. Each converts both doubles with BigDecimal.valueOf, which uses their
 * shortest decimal string, computes exactly in decimal, and converts the result back to double.
 */
package com.evbenia.layout.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money arithmetic on doubles done in decimal, so 90 * 0.02 gives 1.8 and not 1.8000000000000003.
 */
public class MathUtil {

    /**
     * Digits kept after the point by divide. PayCenter casts currentTimeMillis / 1000 to long to get
     * whole seconds, so the quotient must not be rounded up to the next second.
     */
    private static final int DIV_SCALE = 10;

    public static double add(double v1, double v2) {
        return BigDecimal.valueOf(v1).add(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double subtract(double v1, double v2) {
        return BigDecimal.valueOf(v1).subtract(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double multiply(double v1, double v2) {
        return BigDecimal.valueOf(v1).multiply(BigDecimal.valueOf(v2)).doubleValue();
    }

    public static double divide(double v1, double v2) {
        // The quotient keeps ten decimal places, rounded half up, so 1 / 3 gives 0.3333333333. A
        // v2 of 0 throws ArithmeticException.
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), DIV_SCALE, RoundingMode.HALF_UP).doubleValue();
    }
}
