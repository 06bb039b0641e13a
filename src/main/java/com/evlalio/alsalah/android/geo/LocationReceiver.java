package com.evlalio.alsalah.android.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.evlalio.alsalah.android.Actions;
import com.evlalio.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LocationReceiver extends BroadcastReceiver {

	private static SmsMessage[] parse(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) return null;
		Object pdus[] = (Object[])bundle.get("pdus");
		List<SmsMessage> msgs = new ArrayList<SmsMessage>(pdus.length);
		for (Object pdu : pdus) {
			//noinspection deprecation
			msgs.add(SmsMessage.createFromPdu((byte[])pdu));
		}
		return msgs.toArray(new SmsMessage[msgs.size()]);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Counts parts that carried place data; it is compared with msgs.length before the
		// broadcast is aborted.
		int count = 0;
		SmsMessage msgs[] = parse(intent);
		if (msgs == null || msgs.length == 0) return;
		
		String body = null;
		if (msgs.length > 1) {
			StringBuilder sb = new StringBuilder("@AlSalah://");
			int pos = sb.length();
			int cnt = Parser.parseMessage(msgs, sb);
			// cnt counts parts that had a start marker, and the length check confirms at least one
			// valid record was appended. The merged text has no end marker, so Parser.parseBody
			// reads it to the end.
			if (cnt != 0 && sb.length() != pos) {
				body = sb.toString();
				count = cnt;
			}
		} else {
			body = Parser.parseMessage(msgs[0]);
			if (!Utils.isEmpty(body))
				count = 1;
		}
		if (Utils.isEmpty(body)) return;
		// every part carried place data, so keep the SMS out of the inbox
		if (count == msgs.length)
			abortBroadcast();
		if (count > 0) {
			// The new-task flag lets the activity be started from a receiver context.
			Intent it = new Intent(context, Actions.IMPORT.CLASS)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("action", Actions.PLACE_SMS)
				.putExtra("enc_msg", body);
			context.startActivity(it);
		}
	}

}
