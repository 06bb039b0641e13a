/*
 * Shows a menu of Actions inside a PopupWindow that hosts this FrameLayout, either as a text list
 * or as an icon grid. toggle opens it as a drop-down under the anchor, using the adapter's
 * horizontal offset, or closes it. The flag on tracks the open state, and onDismiss clears it
 * whenever the window closes by any route. Picking an item passes the action to the handler and
 * then closes the popup. The host can forward the menu key through menuPressed, while back and
 * menu releases inside the open popup close it from dispatchKeyEvent.
 */
package com.evlalio.alsalah.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.logic.ActionHandler;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.android.adapter.AbstractListAdapter;
import com.evlalio.android.bc.Wrapper;
import com.evlalio.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.evlalio.alsalah.android.UIFactory.*;

public class MenuPopup extends FrameLayout implements View.OnClickListener, PopupWindow.OnDismissListener {

	private static final int 			TEXTSIZE 	= UIFactory.textBigger;

	/**
	 * Shared extra actions appended after the caller's own by merged; while it stays empty, only
	 * the caller's enabled actions appear.
	 */
	private static List<Actions> 		ACTIONS 	= Collections.emptyList();
	
	private final Tools 				T 			= new Tools(getContext());
	
	private PopupWindow 				popup;
	private ActionHandler 				handler;
	private MenuAdapter 				adapter;
	private View 						anchor;
	/**
	 * Mirrors whether the popup is showing; onDismiss resets it so that outside touches and item
	 * clicks keep toggle in step.
	 */
	private boolean 					on;
	/**
	 * Only read by MenuAdapter.getLeft, where it flips the sign of the drop-down offset.
	 */
	private boolean 					reverse;
	
	/**
	 * The PopupWindow must exist before createContent, because createGrid and createList size it.
	 * Focusable lets key events reach dispatchKeyEvent, and with outside-touchable set, a touch
	 * outside closes the window.
	 */
	public MenuPopup(Context ctx, View anchor, boolean cols, ActionHandler handler, Actions... actions) {
		super(ctx);
		this.anchor = anchor;
		this.handler = handler;
		setId(R.id.menu);
		
		popup = new PopupWindow(this);
		createContent(cols, actions);
		
		popup.setFocusable(true);
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(this);
	}
	
	private void createContent(boolean showIcons, Actions... actions) {
		setPadding(less, less, less, less);
		setBackgroundResource(R.drawable.bg_popup);

		// The adapter also serves as the click and selection listener and as the Runnable that
		// toggle posts, so one object drives both the content and its refresh.
		adapter = showIcons ? new CellAdapter(merged(actions)) : new MenuAdapter(merged(actions));
		
		AbsListView listView = showIcons ? createGrid(adapter) : createList(adapter);
		
		listView.setOnItemClickListener(adapter);
		listView.setOnItemSelectedListener(adapter);
		addView(listView);
	}

	private GridView createGrid(ListAdapter adapter) {
		GridView grid = T.newGrid();
		grid.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		grid.setAdapter(adapter);
		grid.setColumnWidth(menuGrid);
		grid.setVerticalSpacing(gap);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setPadding(more, more, more, more);
		grid.setBackgroundDrawable(UIFactory.createCanvasBg());
		grid.setCacheColorHint(Color.TRANSPARENT);
		grid.setFadingEdgeLength(0);
		// The grid popup covers nearly the whole screen: height less three xtra, width less a more
		// on each side.
		popup.setHeight(T.height() - xtra * 3);
		popup.setWidth(T.width() - more * 2);
		return grid;
	}

	private ListView createList(ListAdapter adapter) {
		ListView list = T.newList();
		list.setAdapter(adapter);
		list.setBackgroundDrawable(UIFactory.createCanvasBg());
		list.setDivider(UIFactory.graydiv);
		list.setPadding(0, pad, 0, pad);
		list.setDividerHeight(one);
		list.setCacheColorHint(Color.TRANSPARENT);
		list.setHeaderDividersEnabled(false);
		list.setFadingEdgeLength(0);
		Wrapper.getInstance().setOverscrollFooter(list, null);
		Rect boundRect = new Rect();
		Paint p = new Paint();
		p.setTextSize(TEXTSIZE);
		p.getTextBounds("Xy", 0, 2, boundRect);
		// Each row is the taller of the icon and the height of "Xy", which has both an ascender
		// and a descender, plus pad above and below. For example, icon 32, text 20, pad 8 gives
		// 48. Five items then ask for 240 + xpad + margin, capped at the screen height minus one
		// row.
		int itemHeight = Math.max(menuIcon, boundRect.height()) + pad * 2;
		popup.setHeight(Math.min((adapter.getCount() * itemHeight) + xpad + margin, T.height() - itemHeight));
		popup.setWidth((T.min() >> 1) + gap);
		return list;
	}

