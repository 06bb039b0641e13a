/*
 * Runs the main screen: it builds a portrait or landscape view over the shared calculation model
 * and routes menu, context-menu and key actions to model changes or other activities. Results
 * returned from the place, history and import screens set the model's location. An inner broadcast
 * receiver sets an exact alarm for the model's next time; each broadcast refreshes the model on
 * the UI thread and sets the following alarm. The receiver is registered in onResume and
 * unregistered in onPause. A language or theme preference change destroys the view and builds it
 * again.
 */
package com.evlalio.alsalah.android.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Helper;
import com.evlalio.alsalah.android.Preferences;
import com.evlalio.alsalah.android.logic.ActionHandler;
import com.evlalio.alsalah.android.logic.MainHandler;
import com.evlalio.alsalah.android.view.MainTall;
import com.evlalio.alsalah.android.view.MainView;
import com.evlalio.alsalah.android.view.MainWide;
import com.evlalio.alsalah.android.widget.WidgetProvider;
import com.evlalio.alsalah.engine.Calculator;
import com.evlalio.alsalah.engine.SalahTime;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.alsalah.model.Location;
import com.evlalio.alsalah.store.LocationManager;
import com.evlalio.alsalah.util.PropertyListener;
import com.evlalio.android.Kit;
import com.evlalio.android.ReflectiveAction;
import com.evlalio.android.Tools;
import com.evlalio.android.bc.Wrapper;
import com.evlalio.util.Cancellable;
import com.evlalio.util.Utils;

