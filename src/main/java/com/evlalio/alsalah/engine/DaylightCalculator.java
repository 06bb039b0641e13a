package com.evlalio.alsalah.engine;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Calculates the daylight saving time for different parts of the world 
 */
public class DaylightCalculator implements Calculator.DaylightCalculator {
	
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	private static DaylightCalculator m_instance;
    
    /**
     * Index into DaylightZones. Zone 0 never observes DST, zone 1 always does, and zones 2 to 7
     * select a rule in computeDST.
     */
    private int m_zone = 0;                           // daylight zone
    
    private boolean m_leap = false;
    /**
     * Starts at 0, so the first inDaylightTime call always computes the boundaries.
     */
    private int m_year;                               // year we last computed DST for
    /**
     * Both boundaries are 1-based days of the year, counted as in inDaylightTime, with the leap
     * day added from March on.
     */
    private int m_dstBegin;                           // beginning of daylight time (day of year)
    private int m_dstEnd;                             // end of daylight time (day of year)
    
    private final Calendar m_cal = Calendar.getInstance();
    
    /**
     * Common-year month lengths. The leap day is added separately wherever m_leap is set.
     */
    private final short[] MonthDays = {
        31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Set when the zone changes, so the cached boundaries are recomputed even within the same
     * year.
     */
    private boolean m_dirty = false;

    /**
     * Each entry's position equals the zone number used by setDaylightZone and returned by
     * getDaylightZone.
     */
    private static String[] DaylightZones = new String[] {
        "Off",
        "On",
        "North America",
        "European Union & UK",
        "Russia",
        "Australia",
        "Australia - Tasmania",
        "New Zealand"
    };
    
	/**
	 * Finds the DST zone for a country
	 * @param country The ISO 3166 country name/code (2 and 3 digits)
	 * @param region in case of big countries like USA
	 * @return The DST zone corresponding the country
	 */
	public static int getDaylightZone( String country, String region ) {
	    int zone = 0;
		if( country != null && !country.equals("") ) {
		    // Built anew on each call. Keys are upper-case names and codes, and put replaces an
		    // earlier value, so a key listed twice keeps its last value.
		    HashMap<String,Integer> zoneMap = new HashMap<String,Integer>();
	    	zoneMap.put("UNITED STATES", 2);
	    	zoneMap.put("USA", 2);
	    	zoneMap.put("US", 2);
	    	zoneMap.put("UNITED KINGDOM", 3);
	    	zoneMap.put("UK", 3);
	    	zoneMap.put("GB", 3);
	    	zoneMap.put("CANADA", 2);
	    	zoneMap.put("CA", 2);
	    	zoneMap.put("SPAIN", 3);
	    	zoneMap.put("ES", 3);
	    	zoneMap.put("BAHAMAS", 2);
	    	zoneMap.put("BS", 2);
	    	zoneMap.put("BERMUDA", 2);
	    	zoneMap.put("BS", 2);
	    	zoneMap.put("HAITI", 2);
	    	zoneMap.put("HT", 2);
	    	zoneMap.put("SAINT PIERRE", 2);
	    	zoneMap.put("PM", 2);
	    	zoneMap.put("TURKS AND CAICOS ISLANDS", 2);
	    	zoneMap.put("TC", 2);
	    	zoneMap.put("ALBANIA", 3);
	    	zoneMap.put("AL", 3);
	    	zoneMap.put("ANDORRA", 3);
	    	zoneMap.put("AD", 3);
	    	zoneMap.put("AUSTRIA", 3);
	    	zoneMap.put("AT", 3);
	    	zoneMap.put("AZERBAIJAN", 3);
	    	zoneMap.put("AZ", 3);
	    	zoneMap.put("BELGIUM", 3);
	    	zoneMap.put("BE", 3);
	    	zoneMap.put("BERMUDA", 2);
	    	zoneMap.put("BM", 2);
	    	zoneMap.put("BOSNIA", 3);
	    	zoneMap.put("BA", 3);
	    	zoneMap.put("BULGARIA", 3);
	    	zoneMap.put("BG", 3);
	    	zoneMap.put("CROATIA", 3);
	    	zoneMap.put("HR", 3);
	    	zoneMap.put("CZECH REPUBLIC", 3);
	    	zoneMap.put("CZ", 3);
	    	zoneMap.put("CYPRUS", 3);
	    	zoneMap.put("CY", 3);
	    	zoneMap.put("DENMARK", 3);
	    	zoneMap.put("DK", 3);
	    	zoneMap.put("ESTONIA", 3);
	    	zoneMap.put("EE", 3);
	    	zoneMap.put("FRANCE", 3);
	    	zoneMap.put("FR", 3);
	    	zoneMap.put("FINLAND", 3);
	    	zoneMap.put("FI", 3);
	    	zoneMap.put("GERMANY", 3);
	    	zoneMap.put("DE", 3);
	    	zoneMap.put("GREECE", 3);
	    	zoneMap.put("GR", 3);
	    	zoneMap.put("HUNGARY", 3);
	    	zoneMap.put("HU", 3);
	    	zoneMap.put("IRELAND", 3);
	    	zoneMap.put("IE", 3);
	    	zoneMap.put("ISLE OF MAN", 3);
	    	zoneMap.put("IM", 3);
	    	zoneMap.put("ITALY", 3);
	    	zoneMap.put("IT", 3);
	    	zoneMap.put("LIECHTENSTEIN", 3);
	    	zoneMap.put("LI", 3);
	    	zoneMap.put("LUXEMBOURG", 3);
	    	zoneMap.put("LU", 3);
	    	zoneMap.put("LITHUANIA", 3);
	    	zoneMap.put("LT", 3);
	    	zoneMap.put("MACEDONIA", 3);
	    	zoneMap.put("MK", 3);
	    	zoneMap.put("MALTA", 3);
	    	zoneMap.put("MT", 3);
	    	zoneMap.put("MONACO", 3);
	    	zoneMap.put("MC", 3);
	    	zoneMap.put("MONTENEGRO", 3);
	    	zoneMap.put("ME", 3);
	    	zoneMap.put("NORWAY", 3);
	    	zoneMap.put("NO", 3);
	    	zoneMap.put("POLAND", 3);
	    	zoneMap.put("PL", 3);
	    	zoneMap.put("PORTUGAL", 3);
	    	zoneMap.put("PT", 3);
	    	zoneMap.put("ROMANIA", 3);
	    	zoneMap.put("RO", 3);
	    	zoneMap.put("SAN MARINO", 3);
	    	zoneMap.put("SM", 3);
	    	zoneMap.put("SERBIA", 3);
	    	zoneMap.put("RS", 3);
	    	zoneMap.put("SLOVAKIA", 3);
	    	zoneMap.put("SK", 3);
	    	zoneMap.put("SLOVENIA", 3);
	    	zoneMap.put("SI", 3);
	    	zoneMap.put("SWEDEN", 3);
	    	zoneMap.put("SE", 3);
	    	zoneMap.put("SWITZERLAND", 3);
	    	zoneMap.put("CH", 3);
	    	zoneMap.put("TURKEY", 3);
	    	zoneMap.put("TR", 3);
	    	zoneMap.put("UKRAINE", 3);
	    	zoneMap.put("UA", 3);
	    	zoneMap.put("AUSTRALIA", 5);
	    	zoneMap.put("AU", 5);
	    	zoneMap.put("NEW ZEALAND", 7);
	    	zoneMap.put("NZ", 7);
	    	
	    	// Upper-casing makes the match case-insensitive. An unknown country gives zone 0, as a
	    	// null or empty one does.
	    	Integer value = zoneMap.get(country.toUpperCase());
	    	
	    	zone = value == null ? 0 : value;
	    	
			// Only a zone-2 country with region "AZ" or "Arizona", in any case, has DST turned
			// off.
			if( region != null && zone == 2 ) {
				if( "AZ".equalsIgnoreCase(region) || "Arizona".equalsIgnoreCase(region) ) {
					zone = 0;
				}
			}
		}
		return zone;
    }
    
    /**
     * Get the first specified day of month
     * 
     * @param wk first, second, third, or fourth (leap year Feb)
     * @param day sunday, monday, etc.
     * @param month month number (0-11)
     * @return day of month
     */
   private int getFirstDayOfMonth(int wk , int day, int month) {
      // wk is zero-based (0 = first) and day uses Calendar.DAY_OF_WEEK numbering (Sunday = 1).
      // Example: if March 1 is a Wednesday (4), the first Sunday is 7-4+1 = 4 days later on the
      // 5th, and wk 1 gives the 12th.
      Calendar cal = Calendar.getInstance();
      cal.set(Calendar.YEAR, m_year);
      cal.set(Calendar.MONTH, month);
      cal.set(Calendar.DAY_OF_MONTH, 1);
      int dow = cal.get(Calendar.DAY_OF_WEEK);
      if (dow <= day) dow = day-dow;
      else dow = 7-dow+day;
      return ((wk*7)+dow)+1;
    }

    /**
     * Get the first specified day of year
     * 
     * @param wk first, second, third, or fourth (leap year Feb)
     * @param day sunday, monday, etc.
     * @param month month number (0-11)
     * @return day of year
     */
    private int getFirstDayOfYear(int wk , int day, int month) {
      // Adds the lengths of the months before the given one. Example: a second Sunday of March on
      // the 12th gives 31+28+12 = 71, or 72 in a leap year.
      int doy = getFirstDayOfMonth(wk, day, month);
      for (int i=0; i < month; i++)
        doy += MonthDays[i];
      if (month > 1 && m_leap)
        doy++;
      return doy;
    }
    
    public static DaylightCalculator getInstance() {
		if( m_instance == null ) {
			m_instance = new DaylightCalculator();
		}
		return m_instance;
	}

    /**
     * Get the last specified day of month
     * 
     * @param day sunday, monday, etc.
     * @param month month number (0-11)
     * @return day of month
     */
  private int getLastDayOfMonth(int day, int month) {
    Calendar cal = Calendar.getInstance();
    cal.set(Calendar.YEAR, m_year);
    cal.set(Calendar.MONTH, month);
    // Steps back from the month's last day to the wanted weekday. Example: October 31 on a
    // Thursday (5) gives 31-(5-1) = 27 for Sunday.
    cal.set(Calendar.DAY_OF_MONTH, MonthDays[month]);
    int dow = cal.get(Calendar.DAY_OF_WEEK);
    if (dow < day) dow += 7;
    return MonthDays[month] - Math.abs(dow-day);
  }

  /**
   * Get the last specified day of year
   * 
   * @param day sunday, monday, etc.
   * @param month month number (0-11)
   * @return day of year
   */
  private int getLastDayOfYear(int day, int month) {
    int doy = getLastDayOfMonth(day, month);
    for (int i=0; i < month; i++)
      doy += MonthDays[i];
    if (month > 1 && m_leap)
      doy++;
    return doy;
  }

	/**
     * Standard DST (daylight saving time) rule:
     * <ul>
     * <li>North America - Mar:Sun(2) to Nov:Sun(1)</li>
     * <li>Europe & UK - Mar:Sun(-1) to Oct:Sun(-1)</li>
     * <li>Russia - Mar:Sun(-1) to Oct:Sun(-1), none from 2012</li>
     * <li>Australia - Oct:Sun(1) to Apr:Sun(1)</li>
     * <li>Australia Tasmania - Oct:Sun(1) to Apr:Sun(1)</li>
     * <li>New Zealand - Sep:Sun(-1) to Apr:Sun(1)</li>
     * </ul>
     * 
	 * @param year The year whose DST we need to compute (e.g. 2012)
	 */
	protected void computeDST(int year) {
		// m_year and m_leap must be set first, because the day helpers read both.
		m_year = year;
        m_leap = Calculator.isLeapYear(m_year);
        // When begin exceeds end, the DST period wraps across the new year, as in the southern
        // rules; inDaylightTime relies on that ordering.
        switch(m_zone) {
          case 2:
            //
            // North America - Mar:Sun(2) to Nov:Sun(1)
            //
            if( m_year >= 2007 ) {
	            m_dstBegin = getFirstDayOfYear(1, 1, 2); // Second Sunday in March
	            m_dstEnd = getFirstDayOfYear(0, 1, 10); // First Sunday in November
            }
            else {
	            m_dstBegin = getFirstDayOfYear(0, 1, 3); // First Sunday in April
	            m_dstEnd = getLastDayOfYear(1, 9);    // Last Sunday in October
            }
            break;
          case 3:
            //
            // European Union - Mar:Sun(-1) to Oct:Sun(-1)
            //
            m_dstBegin = getLastDayOfYear(1, 2);  // Last Sunday in March
            m_dstEnd = getLastDayOfYear(1, 9);    // Last Sunday in October
            break;
          case 4:
            //
            // Russia - Mar:Sun(-1) to Oct:Sun(-1), none from 2012
            //
            if ( m_year < 2012 ) {
              m_dstBegin = getLastDayOfYear(1, 2);  // Last Sunday in March
              m_dstEnd = getLastDayOfYear(1, 9);    // Last Sunday in October
            }
            else {
              // No seasonal change since 2011: an empty range, so no day is DST.
              m_dstBegin = 0;
              m_dstEnd = 0;
            }
            break;
          case 5:
            //
            // Australia - Oct:Sun(1) to Apr:Sun(1)
            //
            // changed in 2008
            if( m_year < 2008 ) {
                m_dstBegin = getLastDayOfYear(1, 9);  // Last Sunday in October
                m_dstEnd = getLastDayOfYear(1, 2);    // Last Sunday in March
            }
            else {
	            m_dstBegin = getFirstDayOfYear(0, 1, 9);  // First Sunday in October
	            m_dstEnd = getFirstDayOfYear(0, 1, 3);  // First Sunday in April
            }
            break;
          case 6:
            //
            // Australia Tasmania - Oct:Sun(1) to Apr:Sun(1)
            //
            // changed in 2008
            if( m_year < 2008 ) {
                m_dstBegin = getFirstDayOfYear(0, 1, 9);  // First Sunday in October
                m_dstEnd = getLastDayOfYear(1, 2);    // Last Sunday in March
            }
            else {
	            m_dstBegin = getFirstDayOfYear(0, 1, 9);  // First Sunday in October
	            m_dstEnd = getFirstDayOfYear(0, 1, 3);  // First Sunday in April
            }
            break;
          case 7:
            //
            // New Zealand - Last Sunday in September to first Sunday in April
            //
            // changed in 2007
            if( m_year < 2007 ) {
                m_dstBegin = getFirstDayOfYear(0, 1, 9);  // First Sunday in October
                m_dstEnd = getFirstDayOfYear(2, 1, 2);  // Third Sunday in March
            }
            else {
	            m_dstBegin = getLastDayOfYear(1, 8);  // Last Sunday in September
	            m_dstEnd = getFirstDayOfYear(0, 1, 3);  // First Sunday in April
            }
            break;
          default:
            // A range spanning the whole year. Zones 0 and 1 are answered in inDaylightTime before
            // computeDST is reached.
            m_dstBegin = 0;
            m_dstEnd = 365;
            break;
        }
	}

    public String[] getDaylightZones() {
		return DaylightZones;
	}

    @Override
    public boolean inDaylightTime(Date date) {
      // Zone 1 reports DST for every date and zone 0 for none, without looking at the date.
      boolean isDST = true;
      if (m_zone == 0 || m_zone == 1) {
        if (m_zone == 1)
          isDST = true;
        else
          isDST = false;
      }
      else {
        // Fields are read in the default time zone m_cal was created with.
        m_cal.setTime(date);
        int y = m_cal.get(Calendar.YEAR);
        // Boundaries are cached per year and zone. A new year or a zone change triggers
        // recomputation.
        if (m_dirty || y != m_year)
          computeDST(y);
        int m = m_cal.get(Calendar.MONTH);
        int doy = 0;
        // Same day-of-year counting as the boundaries, so the two compare directly.
        for (int i=0; i < m; i++)
          doy += MonthDays[i];
        int dom = m_cal.get(Calendar.DAY_OF_MONTH);
        doy += dom;
        if (m > 1 && m_leap) doy++;
        // The switch hour is ignored: the begin day counts fully as DST and the end day not at
        // all. Example: begin 71 and end 308 give DST on days 71 to 307.
        if (m_dstBegin <= m_dstEnd) {
          if (doy < m_dstBegin || doy >= m_dstEnd)
            isDST = false;
        }
        else if (doy < m_dstBegin && doy >= m_dstEnd)   // southern hemisphere: DST spans the new year
          isDST = false;
      }
      return isDST;
    }

    @Override
    public void setDaylightZone(int zone) {
		// Setting the same zone again keeps the cached boundaries.
		if( m_zone != zone ) {
			m_zone = zone;
			m_dirty = true;
		}
	}
}