	private boolean isMenuUp(KeyEvent e) {
		final long duration = e.getEventTime() - e.getDownTime();
		// An event flagged as canceled never counts as a menu release here.
		return (duration < ViewConfiguration.getLongPressTimeout() || duration > (ViewConfiguration.getLongPressTimeout() >> 2)) && !Wrapper.getInstance().isCanceled(e);
	}

	/**
	 * The caller's enabled actions come first, skipping any already in ACTIONS, then the enabled
	 * ACTIONS. With given [A, B] and ACTIONS [B, C], all enabled, the result is [A, B, C]. When no
	 * actions are given, ACTIONS itself is returned unfiltered.
	 */
	private static List<Actions> merged(Actions... actions) {
		if(Utils.isEmpty(actions)) {
			return ACTIONS;
		} else {
			List<Actions> newAR = new ArrayList<Actions>(ACTIONS.size() + actions.length);
			for (Actions a : actions) if(a.ENABLED && !ACTIONS.contains(a)) newAR.add(a);
			for (Actions a : ACTIONS) if(a.ENABLED) newAR.add(a);
			return newAR;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only a completed, non-canceled release of back or menu closes the popup and is consumed;
		// every other key goes through normal dispatch.
		if(event.getAction()==KeyEvent.ACTION_UP && !Wrapper.getInstance().isCanceled(event)) switch(event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK: 
			case KeyEvent.KEYCODE_MENU: popup.dismiss(); return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Lets the host activity forward its key events; it returns true only when a menu release
	 * toggled the popup.
	 */
	public boolean menuPressed(final int keyCode, final KeyEvent event) {
		boolean processed = false;
		if(keyCode == KeyEvent.KEYCODE_MENU && isMenuUp(event)) {
			toggle();
			processed = true;
		}
		return processed;
	}

	@Override
	public void onClick(View v) {
		toggle();
	}

	@Override
	public void onDismiss() {
		on = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if(e.getAction() == MotionEvent.ACTION_DOWN) {
			final float x = e.getX();
			final float y = e.getY();
			// A press whose coordinates fall outside the view's top, left, bottom and right bounds
			// closes the popup and is consumed.
			if(y < getTop() || x < getLeft() || y > getBottom() || x > getRight()) {
				popup.dismiss();
				return true;
			}
		}
		return super.onTouchEvent(e);
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}
	
	public void toggle() {
		on = !on;
		if(on) {
			// The x offset comes from the adapter, so the grid and list variants position
			// differently. Posting the adapter makes its run refresh the rows after the window has
			// been shown.
			popup.showAsDropDown(anchor, adapter.getLeft(), 0);
			post(adapter);
		} else {
			popup.dismiss();
		}
	}
	
	private class CellAdapter extends MenuAdapter {

		/**
		 * An icon-sized bitmap stands in for actions without an icon, so every cell keeps the same
		 * top drawable size and its label at the same height.
		 */
		private final Drawable deficon = new BitmapDrawable(getResources(), Bitmap.createBitmap(menuIcon, menuIcon, Config.ARGB_4444));
		private final ViewGroup.LayoutParams lparam = new AbsListView.LayoutParams(menuCell, menuCell);
		
		protected CellAdapter(List<Actions> items) {
			super(items);
			deficon.setBounds(0, 0, menuIcon, menuIcon);
		}
		
		@Override
		protected TextView createView(Actions action, boolean selected) {
			TextView tv = new TextView(getContext());
			tv.setId(action.NAME);
			T.setTextSize(tv, UIFactory.textTiny);
			tv.setTextColor(UIFactory.white);
			tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			tv.setSingleLine();
			tv.setEllipsize(TruncateAt.END);
			// The negative padding pulls the label up toward the icon above it.
			tv.setCompoundDrawablePadding(-T.px(5));
			tv.setBackgroundDrawable(Resource.getImage(R.drawable.button, true));
			T.setPadding(tv, 5, 5, 5, 5);
			tv.setLayoutParams(lparam);
			updateView(tv, action);
			return tv;
		}
		
		@Override
		protected int getLeft() {
			// Grid cells use a fixed offset instead of aligning the popup to the anchor's width.
			return xtra;
		}
		
		@Override
		protected void updateView(TextView tv, Actions action) {
			tv.setText(action.NAME);
			Drawable icon;
			if(action.ICON == 0) {
				icon = deficon;
			} else {
				icon = Resource.getImage(action.ICON);
				icon.setBounds(0, 0, menuIcon, menuIcon);
			}
			tv.setCompoundDrawables(null, icon, null, null);
			tv.setTextColor(UIFactory.timing);
		}
		
	}

	private class MenuAdapter extends AbstractListAdapter<Actions> implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, Runnable {

		/**
		 * -1 means no row is selected; it is set by onItemSelected and cleared by
		 * onNothingSelected.
		 */
		private int selection = -1;
		/**
		 * An invisible (alpha 0) icon-sized placeholder that keeps labels aligned when an action
		 * has no icon or its image cannot be loaded.
		 */
		private final Drawable EMPTY = new ShapeDrawable();
		/**
		 * Read once per adapter, this decides in updateView whether the icon sits to the right or
		 * the left of the text.
		 */
		private final boolean	 RTL = AndroKit.getInstance().getAppSettings().isRtl();
		
		protected MenuAdapter(List<Actions> items) {
			super(MenuPopup.this.getContext(), items);
			EMPTY.setBounds(0, 0, menuIcon, menuIcon);
			EMPTY.setAlpha(0);
		}
		
		protected TextView createView(Actions action, boolean selected) {
			TextView tv = new TextView(getContext());
			tv.setCompoundDrawablePadding(pad);
			tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tv.setPadding(more, pad, more, pad);
			tv.setEllipsize(TruncateAt.END);
			T.setTextSize(tv, TEXTSIZE);
			Wrapper.getInstance().setTextAlignment(tv, Wrapper.TextAlignment.TEXT_ALIGNMENT_VIEW_START);
			tv.setSingleLine();
			updateView(tv, action);
			return tv;
		}
		
		protected int getLeft() {
			// Offset for showAsDropDown. With anchor 100 and popup 300, it is -200, which lines up
			// the popup's right edge with the anchor's right edge. With reverse it is +200.
			return reverse ? popup.getWidth() - anchor.getWidth() : anchor.getWidth() - popup.getWidth();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Actions action = getItem(position);
			boolean selected = selection == position;
			TextView tv = null;
			if(convertView == null) {
				tv = createView(action, selected);
			} else {
				tv = (TextView)convertView;
			}
			// Recycled views may still show another action, so the text and icon are rebound on
			// every call.
			updateView(tv, action);
			return tv;
		}
		
		@Override
		public void onItemClick(AdapterView<?> ad, View v, int position, long id) {
			// The handler runs before dismissal, while the popup is still showing.
			handler.onAction(getItem(position));
			popup.dismiss();
		}

		@Override
		public void onItemSelected(AdapterView<?> ad, View v, int position, long id) {
			selection = position;
			notifyDataSetChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> ad) {
			selection = -1;
		}

		@Override
		public void run() {
			notifyDataSetChanged();
		}

		protected void updateView(TextView tv, Actions action) {
			tv.setText(action.NAME);
			tv.setTextColor(UIFactory.timing);
			// Falls back to EMPTY when the action has no icon or the image lookup yields null. The
			// bounds are set on every bind because drawables may be shared between rows.
			Drawable dr = Utils.defaultIfNull(action.ICON == 0 ? null : Resource.getImage(action.ICON), EMPTY);
			dr.setBounds(0, 0, menuIcon, menuIcon);
			if(RTL) {
				tv.setCompoundDrawables(null, null, dr, null);
			} else {
				tv.setCompoundDrawables(dr, null, null, null);
			}
		}
	}
	
	
}
