package com.ralvotec.heyletsapp.wheelwidget.util;

/** class with utility functions for dealing with circles and circular segments. */

public class MathUtil {
	public static final float π= (float)Math.PI;
	
	/** converts degrees to radian **/
	public static float deg(float degree) {
		// 57.29578 is 180/π, so 90 degrees gives about 1.5708.
		return degree/57.29578f;
	}
	
	/** returns the sine of the given degree **/
	public static float sinDeg(float degree) {
		return (float)Math.sin(deg(degree));
	}
	
	/** returns the cosine of the given degree **/
	public static float cosDeg(float degree) {
		return (float)Math.cos(deg(degree));
	}
	
	/** averages two floats **/
	public static float avg(float a, float b) {
		return (a+b)/2;
	}
	
	/** returns N(mod d), where the mathematical definition of modulo applies to negative N.
	 * (((N rem d)+d) rem d) **/
	public static float modulo(float numerator, float denominator) {
		float a=numerator%denominator;
		// Java's % keeps the dividend's sign, so a negative remainder is shifted up once, e.g. -30
		// mod 360 gives -30, then 330.
		return a>=0?a:a+denominator;
	}
	
	/** Same as modular N(mod d), where the mathematical definition of modulo applies to negative N.
	 * (((N rem d)+d) rem d) **/
	public static int modulo(int numerator, int denominator) {
		// Assumes a positive denominator; zero throws ArithmeticException.
		int a=numerator%denominator;
		return a>=0?a:a+denominator;
	}

	/** returns +- 1 depending upon the sign of a **/
	public static int signum(int a) {
		// Zero counts as positive, so this never returns 0, unlike Math.signum.
		return a>=0?1:-1;
	}
}
