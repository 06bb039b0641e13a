/*
 * Lists, for each salah name, which alarm types are offered and the offset range allowed for each.
 * getRules matches the name against SalahTime's constants and builds a fresh array on every call,
 * so no caller shares or changes another's table. Names with no rule set give null. That covers
 * Midnight, Dhoha, Zawaal, Ahmar, any unknown string and null. AT_START always has the range 0 to
 * 0, meaning no offset.
 */
package com.evlalio.alsalah.model;

import com.evlalio.alsalah.engine.SalahTime;

public final class AlarmRule {

    /**
     * type is one Alarm constant, and min and max bound the offset allowed for that type.
     */
    private int type, min, max;
	
	private AlarmRule(int type, int min, int max) {
		this.type = type;
		this.min  = min;
		this.max  = max;
	}
    //------------------------------------------
	private static AlarmRule[] getAsrRules() {
        return new AlarmRule[] {
	        new AlarmRule(Alarm.BEFORE_START, 0, 30),
	        new AlarmRule(Alarm.AT_START,     0, 0),
	        new AlarmRule(Alarm.AFTER_START,  0, 30),
            new AlarmRule(Alarm.BEFORE_END,   30, 60)
        };
    }
	
	/**
	 * Same four rules and ranges as Asr.
	 */
	private static AlarmRule[] getFajrRules() {
        return new AlarmRule[] {
	        new AlarmRule(Alarm.BEFORE_START, 0, 30),
	        new AlarmRule(Alarm.AT_START,     0, 0),
	        new AlarmRule(Alarm.AFTER_START,  0, 30),
            new AlarmRule(Alarm.BEFORE_END,   30, 60)
        };
    }
	
	/**
	 * Isha has no BEFORE_END rule, but allows the widest after-start range, up to 120.
	 */
	private static AlarmRule[] getIshaRules() {
        return new AlarmRule[] {
	        new AlarmRule(Alarm.BEFORE_START, 0, 30),
	        new AlarmRule(Alarm.AT_START,     0, 0),
            new AlarmRule(Alarm.AFTER_START,  0, 120)
        };
    }
	
	/**
	 * Only before-start and at-start alarms; Maghrib has no after-start or before-end rules.
	 */
	private static AlarmRule[] getMaghribRules() {
        return new AlarmRule[] {
	        new AlarmRule(Alarm.BEFORE_START, 0, 30),
	        new AlarmRule(Alarm.AT_START,     0, 0)
        };
    }
	
	/**
	 * Each check calls equals on the constant, so a null salah falls through to null without an
	 * exception.
	 */
	public static AlarmRule[] getRules(String salah) {
        if(SalahTime.TAHAJJUD.equals(salah)) return getTahajjudRules();
        if(SalahTime.FAJR.equals(salah)) return getFajrRules();
        if(SalahTime.SHUROOQ.equals(salah)) return getShurooqRules();
        if(SalahTime.ZUHR.equals(salah)) return getZuhrRules();
        if(SalahTime.ASR.equals(salah)) return getAsrRules();
        if(SalahTime.MAGHRIB.equals(salah)) return getMaghribRules();
        if(SalahTime.ISHA.equals(salah)) return getIshaRules();
		return null;
    }
	
	/**
	 * Shurooq offers no before-start alarm, only at and after the start.
	 */
	private static AlarmRule[] getShurooqRules() {
        return new AlarmRule[] {
	        new AlarmRule(Alarm.AT_START,    0, 0),
	        new AlarmRule(Alarm.AFTER_START, 0, 30)
        };
    }

	/**
	 * Unlike Asr and Fajr, the BEFORE_END lower bound here is 10 rather than 30.
	 */
	private static AlarmRule[] getTahajjudRules() {
        return new AlarmRule[] {
	        new AlarmRule(Alarm.BEFORE_START, 0, 30),
	        new AlarmRule(Alarm.AT_START,     0, 0),
	        new AlarmRule(Alarm.AFTER_START,  0, 60),
            new AlarmRule(Alarm.BEFORE_END,   10, 60)
        };
    }
	
	/**
	 * Zuhr allows up to 60 on both sides of the start but has no BEFORE_END rule.
	 */
	private static AlarmRule[] getZuhrRules() {
        return new AlarmRule[] {
	        new AlarmRule(Alarm.BEFORE_START, 0, 60),
	        new AlarmRule(Alarm.AT_START,     0, 0),
            new AlarmRule(Alarm.AFTER_START,  0, 60)
        };
    }
}
