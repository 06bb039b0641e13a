/*
 * A form for editing a place and its calculation settings, built as a RelativeLayout. The fields
 * are name, latitude, longitude, a date button that opens a date picker, the GMT offset with a DST
 * box, a Hanafi/Shafai radio pair and a "set default" box. setLocation fills the fields from a
 * Location. updateLocation builds a fresh Location from the field texts and carries over names and
 * DST zone from the one held. save writes a given location, the chosen date and the imam into the
 * shared CalcModel, and stores it as home when the box is checked.
 */
package com.evlalio.alsalah.android.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Helper;
import com.evlalio.alsalah.android.Preferences;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.activities.Place;
import com.evlalio.alsalah.engine.Calculator;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.alsalah.model.Location;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

import java.util.Date;

/**
 * Provides means to edit location and calculation model parameters.
 */
public class LocationPane extends RelativeLayout implements Place.EditorPanel, View.OnClickListener, DatePickerDialog.OnDateSetListener  {

	/**
	 * Each child gets its own id so RelativeLayout rules such as BELOW and RIGHT_OF can anchor
	 * other views to it.
	 */
	private static final int
		NAME_ID   = Actions.EDITOR.ID + 1,
		LAT_ID    = Actions.EDITOR.ID + 2,
		LONG_ID   = Actions.EDITOR.ID + 3,
		DATE_ID   = Actions.EDITOR.ID + 4,
		GMT_ID    = Actions.EDITOR.ID + 5,
		DST_ID    = Actions.EDITOR.ID + 6,
		
		HANAFI_ID = Actions.EDITOR.ID + 8,
		SHAFAI_ID = Actions.EDITOR.ID + 9,
		RADIO_ID  = Actions.EDITOR.ID + 10,
		
		SETHOME_ID  = Actions.EDITOR.ID + 11;

	// ATTRIBUTES:  ===============================================================================
	
	private final Tools T = new Tools(getContext());
	/**
	 * The shared model that save writes into.
	 */
	private final CalcModel model = CalcModel.getInstance();
	private final Preferences prefs = AndroKit.getInstance().getAppSettings();

	/**
	 * Created on the first date-button click and then reused, with its date reset before each
	 * show.
	 */
	private DatePickerDialog dateDlg;
	private EditText name, latitude, longitude, gmt;
	private CheckBox dst, homeCheck;
	private RadioButton hanafi, shafai;
	private Button dateButton;
	/**
	 * Never null once built, because setDate turns null into the current date.
	 */
	private Date date;
	
	/**
	 * The location last passed to setLocation. updateLocation copies its city, state, country and
	 * DST zone into the result.
	 */
	private Location location;

	// CONSTRUCTORS:  =============================================================================
	
	public LocationPane(Context context) {
		super(context);
		createContent();
	}
	
	// METHODS:   =================================================================================
	
	private EditText addField(ViewGroup parent, int caption, int id, View below) {
		// Adds one caption/edit row. The caption is 100 wide and lines up on the edit's baseline.
		// A null below puts the row at the top; otherwise the row sits under that view. The edit
		// stretches from the caption to the parent's right edge.
		EditText edit = newEdit(id);
		TextView prompt = T.newLabel(caption);
		prompt.setTextColor(UIFactory.white);
		prompt.setGravity(Gravity.NO_GRAVITY);
		
		edit.setGravity(Gravity.FILL_HORIZONTAL);

		if (below==null)
			parent.addView(prompt, Tools.relativeParam(100, LayoutParams.WRAP_CONTENT, ALIGN_BASELINE, edit, ALIGN_PARENT_TOP, null));
		else
			parent.addView(prompt, Tools.relativeParam(100, LayoutParams.WRAP_CONTENT, BELOW, below, ALIGN_BASELINE, edit));
		
		parent.addView(edit, Tools.relativeRules(BELOW, below, ALIGN_PARENT_RIGHT, null, RIGHT_OF, prompt));
		return edit;
	}

