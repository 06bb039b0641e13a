/*
 * Supplies the inverse trigonometric functions and the day-of-year count that the base Calculator
 * asks for, using only sqrt, abs and arithmetic. acos and asin are both expressed through atan2,
 * which handles the infinite and zero cases itself and otherwise reduces to atan on a ratio no
 * larger than 1 in magnitude. atan folds its argument into a small range by repeated steps of PI/6
 * and then applies a rational approximation. getDayOfYear sums month lengths from the calculator's
 * current date, using a leap-year rule that is Julian before 1582 and Gregorian afterwards.
 */
package com.evlalio.alsalah.engine;

/**
 * Salah Calculator for Java ME
 */
public final strictfp class SalahCalculatorME extends Calculator
{
    /**
     * Square root of 3, the tangent of PI/3, used in the identity tan(a - PI/6) = (x*sqrt3 - 1) /
     * (x + sqrt3).
     */
    private static final double ATAN_CONSTANT = 1.732050807569;
    private static final double PI_HALF = 1.5707963267948966;
    private static final double PI_QUARTER = 0.7853981633974483;
    private static final double PI_6 = 0.5235987755982988;
    private static final double PI_12 = 0.2617993877991494;
    
    /**
     * The month m counts from 1, and the lengths of all earlier months are added to d. For
     * example, m=3, d=5, y=2024 gives 31 + 29 + 5 = 65.
     */
    private int dayOfYear(int m, int d, int y) {
        for (int i = 0; i < m-1; i++)
            d += daysInMonth(i,y);
        return d;
    }
    
    /**
     * Here m counts from 0, so 1 is February. For example, 1900 is not a leap year here but 1500
     * and 2000 are.
     */
    private int daysInMonth(int m, int y) {
        short[] ar = {31,28,31,30,31,30,31,31,30,31,30,31};
        short days = ar[m];
        //Adjust for leap year
        if (m == 1) {
            if (y % 4 == 0 && (y < 1582 || y % 100 != 0 || y % 400 == 0))
                days++;
        }
        return days;
    }

    @Override
    protected double acos(double x) {
        if (Double.isNaN(x) || Math.abs(x) > 1.0)
            return Double.NaN;
        // The sine leg is never negative, so the result lies in [0, PI].
        return atan2(Math.sqrt(1.0 - x * x), x);
    }

    @Override
    protected double asin(double x) {
        if (Double.isNaN(x) || Math.abs(x) > 1.0)
            return Double.NaN;
        else if (x == 0.0)
            return x;
        // A zero argument is returned unchanged so that -0.0 keeps its sign.
        return atan2(x, Math.sqrt(1.0 - x * x));
    }

    @Override
    protected double atan(double x) {
        if (Double.isNaN(x))
            return Double.NaN;
        else if (x == 0.0)
            return x;

        // Odd symmetry: atan(-x) = -atan(x), and the sign is restored at the end.
        boolean negative = false;
        if (x < 0.0) {
            x = -x;
            negative = true;
        }

        boolean invert = false;
        // For x > 1, atan(x) = PI/2 - atan(1/x), so only [0, 1] needs to be approximated.
        if (x > 1.0) {
            x = 1.0 / x;
            invert = true;
        }

        // reduce the argument by steps of PI/6 until it is small enough
        int count = 0;
        // Each pass subtracts PI/6 from the angle, and count records how many to add back. Trace
        // for x=1: the first pass gives about 0.268, which is still above PI_12, and the second
        // gives about -0.268. The approximation then gives about -0.262, and 2*PI/6 - 0.262 is
        // about 0.785, which is PI/4.
        while (x > PI_12) {
            count++;
            x = (x * ATAN_CONSTANT - 1.0)
                    * (1.0 / (x + ATAN_CONSTANT));
        }

        double y = x * x;
        // A rational approximation that is used only once |x| is at most PI_12.
        x = x * (.55913709 / (1.4087812 + y) + .60310579 - (.05160454 * y));
        while (count > 0) {
            x = x + PI_6;
            count--;
        }

        if (invert)
            x = PI_HALF - x;
        if (negative)
            x = -x;

        return x;
    }

    @Override
    protected double atan2(double y, double x) {
        // The special values follow the usual atan2 conventions. 2.356194490192345 is 3*PI/4.
        if (Double.isNaN(y) || Double.isNaN(x))
            return Double.NaN;
        else if (Double.isInfinite(y)) {
            if (y > 0.0) {
                if (Double.isInfinite(x)) {
                    if (x > 0.0)
                        return PI_QUARTER;
                    else
                        return 2.356194490192345;
                } else if (x != 0.0)
                    return PI_HALF;
            } else {
                if (Double.isInfinite(x)) {
                    if (x > 0.0)
                        return -PI_QUARTER;
                    else
                        return -2.356194490192345;
                } else if (x != 0.0)
                    return -PI_HALF;
            }
        } else if (y == 0.0) {
            if (x > 0.0)
                return y;
            else if (x < 0.0)
                return Math.PI;
        } else if (Double.isInfinite(x)) {
            if (x > 0.0) {
                if (y > 0.0)
                    return 0.0;
                else if (y < 0.0)
                    return -0.0;
            } else {
                if (y > 0.0)
                    return Math.PI;
                else if (y < 0.0)
                    return -Math.PI;
            }
        } else if (x == 0.0) {
            if (y > 0.0)
                return PI_HALF;
            else if (y < 0.0)
                return -PI_HALF;
        }

        double z;
        // Divide by the larger magnitude so that atan always gets a ratio in [-1, 1]. Otherwise it
        // uses atan(y/x) = +/-PI/2 - atan(x/y). Example y=2, x=1: PI/2 - atan(0.5) gives about
        // 1.107.
        if (Math.abs(x) > Math.abs(y))
            z = atan(y / x);
        else {
            z = atan(x / y);
            if (z < 0.0)
                z = -PI_HALF - z;
            else
                z = PI_HALF - z;
        }

        // Moves the result into the left half-plane. Example y=1, x=-2: atan(-0.5) is about
        // -0.464, and adding PI gives about 2.678.
        if (x < 0.0)
            if (y < 0.0)
                z -= Math.PI;
            else
                z += Math.PI;
        return z;
    }

    @Override
    protected int getDayOfYear() {
        // dayOfYear counts months from 1, hence the +1 on getMonth().
        return dayOfYear(getMonth()+1,getDay(),getYear());
    }
}
