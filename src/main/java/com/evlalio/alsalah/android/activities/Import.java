/*
 * Collects locations from a search request, pasted text or an SMS payload and shows them in a list
 * dialog. It either returns one picked location as a record string or adds the checked ones to the
 * stored places. The mode comes from the "action" extra and defaults to search. When adding, every
 * match against an existing place is queued, and each is offered in turn for overwrite before the
 * activity finishes with a count. Search results arrive through onSuccess or onFailure, and finish
 * cancels any request still pending.
 */
package com.evlalio.alsalah.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.geo.Parser;
import com.evlalio.alsalah.android.geo.Requests;
import com.evlalio.alsalah.model.Location;
import com.evlalio.alsalah.store.LocationManager;
import com.evlalio.android.Command;
import com.evlalio.android.ReflectiveAction;
import com.evlalio.android.Resource;
import com.evlalio.util.AsyncCallback;
import com.evlalio.util.Cancellable;
import com.evlalio.util.Utils;

import java.util.LinkedList;
import java.util.Queue;

public class Import extends Activity implements AsyncCallback<Location[]> {

    /**
     * Pairs a stored place with the incoming location that places.find matched to it.
     */
    private static class LocationPair {
        Location oldLocation;
        Location newLocation;
        public LocationPair(Location old, Location n) {
            this.oldLocation = old;
            this.newLocation = n;
        }
    }

	private ProgressDialog progress;
    private final LocationManager places = AndroKit.getInstance().getLocationManager();

    private EditText email;
    private EditText lookup;
    private ListView m_list;
    private Location[] m_locations;
    /**
     * Created on the first duplicate, so a non-null queue after evAdd means the overwrite prompts
     * must run. The head is the pair being asked about.
     */
    private Queue<LocationPair> m_duplicates;
    /**
     * Created on first need for the current looper and cleared once the queue is empty.
     */
    private Handler handler;

    /**
     * Counts new places plus overwritten ones, and is reset at the start of each evAdd.
     */
    private int m_added;
    /**
     * Holds the pending search, cleared when it completes or is cancelled.
     */
    private Cancellable request;

    /**
     * True only in PLACE_SEARCH mode. It makes the list single-choice and sends the positive
     * button to evResult.
     */
    private boolean singleResult;

    private static final int EMAIL_ID = Actions.IMPORT.ID + 101;
    private static final int SEARCH_ID = Actions.IMPORT.ID + 102;
    /**
     * Checked in onCreateDialog before Actions.valueOf, because this ID is not an action ID.
     */
    private static final int ALERT_ID = Actions.IMPORT.ID + 103;

    /**
     * Shared cancel and negative-button handler that calls evFinish by reflection.
     */
    private final Command FINISH_CMD = new ReflectiveAction(this, "evFinish");

    //---------------------------------------------------------------------------------------------

    private void add(Location location) {
        // A location that matches a stored place is queued rather than stored, and only new places
        // are counted here.
        final Location old = places.find(location);
        if (old != null) {
            if (m_duplicates == null) m_duplicates = new LinkedList<LocationPair>();
            m_duplicates.add(new LocationPair(old, location));
        } else {
            places.add(location);
            m_added++;
        }
    }