	/**
	 * Stacks the rows top to bottom, each anchored below the one before: name, latitude,
	 * longitude, date, DST/GMT, imam radios, default box.
	 */
	private void createContent() {
		setPadding(3, 3, 1, 3);
		
		name = addField(this, R.string.name,   NAME_ID,   null); 
		latitude = addField(this, R.string.latitude, LAT_ID, name);
		longitude = addField(this, R.string.longitude, LONG_ID, latitude);
		
		// The date starts as now, and the button shows it in UIFactory.DateFormatter's format.
		dateButton  = newButton(DATE_ID, UIFactory.DateFormatter.format(date = new Date()), this);
		dateButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		TextView dateLabel = T.newText(R.string.date);
		dateLabel.setTextColor(UIFactory.white);
		addView(dateLabel, Tools.relativeParam(100, LayoutParams.WRAP_CONTENT, BELOW, longitude, ALIGN_BASELINE, dateButton));
		addView(dateButton, Tools.relativeRules(BELOW, longitude, ALIGN_PARENT_RIGHT, null, RIGHT_OF, dateLabel));
		
		
		gmt    = newEdit(GMT_ID);
		TextView gmtLabel = T.newLabel(R.string.gmt);
		CheckBox dstBox = T.newCheck(R.string.dst);
		T.setPadding(gmtLabel, 10, 0, 5, 0);
		gmtLabel.setTextColor(UIFactory.white);
		dstBox.setTextColor(UIFactory.white);

		addView(dst     = T.stamp(dstBox, DST_ID),
				 		  Tools.relativeRules(ALIGN_PARENT_LEFT, null, BELOW, dateButton));

		addView(gmtLabel, Tools.relativeRules(BELOW, dateButton, ALIGN_BASELINE, gmt, ALIGN_BASELINE, dst, RIGHT_OF, dst));
		addView(gmt,      Tools.relativeRules(RIGHT_OF, gmtLabel, ALIGN_PARENT_RIGHT, null, BELOW, dateButton));

		RadioGroup radios = T.stamp(new RadioGroup(getContext()), RADIO_ID);
		radios.setOrientation(RadioGroup.HORIZONTAL);
		radios.addView(hanafi = T.stamp(T.newRadio(R.string.hanafi), HANAFI_ID));
		// An empty spacer view of T.px(25f) width placed between the two radios.
		radios.addView(new View(getContext()), new RadioGroup.LayoutParams(T.px(25f), RadioGroup.LayoutParams.WRAP_CONTENT));
		radios.addView(shafai = T.stamp(T.newRadio(R.string.shafai), SHAFAI_ID));
		
		
		addView(radios, Tools.relativeRules(BELOW, dst, ALIGN_PARENT_RIGHT, null, ALIGN_PARENT_LEFT, null));
		hanafi.setTextColor(UIFactory.white);
		shafai.setTextColor(UIFactory.white);
		// Preselects the imam kept in the preferences.
		setImam(prefs.getImam());
		
		addView(homeCheck = T.stamp(T.newCheck(R.string.set_default), SETHOME_ID),
				 			Tools.relativeRules(ALIGN_PARENT_LEFT, null, BELOW, radios)); 
		homeCheck.setTextColor(UIFactory.white);
		
		latitude.setKeyListener (Helper.LATITUDE_TEXT);
		longitude.setKeyListener(Helper.LONGITUDE_TEXT);
		// Signed decimal input, so offsets such as -3.5 can be typed.
		gmt.setKeyListener(DigitsKeyListener.getInstance(true, true));
	}
	
	
	private EditText newEdit(int id) {
		EditText e = new EditText(getContext());
		e.setId(id);
		e.setSingleLine();
		return e;
	}
	
	/**
	 * When auto is set, the box label changes to "auto" and the box is checked. For example,
	 * on=false and auto=true gives a checked box labelled "auto".
	 */
	private void setDaylightSaving(boolean on, boolean auto) {
		this.dst.setText(auto ? Resource.getString(R.string.auto) : Resource.getString(R.string.dst));
		this.dst.setChecked(on || auto);
	}
	
	
	/**
	 * Resets the held location and text fields, and sets the date back to now. The radios and the
	 * default box keep their state.
	 */
	public void clear() {
		location = null;
		name.setText("");
		latitude.setText("");
		longitude.setText("");
		gmt.setText("");
		setDate(null);
		setDaylightSaving(false, false);
	}
	
