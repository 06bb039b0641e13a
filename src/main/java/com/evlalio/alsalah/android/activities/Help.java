/*
 * Lists help topics and shows one at a time in a dialog. onCreate loads the raw "help" properties
 * resource, whose keys are string resource names. The list shows each key's localized string as a
 * title, and a tap shows that title with the key's property value as body text. One dialog is
 * built on the first tap and reused for every later one.
 */
package com.evlalio.alsalah.android.activities;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.util.KeyProperties;
import com.evlalio.alsalah.util.Properties;
import com.evlalio.android.Resource;
import com.evlalio.util.IO;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Help extends ListActivity  {

	/**
	 * Name of the raw resource holding the help text.
	 */
	private static final String HelpFile = "help";
	
	private KeyProperties properties;

	
	/**
	 * Topic keys in list order; a row's position indexes this list.
	 */
	private List<String> keys;
	
	private AlertDialog dlg;

	/**
	 * Returns an empty KeyProperties when the resource stream is missing or reading fails, so
	 * callers always get an object to query; the stream is closed in every case.
	 */
	private static Properties loadProperties(String file) {
		Properties properties = new KeyProperties();
		InputStream in = null;

		try {
			in = Resource.getRawStream(file);
			if(in != null) {

				properties.load(in);
			}
		} catch(IOException ex) {
			System.err.println("Error loading properties: "+file);
			ex.printStackTrace();
		} finally {
			IO.close(in);
		}

		return properties;
	}
	
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setTitle( Resource.getString(R.string.app_name) + " - " + Resource.getString(R.string.help) );
		
		// The cast holds because loadProperties always builds a KeyProperties.
		properties = (KeyProperties)loadProperties(HelpFile);
		
		keys = properties.getKeys();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
    	for(String key : keys ) 
    		adapter.add(Resource.getString(key));
    	
    	setListAdapter( adapter );
    	
		// A zero cache hint is transparent, so the window background is not painted over while the
		// list scrolls.
		getListView().setCacheColorHint(0);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		View msg = null;
		// On the first tap msg stays null, so no scroll reset is tried; later taps look up the
		// message view of the dialog being reused.
		if( dlg == null ) {
			dlg = new AlertDialog.Builder(Help.this)
			.setNeutralButton(Resource.getString(R.string.close), null)
			.create();
		} else
			msg = dlg.findViewById(android.R.id.message);
		
		String key = keys.get(position);
		String title = Resource.getString(key);
		String text = properties.getProperty(key);

		dlg.setTitle(title);
		dlg.setMessage(text);
		
		// reopened dialog keeps its old scroll position, so reset it
		if( msg != null && msg.getParent() instanceof ScrollView)
			((ScrollView) msg.getParent()).scrollTo(0,0);
		
        dlg.show();
	}
}
