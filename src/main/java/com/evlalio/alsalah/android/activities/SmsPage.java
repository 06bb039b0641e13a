/*
 * Texts one or more saved locations to phone numbers that the user types or picks from contacts.
 * createPanel builds the form and keeps the number field in phoneNo, which evSend and addContact
 * read later; locations comes from SendPage. evPickContact opens the contacts picker, and
 * onActivityResult passes the chosen contact to addContact, which appends its number to the field.
 * evSend splits the field on commas, sends one message per location to each number, and then
 * closes the page.
 */
package com.evlalio.alsalah.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.text.method.DialerKeyListener;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.geo.Parser;
import com.evlalio.alsalah.model.Location;
import com.evlalio.android.ReflectiveAction;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

import java.util.Scanner;

public class SmsPage extends SendPage {

	private EditText phoneNo;
	
	//--Constructor(s)--//

	public SmsPage() {
		super(Resource.getString(R.string.sms));
	}

	//--Listener(s)--//

	public void evPickContact() {
		Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);  
		startActivityForResult(i, Actions.PICK_CONTACT.ID);  
	}

	@Override
	public void evSend() {
		// With no locations there is nothing to send, so only a notice is shown.
		if (Utils.isEmpty(locations)) {
			Toast.makeText(this, R.string.msg_no_send, Toast.LENGTH_SHORT).show();
		}
		else {
			final String input = phoneNo.getText().toString();
			
			if (Utils.isEmpty(input)) {
				Toast.makeText(this, R.string.phone_hint, Toast.LENGTH_SHORT).show();
			}
			else {
				final SmsManager manager = SmsManager.getDefault();
				// Splits the field on commas and trims each piece. For example, "123, ,456" gives
				// "123", "" and "456"; the blank one is skipped, so with two locations four
				// messages go out.
				final Scanner sca = new Scanner(input).useDelimiter(",");
				
				while (sca.hasNext()) {
					String phone = sca.next().trim();					
					if (phone.length() != 0) {						
						for (Location l : locations) {
							manager.sendTextMessage(phone, null, Parser.toMessage(l), null, null);
						}
					}
				}
				// Closes the page after the loop, even when every piece was blank, for example for
				// an input of ",".
				finish();
			}
		}
	}

	//--System Callback(s)--//
	
	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		
		// Only a successful reply to the contact-pick request is handled; cancelled picks and
		// other request codes are ignored.
		if (reqCode == Actions.PICK_CONTACT.ID && resCode == Activity.RESULT_OK)  
	         addContact(data.getData());
	}
	
	//--Panel Creation--//
	
	@Override
	public ViewGroup createPanel() {
		final LinearLayout panel = new LinearLayout(this);
		panel.setPadding(UIFactory.more, 0, UIFactory.more, 0);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);

		final LinearLayout.LayoutParams lpa = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpa.setMargins(0, UIFactory.less, 0, UIFactory.gap);

		// A single location is named in the text; for several, only the count is shown.
		final TextView msg1 = T.newLabel(locations.length == 1
				? Resource.getString(R.string.sending_x, locations[0].toString())
				: Resource.getString(R.string.sending_x_places, locations.length)
				);

		panel.addView(msg1, lpa);
		
		final LinearLayout line = new LinearLayout(this);
		line.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
		// Weight 1 lets the number field take the width left beside the search icon, and that icon
		// calls evPickContact by name.
		line.addView(this.phoneNo = T.newEdit(), Tools.linearParam(1));
		line.addView(T.newImage(android.R.drawable.ic_menu_search, new ReflectiveAction(this, "evPickContact")));
		
		panel.addView(line);

		final TextView msg2 = T.newLabel(locations.length == 1
				? R.string.msg_sms_note
				: R.string.msg_sms_note_multi
				);

		panel.addView(msg2, lpa);
		
		final TextView msg3 = T.newLabel(R.string.msg_sms_got_app);

		panel.addView(msg3, lpa);
		
		phoneNo.setGravity(Gravity.TOP);
		phoneNo.setLines(3);
		phoneNo.setHint(R.string.phone_hint);
		phoneNo.setKeyListener(DialerKeyListener.getInstance());
		// The keyboard's send action is routed to SEND_CMD, matching the IME_ACTION_SEND option
		// set below.
		phoneNo.setOnEditorActionListener(SEND_CMD);
		phoneNo.setImeOptions(EditorInfo.IME_ACTION_SEND);
		phoneNo.setVerticalScrollBarEnabled(true);
		phoneNo.setMovementMethod(new ScrollingMovementMethod());

		return panel;
	}

	//--Helper Method(s)--//

	private void addContact(Uri contactData) {  
		String phone = null;

		if (contactData != null) {
			// The last path segment of the picked contact's URI is taken as its id for the phone
			// query.
			String cid = contactData.getLastPathSegment();  

			String[] columns = new String[] { 
					ContactsContract.Contacts.DISPLAY_NAME, 
					Phone.NUMBER, 
					Phone.TYPE 
			};  

			// Selects the phone rows that belong to that contact id, with the id passed as a
			// selection argument.
			Cursor c = getContentResolver().query(
					Phone.CONTENT_URI, // Uri 
					columns, // Projection
					Phone.CONTACT_ID + " = ?", // Selection
					new String[] { cid }, // Selection Arguments 
					null); // Sort order

			// Only the first phone row is used; if the contact has no number, phone stays null and
			// the field is left unchanged.
			if (c.moveToFirst()) {  
				c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));  
				phone = c.getString(c.getColumnIndex(Phone.NUMBER));  
			}  

			c.close();
			
			// A new number is appended after ", " so that evSend's comma split treats it as a
			// separate recipient; for example "123" plus "456" becomes "123, 456".
			if (phone != null) {
				String rnos = phoneNo.getText().toString().trim();
				
				if (rnos.length()==0)
					phoneNo.setText(phone);
				else
					phoneNo.setText(rnos+", "+phone);
			}
		}
	}  
	
}
