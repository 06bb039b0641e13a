/*
 * Edits one Location in a table of labelled rows, acting as a Place.EditorPanel. setLocation
 * copies a Location into the text fields and the DST spinner. updateLocation reads the fields back
 * into a new Location. save copies a given Location into the one being edited and stores it in the
 * LocationStore. m_location starts null, so setLocation must run before getLocation or save.
 */
package com.evlalio.alsalah.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.text.method.TextKeyListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Helper;
import com.evlalio.alsalah.android.activities.Place;
import com.evlalio.alsalah.android.db.LocationStore;
import com.evlalio.alsalah.engine.DaylightCalculator;
import com.evlalio.alsalah.model.Location;
import com.evlalio.android.Tools;

public class LocationEditor extends TableLayout implements Place.EditorPanel {
	
	/**
	 * Widget ids are fixed offsets from Actions.EDITOR.ID, which keeps each field's id distinct
	 * within the editor.
	 */
	private static final int LAT_ID = Actions.EDITOR.ID+1;
	private static final int LONG_ID = Actions.EDITOR.ID+2;
	private static final int GMT_ID = Actions.EDITOR.ID+3;
	private static final int DST_ID = Actions.EDITOR.ID+4;
	private static final int CITY_ID = Actions.EDITOR.ID+6;
	private static final int STATE_ID = Actions.EDITOR.ID+7;
	private static final int COUNTRY_ID = Actions.EDITOR.ID+8;
	
	private Location m_location;
	private EditText latitude, longitude;
	private EditText gmt, city, state, country;
	private Spinner dst;
	private final Tools T = new Tools(getContext());
	
    public LocationEditor(Context context) {
        super(context);
        createContent();
    }
	
    private void createContent() {
		setPadding(3, 3, 4, 3);
		addView(T.newLabeledRow(R.string.latitude, latitude = newEdit(LAT_ID)));
		addView(T.newLabeledRow(R.string.longitude, longitude = newEdit(LONG_ID)));
		addView(T.newLabeledRow(R.string.gmt, gmt = newEdit(GMT_ID)));
		addView(T.newLabeledRow(R.string.dst, dst = newCombo(DST_ID)));
		addView(T.newLabeledRow(R.string.city, city = newEdit(CITY_ID)));
		addView(T.newLabeledRow(R.string.state, state = newEdit(STATE_ID)));
		addView(T.newLabeledRow(R.string.country, country = newEdit(COUNTRY_ID)));
		
		// The gmt field accepts signed decimal digits. The name fields capitalize each word.
		latitude.setKeyListener(Helper.LATITUDE_TEXT);
		longitude.setKeyListener(Helper.LONGITUDE_TEXT);
		gmt.setKeyListener(DigitsKeyListener.getInstance(true, true));
		city.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
		state.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
		country.setKeyListener(TextKeyListener.getInstance(false, TextKeyListener.Capitalize.WORDS));
		
		// The spinner position is read and written as the location's DST zone number, so the order
		// of getDaylightZones must match the zone numbering.
		ArrayAdapter<CharSequence> list = new ArrayAdapter<CharSequence>(getContext(), android.R.layout.simple_spinner_item, DaylightCalculator.getInstance().getDaylightZones());
		list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dst.setAdapter(list);
    }

	private Spinner newCombo(int id) {
        Spinner ed = new Spinner(getContext());
        ed.setId(id);
        return ed;
	}

	private EditText newEdit(int id) {
        EditText ed = new EditText(getContext());
        ed.setId(id);
        // Single-line mode keeps Enter from adding line breaks to any field.
        ed.setSingleLine();
        return ed;
	}

	@Override
	public Location getLocation() {
		return m_location;
	}
	
	@Override
	public boolean save(Location loc) {
		Location location = getLocation();
		// The edited Location is overwritten with loc's values before any check. A refused
		// duplicate still leaves m_location changed.
		location.set(loc);
		// A Location that is not yet a stored record is added, and one that is already stored is
		// updated.
		boolean isNew = !location.isRecord();
		LocationStore db = AndroKit.getInstance().getLocationManager();
		if (isNew) {
			// A new place that db.find matches is refused with an error dialog and false, and the
			// store is not touched.
			if (db.find(location) != null) {
				new AlertDialog.Builder(getContext()).setMessage(R.string.msg_place_exist).setTitle(R.string.error).show();
				return false;
			}
			db.add(location);
		}
		else db.update(location);
		
		return true;
	}

	@Override
	public void setLocation(Location loc) {
		// A null argument gives a fresh Location, so the form shows that object's default values.
		m_location = loc==null ? new Location() : loc;
		latitude.setText(String.valueOf(m_location.getLatitude()));
		longitude.setText(String.valueOf(m_location.getLongitude()));
		gmt.setText(String.valueOf(m_location.getGmt()));
		// The stored zone number is used directly as the spinner position.
		dst.setSelection(m_location.getDstZone());
		city.setText(m_location.getCity());
		state.setText(m_location.getState());
		country.setText(m_location.getCountry());
	}

	@Override
	public Location updateLocation() {
		// A fresh Location is filled from the fields, so the edited m_location stays unchanged
		// until save copies values into it.
		Location loc = new Location();

		// Latitude and longitude go to the setters as raw text, and parsing is left to Location.
		loc.setLatitude(latitude.getText().toString());
		loc.setLongitude(longitude.getText().toString());
		// An empty field or a lone "-" gives NaN, which Place.isValid refuses.
		loc.setGmt(Helper.parseFloat(gmt.getText().toString(), Float.NaN));
		loc.setDstZone(dst.getSelectedItemPosition());
		loc.setCity(city.getText().toString());
		loc.setState(state.getText().toString());
		loc.setCountry(country.getText().toString());
		
		return loc;
	}
}
