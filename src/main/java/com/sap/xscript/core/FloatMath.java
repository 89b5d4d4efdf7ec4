/*
 * Supplies single-precision math constants and functions for callers working in float. Every
 * function but sign hands the work to DoubleMath and rounds once on the way back, while sign
 * compares the float directly. No state is kept, so the methods can be called in any order.
 */
package com.sap.xscript.core;

/**
 * Each function widens to double, calls DoubleMath, then narrows the result back to float.
 */
public abstract class FloatMath {
    public static final float E = (float)Math.E;
    /**
     * Double literals narrowed to the nearest float.
     */
    public static final float LN2 = (float)0.6931471805599453;
    public static final float LN10 = (float)2.302585092994046;
    public static final float LOG2E = (float)1.4426950408889634;
    public static final float LOG10E = (float)0.4342944819032518;
    public static final float PI = (float)Math.PI;
    public static final float SQRT1_2 = (float)0.7071067811865476;
    /**
     * A float literal, unlike the narrowed doubles above.
     */
    public static final float SQRT2 = 1.4142135F;

    /**
     * Widening a float to double is exact, so the only rounding in these delegating methods is the
     * final cast to float.
     */
    public static float abs(float x) {
        return (float) DoubleMath.abs(x);
    }

    public static float acos(float x) {
        return (float) DoubleMath.acos(x);
    }

    public static float asin(float x) {
        return (float) DoubleMath.asin(x);
    }

    public static float atan(float x) {
        return (float) DoubleMath.atan(x);
    }

    /**
     * The arguments are passed on in the same y, x order.
     */
    public static float atan2(float y, float x) {
        return (float) DoubleMath.atan2(y, x);
    }

    public static float ceil(float x) {
        return (float) DoubleMath.ceil(x);
    }

    public static float cos(float x) {
        return (float) DoubleMath.cos(x);
    }

    /**
     * A double result beyond the float range, about 3.4e38, becomes infinity on the cast. So
     * exp(100f), near 2.7e43 as a double, comes back as infinity here.
     */
    public static float exp(float x) {
        return (float) DoubleMath.exp(x);
    }

    public static float floor(float x) {
        return (float) DoubleMath.floor(x);
    }

    public static float log(float x) {
        return (float) DoubleMath.log(x);
    }

    public static float max(float x, float y) {
        return (float) DoubleMath.max(x, y);
    }

    public static float min(float x, float y) {
        return (float) DoubleMath.min(x, y);
    }

    /**
     * The same overflow applies here: pow(1e20f, 2f) is 1e40 as a double and narrows to infinity.
     */
    public static float pow(float x, float y) {
        return (float) DoubleMath.pow(x, y);
    }

    public static float random() {
        return (float) DoubleMath.random();
    }

    public static float round(float x) {
        return (float) DoubleMath.round(x);
    }

    public static int sign(float x) {
        // NaN yields 1, because both tests fail. -0.0f yields 0.
        return (x < 0) ? -1 : (x == 0) ? 0 : 1;
    }

    public static float sin(float x) {
        return (float) DoubleMath.sin(x);
    }

    public static float sqrt(float x) {
        return (float) DoubleMath.sqrt(x);
    }

    public static float tan(float x) {
        return (float) DoubleMath.tan(x);
    }
}