	public Date getDate() {
		return date;
	}
	
	@Override
	public Location getLocation() {
		return location;
	}
	
	/**
	 * True whenever Shafai is unchecked, which includes the case where neither radio is checked.
	 */
	public boolean isHanafi() {
		return !shafai.isChecked();
	}
	
	protected Button newButton(int id, String text, OnClickListener listener) {
		Button b = new Button(getContext());
		b.setId(id);
		b.setGravity(Gravity.LEFT);
		b.setText(text);
		T.setTextSize(b, UIFactory.textBigger);
		if (listener != null)
			b.setOnClickListener(listener);
		return b;
	}

	/**
	 * The date button is the only view in this form that uses this pane as its click listener.
	 */
	@Override
	public void onClick(View v) {
		if (dateDlg == null) {
			dateDlg = T.newDatePickerDialog(date, this);
		}
		else Tools.setDate(dateDlg, date);
		dateDlg.show();
	}
	
	@Override
	public void onDateSet(DatePicker view, int y, int m, int d) {
		setDate(Tools.getDate(view));
	}

	@Override
	public boolean save(Location location) {
		
		model.setLocation(location);
		model.setDate(getDate());
		model.setImam(isHanafi() ? Calculator.IMAM_ABU_HANIFA : Calculator.IMAM_SHAFAI);

		if (homeCheck.isChecked()) {
			prefs.setHomeLocation(location);
		}
		
		return true;
	}

	public void setDate(Date date) {
		this.date = date != null ? date : new Date();
		dateButton.setText(UIFactory.DateFormatter.format(this.date));
	}
	
	/**
	 * Values of 1 or less select Hanafi and restore the usual Shafai label. Larger values check
	 * the second radio and relabel it with Helper.parseImam's string, so that radio stands for
	 * whichever school imam names.
	 */
	public void setImam(int imam) {
		if (imam <= 1) {
			hanafi.setChecked(true);
			shafai.setText(R.string.shafai);
		}
		else {
			shafai.setChecked(true);
			shafai.setText(Resource.getString(Helper.parseImam(imam)));
		}
	}

	@Override
	public void setLocation(Location location) {
		// This is a reference comparison. Passing the same object again leaves any edits in the
		// fields untouched.
		if (location != this.location) {
			Location previous = this.location;
			this.location = location;

			if (location == null) {
				clear();
			}
			else {
				name.setText(location.toString());
				latitude.setText(String.valueOf(location.getLatitude()));
				longitude.setText(String.valueOf(location.getLongitude()));
				gmt.setText(String.valueOf(location.getGmt()));
				// A DST zone of 0 unchecks the box, and 1 checks it with the DST label. Values
				// above 1 check it with the "auto" label; a negative zone counts as on but not
				// auto.
				this.setDaylightSaving(location.getDstZone() != 0, location.getDstZone() > 1);
				// The default box reflects whether the stored home location equals this one.
				this.homeCheck.setChecked(Utils.equals(prefs.getHomeLocation(), location));
			}
		}
	}

	@Override
	public Location updateLocation() {
		Location updated = new Location();
		updated.setLatitude (latitude.getText().toString());
		updated.setLongitude(longitude.getText().toString());
		updated.setGmt(Utils.parseFloat(gmt.getText().toString(), 0f));
		
		if (location != null) {
			updated.setCity(location.getCity());
			updated.setState(location.getState());
			updated.setCountry(location.getCountry());

			// A nonzero zone such as 2 (auto) is kept while the box stays checked. A zero zone
			// becomes 1, and an unchecked box gives 0.
			if (dst.isChecked())
				updated.setDstZone(location.getDstZone() != 0 ? location.getDstZone() : 1);
			else
				updated.setDstZone(0);
		}
		else updated.setDstZone(dst.isChecked() ? 1 : 0);
		
		// If the name text differs from the text Location gives for the copied names, the typed
		// name becomes the city and the state and country are blanked.
		String sName = name.getText().toString();
		if (!sName.equals(updated.toString())) {
			updated.setCity(sName);
			updated.setState("");
			updated.setCountry("");
		}
		
		return updated;
	}
	
	//  ============================================================================================
	
}
