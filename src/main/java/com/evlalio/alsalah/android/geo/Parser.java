package com.evlalio.alsalah.android.geo;

import android.location.Address;
import android.telephony.SmsMessage;

import com.evlalio.alsalah.android.Helper;
import com.evlalio.alsalah.model.Location;
import com.evlalio.util.DataParser;
import com.evlalio.util.ParseException;
import com.evlalio.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

public final class Parser implements DataParser<Location[], String> {
	/**
	 * A record must contain at least three ',' characters. find() lets them sit anywhere in the
	 * string.
	 */
	private static final String PATTERN = ".*?,.+?,.+?,.*?";
	
	public static final Pattern REC_PATTERN = Pattern.compile(PATTERN);
	public static final Pattern LOC_PATTERN = Pattern.compile("@AlSalah://.*?/@/]");
	
	public static boolean isValidRecord(String rec) {
		// Null and empty strings are invalid. Otherwise the pattern needs non-empty text between
		// the first and second and between the second and third comma, so "a,b,c," passes while
		// ",,," fails.
		return rec == null || rec.length() == 0 ? false : REC_PATTERN.matcher(rec).find();
	}

	
	/**
	 * Returns the encoded records between the start marker and the end marker.
	 */
	public static String parseBody(String msgBody) {
		if (msgBody == null || msgBody.length() == 0) return null;
		int start = msgBody.indexOf("@AlSalah://");
		if (start < 0) return null;
		start += "@AlSalah://".length();
		int end = msgBody.indexOf("/@/]");
		return msgBody.substring(start, end < 0 ? msgBody.length() : end);
	}

	public static Location[] parseLocations(String msgBody) {
		String data = parseBody(msgBody);
		
		Location[] locs;
		if (Utils.isEmpty(data)) {
			locs = Location.EMPTY;
		} else {
			List<Location> list = new ArrayList<Location>();
			// The delimiter regex escapes the pipe to split on the literal "/|/". Unlike
			// parseMessage, records are not checked with isValidRecord here.
			Scanner sc = new Scanner(data).useDelimiter("/\\|/");
			while (sc.hasNext()) {
				Location loc = Location.decode(sc.next());
				list.add(loc);
			}
			locs = list.toArray(new Location[list.size()]);
		}
		return locs;
	}

	public static int parseMessage(SmsMessage[] msgs, StringBuilder sb) {
		int count = 0;
		// Appends each valid record from every part, each followed by "/|/", into sb. Returns how
		// many parts had a start marker, even parts whose records were all invalid; two parts with
		// one valid record each give 2 and "r1/|/r2/|/".
		for (SmsMessage msg : msgs) {
			String data = parseBody(msg.getMessageBody());
			if (data == null) continue;
			Scanner sc = new Scanner(data).useDelimiter("/\\|/");
			while (sc.hasNext()) {
				String rec = sc.next();
				if (isValidRecord(rec))
					sb.append(rec).append("/|/");
			}
			count++;
		}
		return count;
	}
	
	public static String parseMessage(SmsMessage msg) {
		return parseMessage(msg.getMessageBody());
	}
	
	/**
	 * Returns the message part from the start marker up to and including the end marker.
	 */
	public static String parseMessage(String msgBody) {
		if (msgBody == null || msgBody.length() == 0) return null;
		int start = msgBody.indexOf("@AlSalah://");
		if (start < 0) return null;
		int end = msgBody.indexOf("/@/]");
		return msgBody.substring(start, end < 0 ? msgBody.length() : end + "/@/]".length());
	}
	
	private static String parseName(Address addr) {
		String loc = addr.getLocality();
		if (loc == null) loc = addr.getSubAdminArea();
		if (loc == null) loc = addr.getPostalCode();
		if (loc == null) loc = addr.getFeatureName();
		if (loc == null) 
			loc = Helper.toString(addr.getLatitude(), addr.getLongitude());
		return loc;
	}
	
	public static Location toLocation(Address addr) {
		Location loc = new Location();
		loc.setName(parseName(addr));
		loc.setLatitude(addr.getLatitude());
		loc.setLongitude(addr.getLongitude());
		return loc;
	}	
	
	public static Location toLocation(android.location.Location loc) {
		Location rz = new Location();
		rz.setLatitude(loc.getLatitude());
		rz.setLongitude(loc.getLongitude());
		return rz;
	}	

	
	/**
	 * The separator is written only between records, and with no records the output is just the
	 * two markers.
	 */
	public static String toMessage(Location...locs) {
		StringBuilder sb = new StringBuilder("@AlSalah://");
		if (locs != null) {
			String pad = "";
			for (Location loc : locs) {
				sb.append(pad);
				loc.encode(sb);
				if (pad.length() == 0) pad = "/|/";
			}
		}
		return sb.append("/@/]").toString();
	}
	
	
	public Parser() {
	}

	@Override
	public Location[] parse(String data) throws ParseException {
		Location[] locs;
		if ("".equals(data)) 
			locs = Location.EMPTY;
		else if (data == null || !data.startsWith("@AlSalah://"))
			throw new ParseException("Invalid data signature.");
		else 
			locs = parseLocations(data);
		return locs;
	}

}