public class Home extends Activity implements ActionHandler, DatePickerDialog.OnDateSetListener, PropertyListener,
        Runnable {

    private final AndroKit toolkit = AndroKit.getInstance();
	private final Preferences prefs = toolkit.getAppSettings();

    private final CalcModel model = CalcModel.getInstance();

    /**
     * Holds at most one pending alarm, because start cancels the previous one before scheduling.
     */
    private final AlarmHandler alarmHandler = new AlarmHandler();

    /**
     * Receives every action that the switch in onAction does not handle, and its return value is
     * passed back.
     */
    private final MainHandler handler = new MainHandler(this);

	/**
	 * Set after a back press has moved the model to its primary location. The next back press that
	 * the drawer does not consume clears the flag and falls through to the default back handling.
	 */
	private boolean backHome;

    private MainView mainView;

    /**
     * Only chooses the view class from the toolkit's orientation. The view is not initialised
     * here; createContent calls init on it.
     */
    private MainView createMainView() {
        final MainView view;
        if (AndroKit.getInstance().isLandscape()) {
            Log.i("AlSalah", "Setting up for Landscape Mode.");
            view = new MainWide(this);
        } else {
            Log.i("AlSalah", "Setting up for Portrait Mode.");
            view = new MainTall(this);
        }
        return view;
    }

    //---------------------------------------------------------------------------------------------

    private void createContent() {
        // The field is assigned here and then read by onPause, onResume, the key handlers and the
        // finder actions.
        setContentView(mainView = createMainView().init());
    }

    private void quitApp() {
        finish();
    }

    //---------------------------------------------------------------------------------------------
    // Interface Actions
    //---------------------------------------------------------------------------------------------

    private void startActivity(Actions action) {
        // The action's ID is used as the request code so that onActivityResult can map it back
        // with Actions.valueOf.
        startActivityForResult(new Intent(this, action.CLASS), action.ID);
    }

    public void evDate() {
        showDialog(Actions.PLACE_DATE.ID);
    }

    public void evPlaces() { startActivity(Actions.PLACES); }

    public void evToday() { model.today(); }

    /**
     * Menu and context items reach this method through onMenuItem, which maps the item ID to an
     * Actions value. Cases handled here return true.
     */
    public boolean onAction(Actions action) {
        switch (action) {
            case PLACE_DATE: evDate(); break;
            // Stores the model's current location as the home location preference.
            case PLACE_SET_HOME: prefs.setHomeLocation(model.getLocation()); break;
            case HOME: model.goHome(); break;
            case PLACE_EDIT_THIS: Helper.startEditorForResult(this, model.getLocation(), "quick_edit", Actions.PLACE_EDIT_THIS); break;
            case PLACE_ADD_THIS: Helper.startActivityForResult(this, Actions.PLACES, action); break;
            case PLACE_PASSIVE: mainView.startFinder(false); break;
            case PLACE_GPS: mainView.startFinder(true); break;
            case PLACE_HANAFI: model.setImam(Calculator.IMAM_ABU_HANIFA); break;
            case PLACE_SHAFAI: model.setImam(Calculator.IMAM_SHAFAI); break;
            case PLACE_DST_OFF: model.setDstOff(); break;
            case PLACE_DST_AUTO: model.setDstAuto(); break;
            case PLACE_DST_ON: model.setDstOn(); break;
            case QUIT: quitApp(); break;
            default:
                return handler.onAction(action);
        }
        return true;
    }

    //---------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	    // A cancelled result is ignored entirely, including its data.
	    if (resultCode == RESULT_CANCELED) return;

	    // A FINDME result code, whatever the request, starts the passive finder instead of reading
	    // the returned data.
	    if (resultCode == Actions.FINDME.ID) {
		    mainView.startFinder(false);
		    return;
	    }

	    // Request codes that map to no action give null and are ignored.
	    Actions action = Actions.valueOf(requestCode);

        if (action != null) {
            switch (action) {
	            case PLACES:
	                // The returned "action" extra tells which list the index belongs to: stored
	                // places, history, or places with the entry also saved as home. A missing
	                // index reads as -1, which means nothing was chosen.
	                int result = data.getIntExtra("index", -1);
	                if (result >= 0) {
	                    action = (Actions)data.getSerializableExtra("action");
	                    switch (action) {
	                        case PLACES:
								final LocationManager manager = toolkit.getLocationManager();
				                model.setLocation(manager.get(result));
	                            break;

	                        case HISTORY:
	                            final com.evlalio.alsalah.model.History item = toolkit.getHistoryManager().get(result);
	                            model.setLocation(item.location);
	                            break;
	                        case PLACE_SET_HOME:
	                            final LocationManager plm = toolkit.getLocationManager();
	                            Location loc = plm.get(result);
	                            model.setLocation(loc);
	                            prefs.setHomeLocation(loc);
	                            break;
	                    }
				}
	            break;

                case HISTORY:
                    // For a history request, the index comes back under "history", not "index".
                    result = data.getIntExtra("history", -1);
                    if (result >= 0) {
                        com.evlalio.alsalah.model.History item = toolkit.getHistoryManager().get(result);
                        model.setLocation(item.location);
                    }
                    break;

                case IMPORT:
                    // Import returns one location serialised with toRecord under "loc".
                    // Location.fromRecord rebuilds it here, and an empty string means nothing was
                    // selected.
                    String locStr = data.getStringExtra("loc");
                    if (!Utils.isEmpty(locStr)) {
	                    model.setLocation(Location.fromRecord(locStr));
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return onMenuItem(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    // The orientation is requested and the preference listener added before content exists, so
	    // a later language or theme change can rebuild the view.
	    Wrapper.getInstance().setRequestedOrientation(this, Wrapper.ScreenOrientation.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	    prefs.addPropertyListener(this);
	    super.onCreate(savedInstanceState);

        createContent();
        // The model is computed only after the view exists to show the result.
        model.compute();

        // On a new install the find-me flow starts at once.
        if (prefs.isNewInstall()) {
	        Log.i("AlSalah", "AlSalah first launch!");
	        mainView.evFindMe();
        }
        if (!Utils.isEmpty(prefs.getLanguage())) {
            // When a language is set, run applies it 200 ms later, posted through the view.
            mainView.postDelayed(this, 200L);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	    // Menus are keyed on the view's tag holding an Actions value, and untagged views get no
	    // menu.
	    Actions action = (Actions)view.getTag();
	    if (action == null) return;
        switch (action) {
            case FINDME:
                menu.setHeaderTitle(action.NAME);
                Helper.addMenuItem(menu, Actions.PLACES);
	            // The finder items are enabled according to the available location providers.
	            // History is enabled only when entries exist.
	            Helper.addMenuItem(menu, Actions.PLACE_PASSIVE).setEnabled(Kit.isAnyLocationEnabled());
	            Helper.addMenuItem(menu, Actions.PLACE_GPS).setEnabled(Kit.isGPSLocationEnabled());
	            Helper.addMenuItem(menu, Actions.PLACE_SEARCH);
	            Helper.addMenuItem(menu, Actions.HOME);
	            Helper.addMenuItem(menu, Actions.HISTORY).setEnabled(toolkit.hasHistory());
                break;

            case CHANGE:
                menu.setHeaderTitle(action.NAME);
	            Helper.addMenuItem(menu, Actions.PLACE_EDIT_THIS);
                Helper.addMenuItem(menu, Actions.PLACE_DATE);
                // Only the opposite imam is offered.
                Helper.addMenuItem(menu, model.isHanafi() ? Actions.PLACE_SHAFAI : Actions.PLACE_HANAFI);
                // The offered DST item depends on the mode and the zone. In auto mode, a zone
                // above 0 offers Off and zone 0 offers On. With DST on, a zone above 1 offers
                // Auto, otherwise Off. With DST off, a zone above 1 offers Auto, otherwise On. For
                // example, zone 2 with DST on offers Auto.
                Helper.addMenuItem(menu,
			        model.isDstAuto() ?
                        (model.getDstZone() > 0 ? Actions.PLACE_DST_OFF : Actions.PLACE_DST_ON) :
                    model.isDstEnabled() ?
                        (model.getDstZone() > 1 ? Actions.PLACE_DST_AUTO : Actions.PLACE_DST_OFF) :
                        (model.getDstZone() > 1 ? Actions.PLACE_DST_AUTO : Actions.PLACE_DST_ON));
                Helper.addMenuItem(menu, Actions.PLACE_SET_HOME);
                Helper.addMenuItem(menu, Actions.PLACE_ADD_THIS);
                break;

            case SCHEDULE:
                // SCHEDULE opens its activity directly instead of building a menu.
                Helper.startActivity(this, Actions.SCHEDULE);
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Actions action = Actions.valueOf(id);
        switch (action) {
            case TIMEOUT:
                // "Wait more" only dismisses the dialog; the negative button runs the view's
                // STOP_FINDER handler.
                return new AlertDialog.Builder(this)
	                .setMessage(R.string.msg_gps_timeout)
	                .setPositiveButton(R.string.wait_more, null)
	                .setNegativeButton(R.string.wait_stop, mainView.STOP_FINDER)
	                .create();

            case PLACE_DATE:
                // The picker starts at the model's date. Its third button calls evToday by
                // reflection, so that method must stay public under that name.
                DatePickerDialog dpd = new Tools(this).newDatePickerDialog(model.getDate(), this);
                dpd.setButton3(getString(R.string.today), new ReflectiveAction(this, "evToday"));
                return dpd;

            default:
                return super.onCreateDialog(id);
        }
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The date is read from the picker view rather than from the three int arguments.
        model.setDate(Tools.getDate(view));
    }

    @Override
    protected void onDestroy() {
	    // The alarm is cancelled on every destroy. The view and the toolkit are torn down only
	    // when the activity is finishing, not when it is recreated.
	    alarmHandler.cancel();
        if (isFinishing() && mainView != null) {
            mainView.destroy();
	        mainView = null;
        }
        super.onDestroy();
	    prefs.removePropertyListener(this);

	    if (!isFinishing()) {
		    Log.i("AlSalah", "Main activity destroyed.");
	    } else {
		    AndroKit.getInstance().cleanup();
		    Log.i("AlSalah", "Main activity terminated.");
	    }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mainView != null) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mainView.closeDrawer()) return true;

	            if (!backHome && !model.isPrimary()) {
                    model.goPrimary();
		            Toast.makeText(this, R.string.home, Toast.LENGTH_SHORT).show();

		            backHome = true;
                    return true;
                }
	            backHome = false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up events are offered first to the view's menu and reach the default handling only
        // if the menu does not consume them.
        return mainView != null && mainView.getMenu().menuPressed(keyCode, event) ? true
                        : super.onKeyUp(keyCode, event);
    }

    public boolean onMenuItem(MenuItem item) {
        return onAction(Actions.valueOf(item.getItemId()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onMenuItem(item);
    }

    @Override
    protected void onPause() {
	    // Mirrors onResume: the view is paused, data is saved and the receiver is unregistered.
	    mainView.onPause();
        super.onPause();
	    AndroKit.getInstance().saveData();
	    unregisterReceiver(alarmHandler);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == Actions.PLACE_DATE.ID) {
            // Managed dialogs are reused, so the picker is reset to the model's date each time it
            // is shown.
            Tools.setDate((DatePickerDialog)dialog, model.getDate());
        }
        super.onPrepareDialog(id, dialog);
    }

    @Override
    protected void onResume() {
        // The receiver is registered and the model refreshed before start computes the next tick
        // from the model.
        registerReceiver(alarmHandler, new IntentFilter("AlSalah.Alarm.GUI"));
        super.onResume();
        model.refresh();
	    alarmHandler.start();
        mainView.onResume();
    }

    @Override
    public boolean onSearchRequested() {
        // The search key opens Import in search mode under the IMPORT request code, and the chosen
        // place comes back as a "loc" record.
        Helper.startActivityForResult(this, Actions.IMPORT, Actions.PLACE_SEARCH);
        return true;
    }

    //---------------------------------------------------------------------------------------------

    public void propertyChange(Object source, String property) {
        // Only language and theme trigger a rebuild. The old view is destroyed, widgets are told
        // to update, a new view is built for the current orientation and the model is recomputed.
        if ("language".equals(property) || "theme".equals(property)) {
            Log.d("AlSalah", "Regenerating GUI after changes to the " + property);

	        if (mainView != null) {
		        mainView.destroy();
		        mainView = null;
	        }

            Helper.sendWidgetUpdate(this, AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, WidgetProvider.class)));

            createContent();
            model.compute();
        }
    }

    public void run() {
        // Runs from the delayed post in onCreate.
        toolkit.updateLanguage(prefs.getLanguage());
    }

	/**
	 * Chains alarms: each broadcast refreshes the model and schedules the next one, until cancel
	 * is called.
	 */
	private class AlarmHandler extends BroadcastReceiver implements Runnable, Cancellable {
		final AlarmManager alarmManager = (AlarmManager)Kit.getSystemService(ALARM_SERVICE);
		final Intent intent = new Intent("AlSalah.Alarm.GUI");
		PendingIntent alarmIntent;

		@Override public void onReceive(Context context, Intent intent) {
			// The broadcast is handled on the UI thread because run updates the model that the
			// view shows.
			runOnUiThread(this);
		}

		public void run() {
			Log.d("AlSalah", "Auto Refresh");
			model.refresh();
			// Rescheduling after each refresh keeps the alarm chain going.
			start();
		}

		public void start() {
			// Cancelling first leaves no more than one pending alarm.
			cancel();
			final SalahTime next = model.nextTick();
			// The next entry's real time is converted to UTC milliseconds, which the RTC alarm
			// type expects.
			final long nextTime = model.toUTC(next.getRealTime());

			alarmIntent = PendingIntent.getBroadcast(Home.this, 0, intent, 0);
			Wrapper.getInstance().setExact(alarmManager, AlarmManager.RTC, nextTime, alarmIntent);

			Log.d("AlSalah", next.getName() + " Refresh @ " + DateUtils.formatDateTime(Home.this, nextTime,
					DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE));
		}

		/**
		 * Does nothing when no alarm is pending; otherwise cancels it and forgets the intent.
		 */
		@Override public void cancel() {
			if (alarmIntent != null) {
				alarmManager.cancel(alarmIntent);
				alarmIntent = null;
			}
		}
	}
}
