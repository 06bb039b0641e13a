package com.evlalio.alsalah.android.geo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.evlalio.alsalah.model.Location;
import com.evlalio.util.ParseException;

import org.junit.Test;

/**
 * The message forms places travel in: Parser's "@AlSalah://…/@/]" (SMS and e-mail) and
 * LocationParser's "@AlSalah:…;…" (the lookup server's answer).
 */
public class ParserTest {

	/**
	 * Places built from records, so each test can compare a round trip through toRecord; OSLO's
	 * record ends in an empty field, which the round trip must keep.
	 */
	static final Location LEEDS = Location.fromRecord("53.8,-1.55,0.0,0,Leeds,England,3,West Yorkshire");
	static final Location OSLO = Location.fromRecord("59.91,10.75,1.0,0,Oslo,Norway,3,");

	@Test
	public void aMessageCarriesItsPlacesBetweenTheMarkers() throws ParseException {
		String msg = Parser.toMessage(LEEDS, OSLO);
		assertEquals("@AlSalah://" + LEEDS.toRecord() + "/|/" + OSLO.toRecord() + "/@/]", msg);
		// parseLocations skips the text before and after the message, newlines included.
		assertArrayEquals(new Location[] { LEEDS, OSLO }, Parser.parseLocations("Salaam,\n" + msg + "\nbye"));
		assertArrayEquals(new Location[] { LEEDS, OSLO }, new Parser().parse(msg));
		// no end marker: the rest of the text
		assertArrayEquals(new Location[] { OSLO }, Parser.parseLocations("x @AlSalah://" + OSLO.toRecord()));
		// assertSame: a message with no places, plain text and null all give the one
		// Location.EMPTY instance, so callers can test it by identity.
		assertSame(Location.EMPTY, Parser.parseLocations(Parser.toMessage()));
		assertSame(Location.EMPTY, Parser.parseLocations("no place here"));
		assertSame(Location.EMPTY, Parser.parseLocations(null));
	}

	@Test
	public void parseWantsTheSignatureAtTheStart() throws ParseException {
		// The instance parser reads an empty string as no places, but null and any text before the
		// signature throw ParseException.
		assertSame(Location.EMPTY, new Parser().parse(""));
		assertThrows(ParseException.class, () -> new Parser().parse(null));
		assertThrows(ParseException.class, () -> new Parser().parse("Hi @AlSalah:///@/]"));
	}

	@Test
	public void anSmsPartKeepsItsMarkersAndItsRecordsAreChecked() {
		// parseMessage keeps both markers and cuts at the end marker; without one it runs to the
		// end of the text, and with no signature it returns null.
		assertEquals("@AlSalah://a/@/]", Parser.parseMessage("Hi @AlSalah://a/@/] bye"));
		assertEquals("@AlSalah://a/|/b", Parser.parseMessage("Hi @AlSalah://a/|/b"));
		assertNull(Parser.parseMessage("Hi"));
		// A record from toRecord passes; a record of only two fields, an empty string and null all
		// fail.
		assertTrue(Parser.isValidRecord(OSLO.toRecord()));
		assertFalse(Parser.isValidRecord("53.8,-1.55"));
		assertFalse(Parser.isValidRecord(""));
		assertFalse(Parser.isValidRecord(null));
	}

	@Test
	public void theLookupAnswerListsRecordsAfterItsSignature() throws ParseException {
		LocationParser p = new LocationParser();
		// The empty entry between ";;" and the one after the trailing ";" are skipped, leaving two
		// places.
		assertArrayEquals(new Location[] { LEEDS, OSLO }, p.parse("@AlSalah:" + LEEDS.toRecord() + ";;" + OSLO.toRecord() + ";"));
		assertSame(Location.EMPTY, p.parse("@AlSalah:"));
		assertSame(Location.EMPTY, p.parse(""));
		assertThrows(ParseException.class, () -> p.parse(null));
		assertThrows(ParseException.class, () -> p.parse("<html>"));
	}
}
