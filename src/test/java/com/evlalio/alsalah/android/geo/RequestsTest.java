package com.evlalio.alsalah.android.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.model.Location;

import lookup.GeoLookupServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The zones of places, asked of the lookup stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

	private GeoLookupServer server;

	@Before
	public void serve() throws Exception {
		server = GeoLookupServer.proxyThisJvm();
	}

	@After
	public void terminate() {
		AndroKit.destroy();
		server.stop();
	}

	private static Location place(String record, String countryCode) {
		Location loc = Location.fromRecord(record);
		loc.setCountryCode(countryCode);
		return loc;
	}

	private static String zones(Location[] locs) {
		StringBuilder sb = new StringBuilder();
		for (Location loc : locs)
			sb.append(loc.getCity()).append(' ').append(loc.getGmt()).append(',').append(loc.getDstZone()).append("; ");
		return sb.toString();
	}

	@Test
	public void theBatchAnswerGivesEachPlaceTheZoneOfItsCountryAndState() {
		Location[] locs = { place("43.46, -80.52, 0, 0, Waterloo, Canada, 0, Ontario", "CA"), place("51.5, -0.13, 0, 0, London, UK, 0", "GB") };
		// The batch answer updates the places it was given, in order.
		assertSame(locs, Requests.requestZone(false, locs));
		assertEquals("Waterloo -5.0,2; London 0.0,3; ", zones(locs));
	}

	@Test
	public void whenTheBatchAnswerFallsShortEachPlaceAsksGeoNames() {
		// No country: the batch answer holds one zone for two places, so each is asked by its
		// coordinates.
		Location[] locs = Requests.requestZone(false, place("43.46, -80.52, 0, 0, Waterloo, Canada, 0, Ontario", "CA"),
			place("24.9, 67.1, 0, 0, Karachi, , 0", null));
		assertEquals("Waterloo -5.0,2; Karachi 5.0,0; ", zones(locs));
	}
}
