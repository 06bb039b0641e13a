/*
 * A Hashtable of key/value pairs that reads "key = value" lines from a byte stream and writes them
 * back in the same form. load() splits the input on newlines. It trims each line and drops
 * comments, short lines and lines without '='. Only values, not keys, pass through loadConvert to
 * undo backslash escapes. Each pair then goes through loadProperty, so subclasses can observe it.
 * store() writes an optional header comment, a timestamp comment and each entry, with no escaping.
 */
package com.evlalio.alsalah.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class Properties extends Hashtable {

	private String loadConvert (String theString) {
		char aChar;
		int len = theString.length();
		StringBuffer outBuffer = new StringBuffer(len);
		
		for (int x=0; x<len; ) {
			aChar = theString.charAt(x++);
			if (aChar == '\\') {
				aChar = theString.charAt(x++);
				if (aChar == 'u') {
					// Read the xxxx
					int value=0;
					for (int i=0; i<4; i++) {
						aChar = theString.charAt(x++);
						
						switch (aChar) {
							case '0': case '1': case '2': case '3': case '4':
							case '5': case '6': case '7': case '8': case '9':
								value = (value << 4) + aChar - '0';
								break;
							case 'a': case 'b': case 'c': case 'd': case 'e':	case 'f':
								value = (value << 4) + 10 + aChar - 'a';
								break;
							case 'A': case 'B': case 'C': case 'D': case 'E':	case 'F':
								value = (value << 4) + 10 + aChar - 'A';
								break;
							default: 
								throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
						}
					}
					
					outBuffer.append((char)value);
				} else {
					if (aChar == 't') aChar = '\t';
					else if (aChar == 'r') aChar = '\r';
					else if (aChar == 'n') aChar = '\n';
					else if (aChar == 'f') aChar = '\f';
					outBuffer.append(aChar);
				}
			} else
					outBuffer.append(aChar);
		}
		
		return outBuffer.toString();
	}
	
	private static final char[] hexDigit = {
		'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F' };
	private static final String specialSaveChars = "=: \t\r\n\f#!";

	private static void writeln (OutputStreamWriter out, String s) throws IOException {
		out.write(s,0,s.length());
		out.write('\n');
	}

	public String getProperty(String key) {
		Object val = super.get(key);
		// Entries stored through put with a non-String value read as null here.
		return (val instanceof String) ? (String)val : null;
	}

	public String getProperty(String key, String defaultValue) {
		String val = getProperty(key);
		return (val == null) ? defaultValue : val;
	}

	public synchronized void load (InputStream inStream) throws IOException {
		boolean done = false;
		byte buffer[] = new byte[1]; 
		StringBuffer strBuf = new StringBuffer();
		while (!done) { 
			if (inStream.read(buffer) != -1) {
				// Each byte becomes one char with no charset decoding. A '\r' before the newline
				// is removed later by trim(). Text after the last '\n' is never processed.
				if (buffer[0] == '\n') {
					String line = strBuf.toString().trim();
					// Lines of two characters or fewer, such as "a=", are skipped. The key runs up
					// to the first '=', so later '=' characters stay in the value.
					if (!line.startsWith("#") && line.length()>2 && line.indexOf('=')!=-1) {
						loadProperty(line.substring(0,line.indexOf('=')).trim(), loadConvert(line.substring(line.indexOf('=')+1).trim()));
					}
					strBuf.setLength(0);
				} else {
					strBuf.append((char)buffer[0]);
				}
			} else done = true;
		}
	}

	protected void loadProperty(String key, String value) {
		super.put(key, value);
	}

	public synchronized Object setProperty(String key, String value) {
		return put(key, value);
	}

	public synchronized void store (OutputStream out, String header) throws IOException {
		OutputStreamWriter aWriter = new OutputStreamWriter(out, "ISO8859_1");
		if (header != null) writeln(aWriter, "#" + header);
		writeln(aWriter, "#" + new Date().toString());
		for (Enumeration e=keys();e.hasMoreElements();) {
			String key = (String)e.nextElement();
			// Keys and values are written raw, so a value with a newline would split into two
			// lines on reload.
			writeln(aWriter, key + " = " + (String)get(key));
		}
		// The writer is flushed but not closed, so closing out stays with the caller.
		aWriter.flush();
	}

}
