/*
 * Parses a string that starts with the "@AlSalah:" signature into Location records separated by
 * ';'. parse checks the signature and strips it, and each token is then built by
 * Location.fromRecord.
 */
package com.evlalio.alsalah.android.geo;

import com.evlalio.alsalah.model.Location;
import com.evlalio.util.DataParser;
import com.evlalio.util.ParseException;
import com.evlalio.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class LocationParser implements DataParser<Location[], String> {
	protected static final String SIGNATURE = "@AlSalah:";


	public LocationParser() {
	}
	
	private Location[] parseLocationString(String records) {
		Location[] locs;
		if (Utils.isEmpty(records))
			locs = Location.EMPTY;
		else {
			List<Location> list = new ArrayList<Location>();
			// StringTokenizer skips empty tokens, so ";;" adds no record. "@AlSalah:a;b" yields
			// the records "a" and "b".
			StringTokenizer st = new StringTokenizer(records, ";");
			while (st.hasMoreTokens()) {
				Location loc = Location.fromRecord(st.nextToken());
				list.add(loc);
			}
			locs = list.toArray(new Location[list.size()]);
		}
		return locs;
	}

	@Override
	public Location[] parse(String data) throws ParseException {
		Location[] locs;
		// The empty string is a valid empty result, while null or text without the signature
		// raises ParseException.
		if ("".equals(data)) 
			locs = Location.EMPTY;
		else if (data == null || !data.startsWith(SIGNATURE))
			throw new ParseException("Invalid data signature.");
		else 
			locs = parseLocationString(data.substring(SIGNATURE.length()));
		return locs;
	}

}
