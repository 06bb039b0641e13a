/*
 * Pairs a Location with a Date; the one-argument constructor stamps it with the time of creation.
 */
package com.evlalio.alsalah.model;

import java.util.Date;

public class History {
    public Date date;
    public Location location;

    public History() {
    }

    public History(Location location) {
        this(new Date(), location);
    }

    public History(Date date, Location location) {
        this.date = date;
        this.location = location;
    }
}
