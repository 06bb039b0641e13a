package com.evlalio.net;

import com.evlalio.util.DataParser;
import com.evlalio.util.IO;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET of the URL that prepareURL() gives; the body, read as text, goes to the parser.
 */
public class StringRequest<T> extends RemoteRequest<T> {

	private DataParser<T, String> parser;

	public StringRequest() {
		this(null, null);
	}

	public StringRequest(URL url, DataParser<T, String> parser) {
		super(url);
		this.parser = parser;
	}

	public void setParser(DataParser<T, String> parser) {
		this.parser = parser;
	}

	@Override
	public T execute() throws RemoteException {
		HttpURLConnection con = null;
		InputStream in = null;
		try {
			URL url = prepareURL();
			if (url == null)
				throw new RemoteException("No URL to request.", null);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(getDefaultTimeout());
			con.setReadTimeout(getDefaultTimeout());
			int code = con.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK)
				throw new RemoteException("HTTP " + code + " from " + url, null);
			in = con.getInputStream();
			return parser.parse(IO.readString(in));
		} catch (RemoteException e) {
			throw e;
		} catch (IOException | RuntimeException | com.evlalio.util.ParseException e) {
			throw new RemoteException(e.getClass().getSimpleName() + ": " + e.getMessage(), e);
		} finally {
			IO.close(in);
			if (con != null)
				con.disconnect();
		}
	}
}
