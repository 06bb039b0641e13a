package com.evlalio.alsalah.engine;

import java.util.Calendar;

/**
 * Salah Calculator class.
 * <p/>
 * Supplies the math functions and the day of year used by the {@link Calculator}.
 */
public final strictfp class SalahCalculator extends Calculator {

    /**
     * strictfp keeps the math in Calculator identical across platforms. These methods forward to
     * Math.
     */
    protected double acos(double arg) {
        return Math.acos(arg);
    }
    
    protected double asin(double arg) {
        return Math.asin(arg);
    }

    protected double atan(double arg) {
        return Math.atan(arg);
    }

    protected double atan2(double y, double x) {
        return Math.atan2(y, x);
    }

    /**
     * One-based day of the year from the inherited cal.
     */
    protected int getDayOfYear() {
        return cal.get(Calendar.DAY_OF_YEAR);
    }
}