    /**
     * The toast shows the argument, but the result extra is always m_added; every caller passes
     * m_added.
     */
    private void finish(int added) {
	    hideProgress();
        Toast.makeText(this, Resource.getString(R.string.msg_place_added, added), Toast.LENGTH_SHORT).show();
        Intent data = getIntent();
        data.putExtra("newCount", m_added);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * No result is set, so the caller receives the default cancelled result.
     */
    private void finish(int msgID, boolean longTime) {
	    hideProgress();
        Toast.makeText(this, msgID, (longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT)).show();
        finish();
    }

	/**
	 * The record written under "loc" is what Home rebuilds with Location.fromRecord.
	 */
	private void finish(Location location) {
		hideProgress();
		Intent data = getIntent();
		data.putExtra("loc", location.toRecord());
		setResult(RESULT_OK, data);
		finish();
	}

	private void overwrite() {
        // Copies the new values into the existing object, saves it and counts it as added.
        final LocationPair pair = m_duplicates.remove();
        final Location old = pair.oldLocation;
        old.set(pair.newLocation);
        places.update(old);
        m_added++;
    }

    private void showNextDuplicate() {
        // An empty queue finishes with the count. Otherwise the alert is posted so that it opens
        // after the current button click has been handled.
        if (m_duplicates.isEmpty()) {
            handler = null;
            finish(m_added);
        } else {
            if (handler == null) handler = new Handler(Looper.myLooper());
            handler.post(new Runnable() { public void run() { showDialog(ALERT_ID); } });
        }
    }

    //---------------------------------------------------------------------------------------------
    // Interface Actions
    //---------------------------------------------------------------------------------------------

    public void evAdd() {
        // With nothing parsed there is nothing to check, so the activity finishes with the
        // no-selection message.
        if (m_locations == null || m_locations.length == 0) { finish(R.string.msg_no_sel, false); return; }
        m_added = 0;
        boolean any = false;
        for (int i = 0; i < m_locations.length; i++) {
            if (m_list.isItemChecked(i)) {
                // Tracks whether any row was checked, so that an empty selection still finishes
                // with the no-selection message.
                if (!any) any = true;
                add(m_locations[i]);
            }
        }
        if (!any) finish(R.string.msg_no_sel, false);
        else
        if (m_duplicates != null) showNextDuplicate();
        else finish(m_added);
    }

    public void evFinish() { finish(); }

    public void evImport() {
        final String txt = email.getText().toString();
        // Pasted text with no parsable location closes the screen with a long message.
        m_locations = Parser.parseLocations(txt);
        if (Utils.isEmpty(m_locations)) {
            finish(R.string.msg_no_import, true);
        } else {
            showDialog(Actions.IMPORT.ID);
        }
    }

    /**
     * Both answers remove the head of the queue and move on to the next pair.
     */
    public void evOverwrite() { overwrite(); showNextDuplicate(); }

    public void evOverwriteAll() {
        // Overwrites every remaining pair, including the one on screen, then finishes once.
        while (!m_duplicates.isEmpty())
        	overwrite();
        finish(m_added);
    }

    public void evResult() {
        // The position is -1 when no row is checked.
        final int index = m_list.getCheckedItemPosition();
        if (m_locations == null || m_locations.length == 0 || index < 0) { finish(R.string.msg_no_sel, false); return; }
        finish(m_locations[index]);
    }

    public void evSearch() {
        // The progress dialog is shown first; the request calls back onSuccess or onFailure.
        setMessage(Resource.getString(R.string.searching));
        request = Requests.searchLocation(lookup.getText().toString(), this);
    }

    public void evSkip() {
        m_duplicates.remove();
        showNextDuplicate();
    }

    //---------------------------------------------------------------------------------------------
    // Public Methods
    //---------------------------------------------------------------------------------------------

    @Override
    public void finish() {
        // Any pending search is cancelled before the activity closes, whatever path led here.
        if (request != null) {
            Log.d("AlSalah", "Import.finish(); Cancelling request...");
            request.cancel();
            request = null;
        }
        super.finish();
    }

    //---------------------------------------------------------------------------------------------
    // Super Protected Methods
    //---------------------------------------------------------------------------------------------

    protected void hideProgress() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent data = getIntent();
        Actions action = (Actions)data.getSerializableExtra("action");
        // A missing action extra means search mode.
        action = Utils.defaultIfNull(action, Actions.PLACE_SEARCH);

        switch (action) {
        	case PLACE_SEARCH:
        		// Falls through to show the same search dialog as PLACE_INTERNET, with only search
        		// mode keeping a single result.
        		singleResult = true;
        	case PLACE_INTERNET:
                showDialog(action.ID);
        		break;

        	case PLACE_SMS:
                m_locations = Parser.parseLocations(data.getStringExtra("enc_msg"));
                // An SMS payload with no locations closes the screen without a result.
                if (m_locations.length == 0) {
                    finish();
                } else {
                    showDialog(Actions.IMPORT.ID);
                }
        		break;

        	case IMPORT_EMAIL:
                showDialog(Actions.IMPORT_EMAIL.ID);
        		break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog d = null;
        if (id == ALERT_ID) {
                d = new AlertDialog.Builder(this)
                    .setTitle(R.string.add)
                    .setPositiveButton(R.string.yes, new ReflectiveAction(this, "evOverwrite"))
                    .setNeutralButton(R.string.all, new ReflectiveAction(this, "evOverwriteAll"))
                    .setNegativeButton(R.string.no, new ReflectiveAction(this, "evSkip"))
                    .setOnCancelListener(FINISH_CMD)
                    .setMessage("")
                    .create();
                return d;
        }
        final Actions action = Actions.valueOf(id);
        switch (action) {
            case IMPORT: {
                // The list is built from m_locations as they are when the dialog is first created.
                m_list = new ListView(this);
                final ArrayAdapter<Location> adapter = new ArrayAdapter<Location>(
                    this, android.R.layout.select_dialog_multichoice, m_locations
                );
                m_list.setAdapter(adapter);
                m_list.setChoiceMode(singleResult ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
                m_list.setDivider(getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
                // A lone location is pre-checked so that the positive button can act without a
                // tap.
                if (m_locations.length == 1) m_list.setItemChecked(0, true);

	            d = new AlertDialog.Builder(this)
	                .setView(m_list)
	                .setTitle(action.NAME)
	                .setPositiveButton(singleResult ? R.string.select : R.string.add,
                        new ReflectiveAction(this, singleResult ? "evResult" : "evAdd"))
	                .setNegativeButton(R.string.cancel, FINISH_CMD)
                    .setOnCancelListener(FINISH_CMD)
	                .setInverseBackgroundForced(true)
	                .create();
                break;
            }
            case IMPORT_EMAIL: {
                // A multi-line field for pasted text, which evImport parses.
                email = new EditText(this);
                email.setGravity(Gravity.TOP);
                email.setId(SEARCH_ID);
                email.setLines(19);
                email.setHint(R.string.import_hint);
                email.setVerticalScrollBarEnabled(true);
                email.setMovementMethod(new ScrollingMovementMethod());
                FrameLayout fl = new FrameLayout(this);
                fl.addView(email);
                fl.setPadding(7, 2, 7, 3);
                d = new AlertDialog.Builder(this)
                    .setTitle(action.NAME)
                    .setView(fl)
                    .setPositiveButton(R.string.import0, new ReflectiveAction(this, "evImport"))
                    .setNegativeButton(R.string.cancel, FINISH_CMD)
                    .setOnCancelListener(FINISH_CMD)
                    .create();
                    break;
            }
            case PLACE_SEARCH:
            case PLACE_INTERNET: {
            	// A single-line query, which evSearch sends as the search text.
            	lookup = new EditText(this);
            	lookup.setId(SEARCH_ID);
            	lookup.setSingleLine();
                lookup.setHint(R.string.search_hint);
                FrameLayout fl = new FrameLayout(this);
                fl.addView(lookup);
                fl.setPadding(7, 2, 7, 3);

                d = new AlertDialog.Builder(this)
                    .setTitle(action.NAME)
            		.setView(fl)           
                    .setPositiveButton(R.string.search, new ReflectiveAction(this, "evSearch"))
                    .setNegativeButton(R.string.cancel, FINISH_CMD)
                    .setOnCancelListener(FINISH_CMD)
                    .create();
            }
        }
        return d;
    }

    /**
     * Clears the request, logs the error and closes the screen with a long error message.
     */
    public void onFailure(Throwable t) {
        request = null;
        Log.e("AlSalah", "Import.onFailure()", t);
        finish(R.string.error, true);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == ALERT_ID) {
            // The message names the stored place at the head of the queue.
            final LocationPair pair = m_duplicates.peek();
            final Location old = pair.oldLocation;
            ((AlertDialog)dialog).setMessage(Resource.getString(R.string.msg_place_overwrite, old));
        }
        super.onPrepareDialog(id, dialog);
    }

    public void onSuccess(Location[] result) {
        request = null;
        m_locations = result;
        // No match closes the screen with a short message; otherwise the progress dialog is hidden
        // and the list is shown.
        if (m_locations == null || m_locations.length == 0) {
            finish(R.string.msg_no_match, false);
        } else {
            hideProgress();
            showDialog(Actions.IMPORT.ID);
        }
    }

    protected void setMessage(String message) {
        // Created on the first message and reused afterwards; cancelling it closes the activity.
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setOnCancelListener(FINISH_CMD);
        }
        progress.setMessage(message);
        if (!progress.isShowing()) progress.show();
    }
}
