/*
 * Declares getters only: an int for each named time of one day, a qibla angle as a double, a Hijri
 * date as text, and a SalahExtras object with a boolean check beside it.
 */
package com.evlalio.alsalah.engine;

public interface SalahDay
{
    public int getFajr();

    public int getShurooq();
    
    public int getTahajjud();
    
    public int getAhmar();

    public int getZuhr();

    public int getAsr();
    
    public int getZawaal();

    public int getMaghrib();

    public int getIsha();
    
    public int getDhoha();
    
    public double getQiblaAngle();
    
    public SalahExtras getExtras();

    public boolean hasExtras();

    public String getHijri();
}
