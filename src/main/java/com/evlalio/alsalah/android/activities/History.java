/*
 * Shows the stored history of locations and lets the user pick one. The list adapter reads rows
 * straight from the shared history store, and each row shows an entry's location with its date and
 * time. A tap returns the chosen position to the calling activity as the "history" extra with
 * RESULT_OK and closes the screen.
 */
package com.evlalio.alsalah.android.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TwoLineListItem;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.db.HistoryStore;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

import java.text.DateFormat;

public class History extends ListActivity {

	/**
	 * Taken from the shared kit when the activity object is constructed, and used by the adapter
	 * for every count and row.
	 */
	private final HistoryStore history = AndroKit.getInstance().getHistoryManager();
	
	private final DateFormat DATE_FORMAT = DateFormat.getDateTimeInstance();
	
	private final Tools T = new Tools( this );
	
	/**
	 * Adapter over the history store; count, items and rows each read the store at the moment they
	 * are asked.
	 */
	private class HistoryAdapter extends BaseAdapter {
		
	    LayoutInflater inflater;
	    
	    public HistoryAdapter() {
	    	inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// Called once before the list asks for any row; its return value is not kept.
	    	history.getHistory(); 
	    }
	    
		@Override
		public int getCount() {
			return history.size();
		}

		@Override
		public Object getItem(int position) {
			return history.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, the same index that done passes back.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TwoLineListItem v;
			// Padding and text sizes are set only when a row is first inflated; recycled rows keep
			// them and just get new text.
			if (convertView == null) {
				v = (TwoLineListItem)inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
				v.setPadding(UIFactory.pad, UIFactory.more, UIFactory.pad, UIFactory.more);
				
				T.setTextSize(v.getText1(), UIFactory.textBigger);
				T.setTextSize(v.getText2(), UIFactory.textSmall);
				
			} else
				v = (TwoLineListItem)convertView;
			com.evlalio.alsalah.model.History h = history.get(position);
			v.getText1().setText(h.location.toString());
			v.getText2().setText(DATE_FORMAT.format(h.date));
			return v;
		}
		
	}
	
	
	/**
	 * Puts the selected position into the intent that started this screen, so the caller reads it
	 * from the result as "history".
	 */
	private void done(int sel) {
		Intent intent = getIntent();
		intent.putExtra("history", sel);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setTitle( "AlSalah - " + Resource.getString(R.string.history) );
		getListView().setCacheColorHint(0);
		setListAdapter( new HistoryAdapter() );
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		done(position);
	}

}
