/*
 * Carries out the app's actions for an Activity: onAction maps each action to starting a screen,
 * showing a choice dialog, setting a result or finishing the activity. Each choice dialog lists
 * CharActions, and ActionCommand passes a pick to the handler fixed at construction. That handler
 * is the activity itself when it implements ActionHandler, otherwise this object. The email
 * helpers build a chooser limited to installed apps whose package name contains 'gm' or 'mail'.
 * The SMS helper hands the locations to SmsPage in an intent extra.
 */
package com.evlalio.alsalah.android.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.Helper;
import com.evlalio.alsalah.android.activities.SmsPage;
import com.evlalio.alsalah.android.geo.Parser;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.alsalah.model.Location;
import com.evlalio.android.bc.Wrapper;
import com.evlalio.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainHandler implements ActionHandler
{
	/**
	 * Read once per instance from the platform's long-press timeout, in milliseconds.
	 */
	private final int longPressMillis = ViewConfiguration.getLongPressTimeout();

	private final Activity ctx;
	private final ActionHandler handler;
	/**
	 * Both option arrays are built on first use and reused after that.
	 */
	private CharActions[] newOptions;
	private CharActions[] shareOptions;

	public MainHandler(Activity ctx) {
		this(ctx, ctx instanceof ActionHandler ? (ActionHandler)ctx : null );
	}
	
	public MainHandler(Activity ctx, ActionHandler handler) {
		this.ctx = ctx;
		// When no handler is given, dialog picks come back to this object's own onAction.
		this.handler = Utils.defaultIfNull(handler, this);
	}

	private CharActions[] getNewOptions() {
		if( newOptions==null )
			 newOptions = Helper.toCharActions(Actions.PLACE_INTERNET, Actions.PLACE_GPS, Actions.PLACE_MANUAL);
		return newOptions;
	}

	private CharActions[] getShareOptions() {
		if( shareOptions==null )
			 shareOptions = Helper.toCharActions(Actions.PLACE_SMS, Actions.PLACE_EMAIL);
		return shareOptions;
	}

	/**
	 * The items serve as the dialog labels, and the ActionCommand built from the same array turns
	 * the tapped index into that item's action.
	 */
	private void showDialog(int title, CharActions... items) {
		new AlertDialog.Builder(ctx)
		.setItems(items, new ActionCommand(handler, items))
		.setTitle(title)
		.create()
		.show();
	}

	public Intent createMailIntent(String msg) {
		Intent intent;
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/plain");
		// Asks the package manager for every activity that accepts a plain-text send; if there are
		// none, it shows the no-mail toast and returns null.
		List<ResolveInfo> ris = ctx.getPackageManager().queryIntentActivities(it, 0);
		if( ris.isEmpty() ) {
			Toast.makeText(ctx, R.string.error_no_mail, Toast.LENGTH_SHORT).show();
			intent = null;
		} else {
			List<Intent> list = new ArrayList<Intent>();
			for(ResolveInfo r : ris) {
				String name = r.activityInfo.packageName;
				// Only packages whose name contains 'gm' or 'mail' are kept; e.g. com.example.mail
				// matches and com.example.chat does not. Each kept package gets its own intent
				// aimed at it.
				if( name.matches(".*(gm|mail).*") ) {
					Intent intent2 = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(r.activityInfo.packageName);
					intent2.putExtra                      (Intent.EXTRA_SUBJECT, ctx.getString(R.string.msg_email_subject));
					intent2.putExtra                      (Intent.EXTRA_TEXT, msg);
					list.add(intent2);
				}
			}


			// Senders exist but none matched the mail pattern, so the same toast is shown and null
			// is returned.
			if( list.isEmpty() ) {
				Toast.makeText(ctx, R.string.error_no_mail, Toast.LENGTH_SHORT).show();
				intent = null;
			} else {
				Intent first = list.remove(0);                                  	// Add The first Intent to a Chooser
				intent = Intent.createChooser(first, ctx.getString(R.string.share_loc));
				intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, list.toArray( new Parcelable[list.size()] ));   // Add the remaining Intents to the Chooser
			}
		}
		return intent;
	}
	
	/**
	 * Filters senders the same way as createMailIntent, but uses text/html and attaches the file
	 * as a stream through a file Uri instead of putting text in the body.
	 */
	public Intent createScheduleMailIntent(File file, String subject) {
		Intent intent;
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("text/html");
		List<ResolveInfo> ris = ctx.getPackageManager().queryIntentActivities(it, 0);
		if( ris.isEmpty() ) {
			Toast.makeText(ctx, R.string.error_no_mail, Toast.LENGTH_SHORT).show();
			intent = null;
		} else {
			List<Intent> list = new ArrayList<Intent>();
			for(ResolveInfo r : ris) {
				String name = r.activityInfo.packageName;
				if( name.matches(".*(gm|mail).*") ) {
					Intent intent2 = new Intent(Intent.ACTION_SEND).setType("text/html").setPackage(r.activityInfo.packageName);
					intent2.putExtra                      (Intent.EXTRA_SUBJECT, subject);
					intent2.putExtra                      (Intent.EXTRA_STREAM,  Uri.fromFile(file));
					list.add(intent2);
				}
			}

			if( list.isEmpty() ) {
				Toast.makeText(ctx, R.string.error_no_mail, Toast.LENGTH_SHORT).show();
				intent = null;
			} else {
				Intent first = list.remove(0);                                  	// Add The first Intent to a Chooser
				intent = Intent.createChooser(first, ctx.getString(R.string.schedule));
				intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, list.toArray( new Parcelable[list.size()] ));   // Add the remaining Intents to the Chooser
			}
		}
		return intent;
	}

	public boolean email(Location... locs)
	{
		boolean handled;
		if( Utils.isEmpty(locs) ) {
			Toast.makeText(ctx.getBaseContext(), R.string.msg_no_send, Toast.LENGTH_SHORT).show();
			handled = false;
		} else {
			// Parser.toMessage builds the body from the locations; the method returns true
			// whenever locations were given, whether or not a mail app was found.
			Intent intent = createMailIntent( Parser.toMessage(locs) );
			if(intent!=null) {
				ctx.startActivity(intent);
			}
			handled = true;
		}
		return handled;
	}
	
	public boolean emailSchedule(File file, String subject)
	{
		boolean handled;
		// A null or missing file returns false with no toast; false is also returned when no mail
		// app matches.
		if( file==null || !file.exists()) {
			handled = false;
		} else {
			Intent intent = createScheduleMailIntent(file, subject);
			if(intent!=null) {
				ctx.startActivity(intent);
				handled = true;
			} else
				handled = false;
		}
		return handled;
	}

	public boolean isMenuUp(int keyCode, KeyEvent event) {
		// dur is how long the key has been held, from its down time to this event's time; the
		// event must also not be reported as canceled by Wrapper.
		long dur = event.getEventTime() - event.getDownTime();
		return (keyCode==KeyEvent.KEYCODE_MENU) && (dur<longPressMillis || dur>longPressMillis>>2) && !Wrapper.getInstance().isCanceled(event);
	}

	@Override
	public boolean onAction(Actions action)
	{
		boolean handled = true;
		// A null action is reported as unhandled before the switch, since switching on a null enum
		// throws NullPointerException.
		if(action==null)
			handled = false;
		else switch(action) {
		// OPTIONS, PLACES and HISTORY open their own screen for a result; IMPORT opens the import
		// screen with IMPORT_EMAIL, while PLACE_INTERNET and PLACE_SEARCH open that same screen
		// with the action itself passed along.
		case OPTIONS:
		case PLACES:
		case HISTORY:   Helper.startActivityForResult(ctx, action);          break;
		case SCHEDULE:  Helper.startActivity(ctx, Actions.SCHEDULE);                 break;
		case IMPORT:    Helper.startActivityForResult(ctx, Actions.IMPORT, Actions.IMPORT_EMAIL); break;
		case HELP:
		case ABOUT:
		// HELP, ABOUT and PLACE_SMS start the class stored on the action, without asking for a
		// result.
		case PLACE_SMS: ctx.startActivity( new Intent(ctx, action.CLASS) );  break;
		case PLACE_ADD_THIS: Helper.startEditorForResult (ctx, CalcModel.getInstance().getLocation(), "add_this", Actions.PLACE_EDIT);     break;
		// PLACE_NEW and PLACE_SHARE show a dialog titled by the action's NAME resource; a pick,
		// such as PLACE_GPS, returns through the handler set at construction.
		case PLACE_NEW:      showDialog      (action.NAME, getNewOptions());     break;
		// Finishes with Actions.FINDME.ID as the result code, so the activity that started this
		// one receives that code.
		case PLACE_GPS:      ctx.setResult   (Actions.FINDME.ID); ctx.finish();  break;
		case PLACE_SHARE:    showDialog      (action.NAME, getShareOptions());   break;
		case PLACE_INTERNET:
		case PLACE_SEARCH:   Helper.startActivityForResult(ctx, Actions.IMPORT, action); break;
		case QUIT:           ctx.finish();                                       break;
		// Any other action, PLACE_EMAIL included, returns false.
		default:             handled = false;
		}
		return handled;
	}
	
	public boolean sms(Location... locs)
	{
		boolean handled;
		if( Utils.isEmpty(locs) ) {
			Toast.makeText(ctx.getBaseContext(), R.string.msg_no_send, Toast.LENGTH_SHORT).show();
			handled = false;
		} else {
			// The locations go into the 'locs' extra as an ArrayList in the given order; no
			// locations shows a toast and returns false.
			ArrayList<Location> list = new ArrayList<Location>(Arrays.asList(locs));
			Intent intent = new Intent(ctx, SmsPage.class);
			intent.putExtra("locs", list);
			ctx.startActivity(intent);
			handled = true;
		}
		return handled;
	}
	
}
