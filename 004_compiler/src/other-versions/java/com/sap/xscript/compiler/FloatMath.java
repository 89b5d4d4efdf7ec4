/*
 * Float versions of the common math functions. Each one widens its argument to double, calls the
 * matching DoubleMath function and narrows the result back to float, so the double result is
 * rounded once. sign is the only method computed directly.
 */
package com.sap.xscript.compiler;

abstract class FloatMath
{
  public static float abs(float x)
  {
    return (float)DoubleMath.abs(x);
  }

  public static float acos(float x)
  {
    return (float)DoubleMath.acos(x);
  }

  public static float asin(float x)
  {
    return (float)DoubleMath.asin(x);
  }

  public static float atan(float x)
  {
    return (float)DoubleMath.atan(x);
  }

  public static float atan2(float y, float x)
  {
    return (float)DoubleMath.atan2(y,x);
  }

  public static float ceil(float x)
  {
    return (float)DoubleMath.ceil(x);
  }

  public static float cos(float x)
  {
    return (float)DoubleMath.cos(x);
  }

  public static float exp(float x)
  {
    return (float)DoubleMath.exp(x);
  }

  public static float floor(float x)
  {
    return (float)DoubleMath.floor(x);
  }

  public static float log(float x)
  {
    return (float)DoubleMath.log(x);
  }

  public static float max(float x, float y)
  {
    return (float)DoubleMath.max(x,y);
  }

  public static float min(float x, float y)
  {
    return (float)DoubleMath.min(x,y);
  }

  public static float pow(float x, float y)
  {
    return (float)DoubleMath.pow(x,y);
  }

  public static float random()
  {
    return (float)DoubleMath.random();
  }

  public static float round(float x)
  {
    return (float)DoubleMath.round(x);
  }

  /**
   * NaN is neither below nor equal to zero, so it yields +1; -0.0f equals 0 and yields 0.
   */
  public static int sign(float x)
  {
    return (x < 0) ? -1 : ((x == 0) ? 0 : +1);
  }

  public static float sin(float x)
  {
    return (float)DoubleMath.sin(x);
  }

  public static float sqrt(float x)
  {
    return (float)DoubleMath.sqrt(x);
  }

  public static float tan(float x)
  {
    return (float)DoubleMath.tan(x);
  }

  /**
   * Float roundings of the mathematical constants their names denote.
   */
  public static final float E = 2.7182817f;

  public static final float LN2 = 0.6931472f;

  public static final float LN10 = 2.3025851f;

  public static final float LOG2E = 1.442695f;

  public static final float LOG10E = 0.4342945f;

  public static final float PI = 3.1415927f;

  public static final float SQRT1_2 = 0.70710677f;

  public static final float SQRT2 = 1.4142135f;
}
