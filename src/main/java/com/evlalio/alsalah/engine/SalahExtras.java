/*
 * Declares getters for a qibla direction string and three int differences.
 */
package com.evlalio.alsalah.engine;

public interface SalahExtras
{
    public String getQiblaDirection();

    public int getNextShurooqDiff();

    public int getNextMaghribDiff();

    public int getNextFajrDiff();
}
