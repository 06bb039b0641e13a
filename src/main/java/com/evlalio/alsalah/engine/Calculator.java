/*
 * Computes one day's prayer timings, the Qibla bearing and the Hijri date for a location, time
 * zone and date held in a shared CalcParam and Calendar. The static getInstance loads a concrete
 * subclass by name, which supplies the inverse trigonometry and the day of year. Setters store the
 * inputs and reset the cached CalcTime. initDateConstants must run before any timing is computed,
 * because noontime and tempus read the per-year solar constants it sets. compute (or the first
 * getter after a reset) fills and caches a CalcTime, which every getter then reads.
 */
package com.evlalio.alsalah.engine;

import java.util.Calendar;
import java.util.Date;

public abstract strictfp class Calculator implements SalahDay, SalahExtras
{
	/**
	 * Milliseconds in a day; times inside CalcTime are milliseconds since local midnight.
	 */
	public static final int 	DAY_MILLIS                    = 86400000;
	public static final int 	DHOHA_MILLIS                  = 900000;
	public static final int 	ZAWAAL_MILLIS                 = 300000;

	/** Default KAABA Latitude. */
	public static final double 	DEFAULT_LATITUDE              = 21.422511;
	/** Default KAABA Longitude. */
	public static final double 	DEFAULT_LONGITUDE             = 39.826186;
	
	protected static final char[]Direction                    = new char[] {'E', 'W', 'N', 'S'};
	/**
	 * Converts an hour angle in radians to hours, since 2π radians make 24 hours.
	 */
	private static final double HPR                           = 12d/Math.PI; // Hours per radian..
	protected final Calendar 	cal                           = Calendar.getInstance();
	
	private final HijriCalendar hijri                         = HijriCalendar.getInstance();
	private CalcParam           param                         = new CalcParam();
	private CalcTime            current;
	/**
	 * Solar constants for the current year, set by initYearConstants, except coaltn, which
	 * noontime sets for the current day.
	 */
	private double				coaltn, cosobl, sinobl, anom0, dmanom, perigee, c1, c2, delsid, sidtm0;
	
	/**
	 * Shadow factor for Asr: 2 for the Hanafi reckoning, 1 for the others, as set in setImam.
	 */
	protected int				asrShadow                     = 2;
	private DaylightCalculator	dstCalc;
	private boolean				leapYear;
	private int					imam;
	private int					year;

	// Makkah coordinates in radians.
	private static final double	MAKKAH_LON                    = 0.695098074;
	private static final double	MAKKAH_LAT                    = 0.373893351;


	public static final float 	DEFAULT_GMT 				  = 3.0f;
	
	public static final int     IMAM_ABU_HANIFA               = 1;
	public static final int     IMAM_MALIK                    = 2;
	public static final int     IMAM_SHAFAI                   = 3;
	public static final int     IMAM_AHMED_BIN_HUNBAL         = 4;

    protected static final int		TWILIGHT_ANGLE  		  = 18;
    protected static final float 	TWILIGHT_AHMAR  		  = 15.5f;
			
    
    static final String CALCULATOR_ME                 = "com.evlalio.alsalah.engine.SalahCalculatorME";
    static final String CALCULATOR                    = "com.evlalio.alsalah.engine.SalahCalculator";

	protected Calculator()
	{
	}
	
    /**
     * Tries SalahCalculator first and falls back to SalahCalculatorME only when the first class is
     * not found. Any other failure leaves null, which becomes a RuntimeException.
     */
    public static Calculator getInstance()
    {
    	Calculator  calculator;
    	try
    	{
    		calculator = (Calculator)Class.forName(CALCULATOR).newInstance();
    	} 
    	catch(IllegalAccessException e) {calculator = null;e.printStackTrace();}
    	catch (InstantiationException e) {calculator = null;e.printStackTrace();}
    	catch (ClassNotFoundException e)
    	{
    		try
    		{
				calculator = (Calculator)Class.forName(CALCULATOR_ME).newInstance();
			}
    		catch(Exception ex) {calculator = null;ex.printStackTrace();}
		}
    	if(calculator == null) throw new RuntimeException("Fatal Error! Unable to initialize Calculator instance.");
		return calculator;
    }

    /**
     * This overload calls initDateConstants directly, while the Date overload reaches it through
     * setDate. The other overloads leave the year constants at zero until a date is set.
     */
    public static Calculator getInstance(double lat, double lon, float gmt)
    {
    	Calculator calc = getInstance();
    	calc.setLatitude(lat);calc.setLongitude(lon);calc.setTimeZone(gmt);
    	calc.initDateConstants();
    	return calc;
    }
    
	public static Calculator getInstance(double lat, double lon, float gmt, Date date)
    {
    	Calculator calc = getInstance();
    	calc.setLatitude(lat);calc.setLongitude(lon);calc.setTimeZone(gmt);
    	calc.setDate(date);
    	return calc;
    }
	
	public static Calculator getInstance(Date date)
    {
    	Calculator calc = getInstance();
    	calc.setDate(date);
    	return calc;
    }
	
	public static Calculator getInstance(DaylightCalculator daylightCalc)
    {
    	Calculator calc = getInstance();
    	calc.setDaylightCalculator(daylightCalc);
    	return calc;
    }

	/**
	 * noontime must run before asha is built, because it sets coaltn for this day. Each tempus
	 * result of 24 or more means the sun never reaches that angle, and it becomes -1.
	 */
	private CalcTime computeTiming()
	{
		Date date        = cal.getTime();
		int  jday        = getDayOfYear();
		// Day 1 borrows day 365 so that the previous evening's Maghrib is still available for
		// Tahajjud.
		int  yday        = jday != 1 ? jday-1 : 365;
		double noon      = noontime(jday);
		// A DaylightCalculator that reports daylight time shifts every timing by one hour.
		int  tz          = inDaylightTime(date) ? 1 : 0;
		double fajrang   = 108d;
		
		double taha      = toRadians(90.83);
		// The Asr angle is the arctangent of the shadow factor plus the tangent of the noon zenith
		// distance. With factor 1 and coaltn 0, the angle is atan(1), which is 45°.
		double asha		 = asrShadow + Math.tan(coaltn);
		asha             = atan(asha);
		double shafaq    = toRadians(105.5d);
		fajrang          = toRadians(fajrang);

		int noontime_    = toMillis(noon + tz);
		double yMaghrib  = tempus(yday, taha, 18d);	// previous day's sunset
		// Yesterday's sunset becomes -1 when it is missing, which also suppresses Tahajjud below.
		int ymaghrib     = yMaghrib < 24 ? toMillis(yMaghrib + tz) : -1;

		double fajr      = tempus(jday, fajrang, 4d);
		double shurooq   = tempus(jday, taha, 6d);
		double asr       = tempus(jday, asha, 15d);
		double sunset    = tempus(jday, taha, 18d);
		double ahmar     = tempus(jday, shafaq, 20d);
		double isha      = tempus(jday, fajrang, 20d);
		
		CalcTime time = new CalcTime(date.getTime());
		
		time.angle    = qibla();
		time.qibla    = formatQibla(time.angle);
		time.fajr     = fajr  < 24 ? toMillis(fajr + tz) : -1;
		time.shurooq  = shurooq < 24 ? toMillis(shurooq + tz) : -1;
		// Dhoha is 15 minutes after Shurooq. Zawaal and Zuhr sit 5 minutes before and after solar
		// noon.
		time.dhoha    = time.shurooq < 0 ? -1 : time.shurooq + DHOHA_MILLIS;
		time.zawaal   = noontime_-ZAWAAL_MILLIS;
		time.zuhr     = noontime_+ZAWAAL_MILLIS;
		time.asr      = asr    < 24 ? toMillis(asr + tz + .008333334d) : -1;	// Add 30 seconds
		time.maghrib  = sunset < 24 ? toMillis(sunset + tz + .016666667d) : -1;	// Add 60 seconds
		time.ahmar    = ahmar  < 24 ? toMillis(ahmar + tz) : -1;
		time.isha     = isha    < 24 ? toMillis(isha + tz) : -1;
		// Tahajjud starts one third of the night before Fajr, the night running from yesterday's
		// Maghrib to today's Fajr. With Maghrib 18:00 and Fajr 05:00, the night is 11 h, a third
		// is 3 h 40 min, and Tahajjud is 01:20. Without either end there is no Tahajjud time.
		time.tahajjud = time.fajr < 0 || ymaghrib < 0 ? -1 : time.fajr - (time.fajr + DAY_MILLIS - ymaghrib)/3;
		return time;
	}

	private static double dms2deg(int degrees, int minutes, double seconds)
	{
	    return (double)degrees + ((double)minutes/60d) + (seconds/3600d);
	}
	
	/**
	 * Rounds to the nearest minute and carries a full 60 into the degrees. For example, 12.9999
	 * gives m = 60, which becomes "13 0 N".
	 */
	private static String formatDegrees(double degrees, char c)
	{
	    double abs = Math.abs(degrees);
	    int d = (int)abs;
	    int m = (int)((abs-(int)abs)*60d + .5d);
		if(m>=60) {d++;m=0;}
		String s = d + " " + m + " " + c;
		return s;
	}

	public static String formatLatitude(double latitude)
	{
	    return formatDegrees(latitude, latitude < 0 ? 'S' : 'N');
	}

	public static String formatLongitude(double longitude)
	{
	    return formatDegrees(longitude, longitude < 0 ? 'W' : 'E');
	}

	/**
	 * Negative angles are shown as west and others as east. For example, -45.5° gives "45° 30' W".
	 */
	public static String formatQibla(double rads)
	{
	    double degs = toDegrees(rads);
	    char dir = degs < 0 ? Direction[1] : Direction[0];
	    double deg = Math.abs(degs);
	    int    d = (int)deg;
	    int    m = (int)((deg-(int)deg)*60d + .5d);
		if(m>=60) {d++;m=0;}
		String s = d + "\u00b0 " + m + "' " + dir;
		return s;
	}

	/**
	 * Uses the cached CalcTime and computes it only after a setter has cleared it.
	 */
	private CalcTime getCurrent()
	{
		if(current == null) current = (CalcTime)compute();
		return current;
	}

	/**
	 * Returns in whole minutes how much the event at this zenith moves from beginday to endday,
	 * with 0 if either day has no such event. For example, begin 5:30 and end 5:28.8 give 28 + 0 -
	 * 30 = -2.
	 */
	private int getTimeDiff(int beginday, int endday, double zenith, int hour)
	{
		double begin = tempus(beginday, zenith, (double)hour);
	    if(begin >= 24d) return 0;

		int t        = (int)begin;
		int b        = (int)((begin-t)*60d); 
		double end   = tempus(endday, zenith, (double)hour);
	    if(end >= 24d) return 0;
		
		int u        = (int)end;
		int e        = (int)((end-u)*60d);
		
		return e + (u - t) * 60 - b;
	}
	
	private static double hms2h(int hours, int minutes, double seconds)
	{
	    return (double)hours + ((double)minutes/60d) + (seconds/3600d);
	}
		
	private void initDaylightSavings()
	{
	}

	/**
	 * julian is in centuries from 1900 to the start of the year. For 2000 it is (100·365 + 24 -
	 * 0.5)/36525, or about 0.99996. All angles are reduced with modulas before being converted to
	 * radians.
	 */
	private void initYearConstants()
	{
		int year      = getYear();
		double days   = (year - 1900)*365L + ((year-1901)/4) - 0.5d;
		double julian = days / 36525d;
		double oblqec = dms2deg(23, 27, 8.26) - (dms2deg(0, 0, 46.845) * julian);
	    double obliqr = toRadians(oblqec);
	    cosobl        = Math.cos(obliqr);
	    sinobl        = Math.sin(obliqr);
	    
	    double eccent = 0.01675104 - (4.18e-5*julian) - (1.26e-7*julian*julian);
	    perigee       = dms2deg(281, 13, 15) + (dms2deg(1, 43, 9.03)*julian) + (dms2deg(0, 0, 1.63)*julian*julian);
	    double lmst0  = dms2deg(358, 28, 33) - (dms2deg(0, 0, 0.54)*julian*julian) + (modulas(dms2deg(35999, 2, 59.1)*julian,360d));
	    lmst0         = modulas(lmst0, 360d);
	    perigee       = modulas(perigee, 360d);
	    perigee       = toRadians(perigee);		
	    anom0         = toRadians(lmst0);
	    double admy   = dms2deg(35999, 2, 59.1);
	    dmanom        = toRadians(admy / 36525d);
	    delsid        = hms2h(2400, 3, 4.542) / 36525d;
	    sidtm0        = hms2h(6, 38, 45.836);
	    sidtm0       += modulas(julian*hms2h(2400, 3, 4.542), 24d);
	    sidtm0        = modulas(sidtm0, 24d);
	    c1            = (2d - eccent*eccent/4d)*eccent;
	    c2            = 5d*eccent*eccent/4d;
	}

	public static boolean isLeapYear(int year)
	{
		// && binds tighter than ||, so 1900 is not a leap year while 2000 and 2024 are.
		return (0 == (year % 4)) && (0 != (year % 100)) || (0 == (year % 400)); 
	}

	public static boolean isValidGMT(float gmt)
	{
		return gmt >= -12f && gmt <= 12f;
	}
	
	public static boolean isValidLatitude(double latitude)
	{
		return latitude >= -90d && latitude <= 90d;
	}

	/**
	 * Returns false instead of throwing when the minutes token is not an integer.
	 */
	public static boolean isValidLatitude(String latitude)
	{
		boolean valid = false;
		try {valid=isValidLatitude(parseLatitude(latitude));}catch(Exception e){}
		return valid;
	}

	public static boolean isValidLongitude(double longitude)
	{
		return longitude >= -180d && longitude <= 180d;
	}

	public static boolean isValidLongitude(String longitude)
	{
		boolean valid = false;
		try {valid=isValidLongitude(parseLongitude(longitude));}catch(Exception e){}
		return valid;
	}

	/**
	 * Uses floor, so the result lies in [0, mod) even for negative values. For example, -30 mod
	 * 360 gives 330.
	 */
	private static double modulas(double value, double mod)
	{
	    return value - Math.floor(value/mod) * mod;
	}


	/**
	 * Returns the local clock hour of solar transit for the day, using the same sun position steps
	 * as tempus. It also stores coaltn, the absolute difference between latitude and declination,
	 * which computeTiming reads for Asr.
	 */
	private double noontime(int jday)
	{
	    double lonHours  = -param.lon * HPR;
	    double tsouth    = (12d + lonHours)/24d + jday;
	    double capm      = anom0 + dmanom*tsouth;
	    double lambda    = perigee + capm + c1*Math.sin(capm) + c2*Math.sin(capm*2d);
	    double sinLam    = Math.sin(lambda);
	    double rascen    = atan2(cosobl*sinLam, Math.cos(lambda));
		rascen           = rascen * HPR;
	    rascen           = (rascen < 0d) ? rascen + 24d : rascen;
		double declin    = sinLam*sinobl;
		declin           = asin(declin);

		double ttime     = rascen - (delsid*tsouth) - sidtm0 + lonHours + param.gmt;
		// The result is wrapped once in each direction to keep it within 0..24 hours.
		ttime            = (ttime < 0d) ? (ttime + 24) : ttime;
		ttime            = (ttime > 24d) ? (ttime - 24) : ttime;
		coaltn           = Math.abs(param.lat - declin);
		return ttime;
	}

	/**
	 * Accepts a direction letter before or after the number, a comma as the decimal mark, and a
	 * last space-separated token as minutes. For example, "N 21 25" gives dir 'N' and the text "21
	 * 25", which becomes "21.41" and returns 21.41. An empty or unparsable number returns
	 * DEFAULT_LATITUDE, but a non-integer minutes token throws NumberFormatException.
	 */
	public static double parseLatitude(String strLat)
	{
		double lat     = DEFAULT_LATITUDE;
		char dir       = ' ';
		strLat        = strLat != null ? strLat.trim().toUpperCase() : "";
		if(strLat.length() != 0)
		{
			strLat      = strLat.replace(',', '.');
			int n       = 0;
			if(strLat.charAt(0) == 'N' || strLat.charAt(0) == 'S')
			{
				dir = strLat.charAt(0);
				// Skips repeated direction letters at the start, so "NN21" parses like "N21".
				for(n = 1; n < strLat.length() && (strLat.charAt(n)=='N' || strLat.charAt(n)=='S'); n++);
			}
			int e       = n;
			for(; e < strLat.length() && strLat.charAt(e) != 'N' && strLat.charAt(e) != 'S'; e++);
			// A trailing letter such as "21.4S" sets the direction only when no leading one was
			// given.
			if(dir == ' ' && e < strLat.length()) dir = strLat.charAt(e);
			strLat      = strLat.substring(n, e).trim();
			if((e = strLat.indexOf(' ')) > 0)
			{
				String str = strLat.substring(strLat.lastIndexOf(' ')+1);
				int b = Integer.parseInt(str);
				// Minutes times 1.66667 give hundredths of a degree, in two digits: 25 minutes
				// become 41, and 3 minutes 05.
				strLat = strLat.substring(0, e) + "." + String.format("%02d", (int)(b*1.66667));
			}
			try {lat = dir == 'S' ? -Double.parseDouble(strLat) : Double.parseDouble(strLat);}
			catch (NumberFormatException e1){}
		}
		return lat;
	}

	/**
	 * Works like parseLatitude with E and W in place of N and S, returning DEFAULT_LONGITUDE when
	 * the number cannot be parsed.
	 */
	public static double parseLongitude(String strLong)
	{
		double lon      = DEFAULT_LONGITUDE;
		char dir       = ' ';
		strLong        = strLong != null ? strLong.trim().toUpperCase() : "";
		if(strLong.length() != 0)
		{
			strLong     = strLong.replace(',', '.');
			int n       = 0;
			if(strLong.charAt(0) == 'E' || strLong.charAt(0) == 'W')
			{
				dir = strLong.charAt(0);
				for(n = 1; n < strLong.length() && (strLong.charAt(n)=='E' || strLong.charAt(n)=='W'); n++);
			}
			int e       = n;
			for(; e < strLong.length() && strLong.charAt(e) != 'E' && strLong.charAt(e) != 'W'; e++);
			if(dir == ' ' && e < strLong.length()) dir = strLong.charAt(e);
			strLong      = strLong.substring(n, e).trim();
			if((e = strLong.indexOf(' ')) > 0)
			{
				String str = strLong.substring(strLong.lastIndexOf(' ')+1);
				int b = Integer.parseInt(str);
				strLong = strLong.substring(0, e) + "." + String.format("%02d", (int)(b*1.66667));
			}
			try {lon = dir == 'W' ? -Double.parseDouble(strLong) : Double.parseDouble(strLong);}
			catch (NumberFormatException e1){}
		}
		return lon;
	}

	private double qibla()
	{
		return computeQibla(param.latitude, param.longitude);
	}
	
	/**
	 * Solves the standard hour-angle equation cos HA = (cos angle - sin lat·sin dec)/(cos lat·cos
	 * dec) for the zenith angle, with ttype as the approximate hour of the event. When ttype is
	 * under 12, the event is placed before transit by taking 24 - HA.
	 */
	private double tempus(int jday, double angle, double ttype)
	{
	    double lonHours = -param.lon * HPR;
	    double tsouth   = (ttype + lonHours)/24d + jday;
	    double capm     = anom0 + dmanom*tsouth;
	    double lambda   = perigee + capm + c1*Math.sin(capm) + c2*Math.sin(capm*2d);
	    double sinLam   = Math.sin(lambda);
	    double rascen   = atan2(cosobl*sinLam, Math.cos(lambda));
		rascen          = rascen * HPR;
	    rascen          = (rascen < 0d) ? rascen + 24d : rascen;
		double declin   = sinLam*sinobl;
		double cosDe    = Math.sqrt(1d-(declin*declin));
		double cosHA    = (Math.cos(angle) - Math.sin(param.lat)*declin)/(Math.cos(param.lat)*cosDe);
		double ttime;
		
		// When |cos HA| exceeds 1, the sun never reaches the angle that day, and the large return
		// value is caught by the callers' "< 24" tests.
		if(Math.abs(cosHA) > 1d) return 10000000d;
		ttime           = HPR * acos(cosHA);
		ttime           = rascen + (ttype < 12d ? 24d - ttime : ttime) - (delsid*tsouth) - sidtm0 + lonHours + param.gmt;
		ttime           = (ttime < 0d) ? (ttime + 24d) : ttime;
		ttime           = (ttime > 24d) ? (ttime - 24d) : ttime;

		return ttime;
	}

	public static double toDegrees(double radians)
	{
		return radians * 180d / Math.PI; 
	}
	
	/**
	 * Truncates toward zero. For example, 5.5 hours gives 19,800,000 ms.
	 */
	private static int toMillis(double hours)
	{
		return (int)(hours * 3600000L);
	}

	public static double toRadians(double degrees)
	{
		return degrees / 180d * Math.PI; 
	}
	
	/**
	 * trimDate keeps whole days since the epoch, and trimTime the milliseconds within the day.
	 */
	public static long trimDate(long time)
	{
		return time / DAY_MILLIS * DAY_MILLIS;
	}

	public static int trimTime(long time)
	{
		return (int)(time % DAY_MILLIS);
	}

	protected abstract double atan(double d);
	
	protected abstract double atan2(double d1, double d2);

	protected abstract double asin(double radians);

	protected abstract double acos(double radians);

	public void adjustHijri(int diff)
	{
		hijri.adjustDays(diff);
	}
	
	public final SalahDay compute()
	{
		return compute(param);
	}

	/**
	 * Computes the timings for the given parameters. If the parameters differ
	 * from the current ones, a copy of them becomes the current parameters and
	 * the location, time zone and date constants are reinitialized.
	 * @param param the parameter needed for the calculation, or null to use the current ones.
	 * @return the calculated times and information.  
	 */
	public final SalahDay compute(CalcParam param)
	{
		// Parameters are compared by identity, so any other CalcParam object, even an equal one,
		// is copied and triggers reinitialization.
		if(param == null) param = this.param;
    	if(param != this.param)
    	{
	    	this.param = new CalcParam(param);
	    	initLocation();
	    	initTimeZone();
	   		initDateConstants();
    	}
		current       = computeTiming();
		current.hijri = hijri.toHijri();
    	
		// Each extra is a next-day difference in minutes from getTimeDiff, not a clock time.
		if(this.param.extras)
		{
			current.nextFajr     = getNextFajrDiff();
			current.nextShurooq  = getNextShurooqDiff();
			current.nextMagrib   = getNextMaghribDiff();
			current.hasExtras    = true;
		}
		return current;
	}

	/**
	 * Returns the great-circle bearing to Makkah in radians from atan2, positive east of north,
	 * which formatQibla shows as E or W.
	 */
	public double computeQibla(double latitude, double longitude)
	{
	    double albertLongitude = MAKKAH_LON - toRadians(longitude);

	    double albertLatitude = toRadians(latitude); // Here also a conversion is needed from degrees to radians.
	    double x1             = Math.sin(albertLongitude);
	    double y1             = Math.cos(albertLatitude) * Math.tan(MAKKAH_LAT) - Math.sin(albertLatitude) * Math.cos(albertLongitude);

	    double qiblaDirection = atan2(x1, y1);
	    return qiblaDirection;
	}
	
	public int getAhmar()
	{
		return getCurrent().ahmar;
	}

	public int getAsr()
	{
		return getCurrent().asr;
	}
	
	public Date getDate()
	{
		return cal.getTime();
	}
	
	protected int getDay()
	{
		return cal.get(Calendar.DAY_OF_MONTH); // 1..31
	}
	
	protected abstract int getDayOfYear();
	
	public int getDhoha()
	{
		return getCurrent().dhoha;
	}
	
	public SalahExtras getExtras()
	{
		return this;
	}
	
	public int getFajr()
	{
		return getCurrent().fajr;
	}
	
	public String getHijri()
	{
		return hijri.toHijri();
	}
	
	public String getHijriShort()
	{
		return hijri.toHijriShort();
	}
	
	public int getImam()
	{
		return imam;
	}
	
	public int getIsha()
	{
		return getCurrent().isha;
	}
	
	public int getMaghrib()
	{
		return getCurrent().maghrib;
	}

	protected int getMonth()
	{
		return cal.get(Calendar.MONTH); // 0..11
	}
	
	/**
	 * Day 365 wraps to day 1 as the following day.
	 */
	public int getNextFajrDiff()
	{
        int jday = getDayOfYear();
        return getTimeDiff(jday, jday == 365 ? 1 : jday+1, toRadians(102d+6d), 4);
	}

	public int getNextMaghribDiff()
	{
        int jday = getDayOfYear();
        return getTimeDiff(jday, jday == 365 ? 1 : jday+1, toRadians(90.83), 18);
	}

	public int getNextShurooqDiff()
	{
        int jday = getDayOfYear();
        return getTimeDiff(jday, jday == 365 ? 1 : jday+1, toRadians(90.83), 6);
	}
	
	public double getQiblaAngle()
	{
		return getCurrent().angle;
	}
	
	public String getQiblaDirection()
	{
		return getCurrent().qibla;
	}

	public int getShurooq()
	{
		return getCurrent().shurooq;
	}

	public int getTahajjud()
	{
		return getCurrent().tahajjud;
	}
	
	public String getVersion()
	{
		return "2.7C";
	}
	
	protected int getYear()
	{
		return cal.get(Calendar.YEAR);
	}

	public int getZawaal()
	{
		return getCurrent().zawaal;
	}

	public int getZuhr()
	{
		return getCurrent().zuhr;
	}

	public boolean hasExtras()
	{
		return true;
	}

	/**
	 * Without a DaylightCalculator, daylight time is never applied.
	 */
	public boolean inDaylightTime(Date date)
	{
		return dstCalc != null && dstCalc.inDaylightTime(date);
	}
	
    /**
     * year starts at 0, so the first call always runs initYearConstants. Later calls recompute the
     * constants only when the calendar year changes.
     */
    protected void initDateConstants()
    {
    	initLeapYear();
    	initDaylightSavings();
    	
    	if(year != getYear())
    	{
    		year = getYear();
    		initYearConstants();
    	}
    	else year = getYear();
    }
	
    protected void initLeapYear()
    {
    	leapYear = isLeapYear(getYear());
    }
    
    protected void initLocation()
    {
    }
    
    protected void initTimeZone()
    {
    }
    
	public boolean isHanafi()
	{
		return imam == IMAM_ABU_HANIFA;
	}

	public boolean isLeapYear()
	{
		return leapYear;
	}
	
	public void setDate(int year, int month, int day)
	{
		current = null;
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month); // month is 0..11
		cal.set(Calendar.DAY_OF_MONTH, day);
		hijri.setTime(cal.getTime());
		
		initDateConstants();
	}
	
	public void setDate(Date date)
	{
		current = null;
		cal.setTime(date);
		hijri.setTime(date);
		
		initDateConstants();
	}
	
	public void setDaylightCalculator(DaylightCalculator dstCalc)
	{
		this.dstCalc = dstCalc;
	}

	public void setDaylightZone(int zone)
	{
		if(dstCalc != null) dstCalc.setDaylightZone(zone);
	}
	
	public void setGMT(float gmt)
	{
		current = null;
		param.gmt = gmt;
		initTimeZone();
	}
	
	/**
	 * Any value other than the four constants falls to the default case. For example, setImam(7)
	 * stores IMAM_ABU_HANIFA with a shadow factor of 2.
	 */
	public void setImam(int imam)
	{
		current = null;
		this.imam = imam;
		switch(imam)
		{
			case IMAM_MALIK:
			case IMAM_SHAFAI:
			case IMAM_AHMED_BIN_HUNBAL:
				asrShadow = 1;
				break;
			case IMAM_ABU_HANIFA:
			default :
				this.imam  = IMAM_ABU_HANIFA;
				asrShadow = 2;
				break;				
		}
	}

	
	public void setLanguage(String language)
	{
		hijri.setLanguage(language);
	}
	
	public void setLatitude(double lat)
	{
		current = null;
		param.latitude  = lat;
		param.lat       = toRadians(lat);
		initLocation();
	}
	
	public void setLatitude(String lat)
	{
		setLatitude(lat == null || lat.length() == 0 ? DEFAULT_LATITUDE : parseLatitude(lat));
	}
	
	public void setLongitude(double lon)
	{
		current = null;
		param.longitude  = lon;
		param.lon       = toRadians(lon);
		initLocation();
	}
	
	public void setLongitude(String lon)
	{
		setLongitude(lon == null || lon.length() == 0 ? DEFAULT_LONGITUDE : parseLongitude(lon));
	}
	
	public void setTimeZone(float gmt)
	{
		current = null;
		param.gmt = gmt;
		initTimeZone();
	}
	
	public void setTimeZone(String gmt)
	{
		// A null or blank string selects DEFAULT_GMT of 3.0. Other text goes to Float.parseFloat,
		// which throws NumberFormatException if it is not a number.
		setTimeZone((gmt = (gmt != null ? gmt.trim() : "")) == null || gmt.length() == 0 ? DEFAULT_GMT : Float.parseFloat(gmt));
	}
	
	public static interface DaylightCalculator
	{
	    public boolean inDaylightTime(Date date);
	    public void setDaylightZone(int zone);
	}
}
