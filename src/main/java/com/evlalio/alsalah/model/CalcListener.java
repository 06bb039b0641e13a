/*
 * CalcModel calls timeComputed with each new table and timeChanged when the current time differs.
 */
package com.evlalio.alsalah.model;

import com.evlalio.alsalah.engine.SalahTime;

public interface CalcListener {

    void timeChanged(SalahTime time);

    void timeComputed(CalcResult result);

}
