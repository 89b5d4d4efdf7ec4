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

    public static float abs(float x) {
        float result = (float) DoubleMath.abs(x);
        return result;
    }

    public static float acos(float x) {
        float result = (float) DoubleMath.acos(x);
        return result;
    }

    public static float asin(float x) {
        float result = (float) DoubleMath.asin(x);
        return result;
    }

    public static float atan(float x) {
        float result = (float) DoubleMath.atan(x);
        return result;
    }

    public static float atan2(float y, float x) {
        float result = (float) DoubleMath.atan2(y, x);
        return result;
    }

    public static float ceil(float x) {
        float result = (float) DoubleMath.ceil(x);
        return result;
    }

    public static float cos(float x) {
        float result = (float) DoubleMath.cos(x);
        return result;
    }

    public static float exp(float x) {
        float result = (float) DoubleMath.exp(x);
        return result;
    }

    public static float floor(float x) {
        float result = (float) DoubleMath.floor(x);
        return result;
    }

    public static float log(float x) {
        float result = (float) DoubleMath.log(x);
        return result;
    }

    public static float max(float x, float y) {
        float result = (float) DoubleMath.max(x, y);
        return result;
    }

    public static float min(float x, float y) {
        float result = (float) DoubleMath.min(x, y);
        return result;
    }

    public static float pow(float x, float y) {
        float result = (float) DoubleMath.pow(x, y);
        return result;
    }

    public static float random() {
        float result = (float) DoubleMath.random();
        return result;
    }

    public static float round(float x) {
        float result = (float) DoubleMath.round(x);
        return result;
    }

    public static int sign(float x) {
        // NaN yields 1, because both tests fail. -0.0f yields 0.
        return (x < 0) ? -1 : (x == 0) ? 0 : 1;
    }

    public static float sin(float x) {
        float result = (float) DoubleMath.sin(x);
        return result;
    }

    public static float sqrt(float x) {
        float result = (float) DoubleMath.sqrt(x);
        return result;
    }

    public static float tan(float x) {
        float result = (float) DoubleMath.tan(x);
        return result;
    }
}
