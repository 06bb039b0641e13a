/*
 * Describes one alarm attached to a name: a type chosen from the four constants, and an offset
 * whose meaning depends on that type. It also carries vibrate and enabled switches and an azan
 * string. equals and hashCode use only name, type and time, so two alarms that differ only in
 * vibrate, enabled or azan compare equal.
 */
package com.evlalio.alsalah.model;

public final class Alarm {
    /**
     * Each constant is a distinct bit, so the values can be ORed into a mask, though type holds a
     * single int.
     */
    public final static int BEFORE_START = 0x01;
    public final static int AT_START     = 0x02;
    public final static int AFTER_START  = 0x04;
    public final static int BEFORE_END   = 0x08;

    private int type, time;
    /**
     * Both constructors leave vibrate and enabled true. The one-argument constructor also leaves
     * type and time at 0, which matches none of the type constants.
     */
    private boolean vibrate  = true;
    private boolean enabled  = true;
    private String azan;
    /**
     * Final and public, so the name is fixed at construction and can be read without the getter.
     */
    public final String name;

    public Alarm(String name) {
        this.name = name;
    }

    public Alarm(String name, int type, int time) {
        this.name = name;
        this.type = type;
        this.time = time;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Alarm alarm = (Alarm)o;

        return time == alarm.time
            && type == alarm.type
            && !(name != null ? !name.equals(alarm.name) : alarm.name != null);
    }


    public String getAzan() {
        return azan;
    }

    public String getName() {
        return name;
    }

    public int getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + time;
        result = 31 * result + type;
        return result;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setAzan(String azan) {
        this.azan = azan;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Set the alarm time offset, interpreted according to the alarm type.
     *
     * @param time offset of time relative to one of the type constants:
     *
     * <li><code>BEFORE_START</code></li>
     * <li><code>AT_START</code></li>
     * <li><code>AFTER_START</code></li>
     * <li><code>BEFORE_END</code></li>
     */
    public void setTime(int time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }
}
