/*
 * An abstract home-screen layout. The constructor builds a header, a two-panel flipper of
 * TimePanels and a sliding drawer whose handle is a GadgetPanel and whose content is a
 * QiblaCanvas; subclasses place these in createContent. init must follow construction: it creates
 * the column images, calls createContent, and registers this view with the model, the drawer, a
 * fling touch handler and the header; destroy undoes these registrations. Model callbacks refresh
 * the header and the visible TimePanel. A GPS search starts in startFinder, which swaps the places
 * button to a stop icon, and every ending path goes through gpsStopped, which restores it.
 */
package com.evlalio.alsalah.android.view;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Artist;
import com.evlalio.alsalah.android.Helper;
import com.evlalio.alsalah.android.Preferences;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.activities.Home;
import com.evlalio.alsalah.android.geo.Locator;
import com.evlalio.alsalah.engine.SalahTime;
import com.evlalio.alsalah.model.CalcListener;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.alsalah.model.CalcResult;
import com.evlalio.alsalah.model.Location;
import com.evlalio.alsalah.model.LocationListener;
import com.evlalio.android.Command;
import com.evlalio.android.ReflectiveAction;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.android.event.ContextMenuOnClick;
import com.evlalio.android.gps.LocatorListener;
import com.evlalio.android.gps.LocatorTimeout;
import com.evlalio.util.Utils;

public abstract class MainView extends RelativeLayout 
						  implements CalcListener, LocationListener, LocatorListener, LocatorTimeout, SlidingDrawer.OnDrawerOpenListener, SlidingDrawer.OnDrawerCloseListener {

	/**
	 * View ids offset from Actions.HOME.ID, so they stay apart from the editor's ids.
	 */
	private static final int HEADER   = Actions.HOME.ID + 1, 
							  FLIPPER  = Actions.HOME.ID + 2, 
							  TIMING1  = Actions.HOME.ID + 3, 
							  TIMING2  = Actions.HOME.ID + 4,
							  DRAWER   = Actions.HOME.ID + 5;

	// ATTRIBUTES:  ===========================================================================
	
	protected final Tools T;
	protected final Preferences prefs;
	protected final CalcModel model;
	protected final ArchLayout header;
	protected final ViewFlipper chart;
	protected final SlidingDrawer drawer;
	protected final GadgetPanel gadget;
	protected final QiblaCanvas compass;
	/**
	 * These are not final because init creates them, after the constructor has run.
	 */
	protected ImageView colWest, colEast;
	
	protected final Home home;

	private final FlingGesture fling;
	/**
	 * Set when Locator reports a fix. It decides whether locationChanged shows the "found"
	 * message, and gpsStopped clears it.
	 */
	private boolean fromGPS;
	private MenuPopup menu;
	
	// CONSTRUCTORS:  ===========================================================================

	public MainView(Home home) {
		// The create* methods can be overridden and are called from this constructor, so an
		// override runs before the subclass's own fields are initialized. The drawer layout must
		// contain a GadgetPanel with id handle and a QiblaCanvas with id content, or these casts
		// fail.
		super(home);
		this.home = home;
		this.T = new Tools(getContext());
		this.prefs = AndroKit.getInstance().getAppSettings();
		this.model = CalcModel.getInstance();
		
		this.header = createHeaderPane();
		this.chart  = createTimeFlipper();
		this.drawer = createGadgetDrawer();
		this.gadget = (GadgetPanel)drawer.findViewById(R.id.handle);
		this.compass= (QiblaCanvas)drawer.findViewById(R.id.content);
		
		this.fling  = new FlingGesture();
		
		compass.setGadgetPanel(gadget);
		compass.setBackgroundDrawable(UIFactory.createCanvasBg());
	}

	// METHODS:   ===============================================================================
	
	public void onPause() {
	
	}
	
	public void onResume() {

	}

	/**
	 * Ends a GPS run. It closes the timeout dialog, clears the status, gives the places button its
	 * icon and context-menu click back, drops the timeout listener, and shows any non-empty
	 * message as a toast.
	 */
	private void gpsStopped(String message) {
		home.removeDialog(Actions.TIMEOUT.ID);
		gadget.clearStatus();
		setButtonImage(Actions.FINDME.ID, Artist.createPlacesButton(), CONTEXT_MENU_CMD);
		Locator.getInstance().setTimeoutListener(null);
		if (!Utils.isEmpty(message))
			Toast.makeText(home, message, Toast.LENGTH_SHORT).show();
		fromGPS = false;
	}
	
	private ImageView newImageView(Drawable d) {
		ImageView image = T.stamp(new ImageView(home));
		image.setImageDrawable(d);
		return image;
	}

	/**
	 * Does nothing when no view has that id, as with MainMini, which adds no buttons. A null
	 * listener keeps the current one.
	 */
	private void setButtonImage(int buttonId, Drawable image, OnClickListener listener) {
		ImageView button = (ImageView)findViewById(buttonId);
		if (button != null) {
			button.setImageDrawable(image);
			if (listener != null)
				button.setOnClickListener(listener);
		}
	}
	
	// ACTIONS:  ================================================================================

	public boolean closeDrawer(){
		// Reports whether a close was started, so the caller knows whether the drawer was open.
		boolean closed = false;
		if (drawer.isOpened()) {
			drawer.animateClose();
			closed = true;
		}
		return closed;
	}
		
	/**
	 * A tap opens the context menu registered with home, and a long press calls home's evPlaces by
	 * reflection.
	 */
	protected View createChangeButton() {
		ImageButton button = T.stamp(T.newImageButton(Artist.createChangeButton()), Actions.CHANGE.ID);
		button.setTag(Actions.CHANGE);
		home.registerForContextMenu(button);
		button.setOnClickListener(CONTEXT_MENU_CMD);
		button.setOnLongClickListener(new ReflectiveAction(home, "evPlaces"));
		button.setBackgroundDrawable(null);
		return button;
	}

	protected abstract void createContent();
	
	protected SlidingDrawer createGadgetDrawer() {
		SlidingDrawer drawer = (SlidingDrawer)View.inflate(home, R.layout.drawer, null);
		drawer.setId(DRAWER);
		return drawer;
	}

	protected ArchLayout createHeaderPane() {
		ArchLayout ah = new ArchLayout(home, false);
		ah.setId(HEADER);
		menu = ah.getMenu();
		return ah;
	}

	/**
	 * A tap opens the context menu, and a long press starts a GPS search through this view's
	 * evFindMe.
	 */
	protected View createPlacesButton() {
		ImageButton button = T.stamp(T.newImageButton(Artist.createPlacesButton()), Actions.FINDME.ID);
		button.setTag(Actions.FINDME);
		home.registerForContextMenu(button);
		button.setOnClickListener(CONTEXT_MENU_CMD);
		button.setOnLongClickListener(new ReflectiveAction(this, "evFindMe"));
		button.setBackgroundDrawable(null);
		return button;
	}

	protected ViewFlipper createTimeFlipper() {
		ViewFlipper flipper = new ViewFlipper(home);
		flipper.setId(FLIPPER);
		flipper.addView(createTimePanel(TIMING1));
		flipper.addView(createTimePanel(TIMING2));
		return flipper;
	}
	
	protected TimePanel createTimePanel(int id) {
		TimePanel panel = new TimePanel(home);
		panel.setId(id);
		return panel;
	}

	/**
	 * Cancels a search in progress and removes each listener that init registered.
	 */
	public final void destroy() {
		if (Locator.getInstance().finding())
			Locator.getInstance().cancel();
		
		model.removeCalcListener(this);
		model.removeLocationListener(this);
		drawer.setOnDrawerOpenListener(null);
		drawer.setOnDrawerCloseListener(null);
		header.setDateClickListener(null);
		setOnTouchListener(null);
	}

	public void evFindMe() {
		startFinder(false);
	}

	public void evQibla() {
		drawer.animateOpen();
	}
	
	public void evStopGPS() {
		Locator.getInstance().cancel();
		gpsStopped(null);
	}

	public MenuPopup getMenu() {
		return menu;
	}
	
	/**
	 * Call once after construction. The columns are built COL_WD + 1 wide before createContent so
	 * subclasses can place them, and the listeners are added after the content exists. Returns
	 * this so calls can be chained.
	 */
	public final MainView init() {
		compass.clearCompass();

		colWest = newImageView(Artist.createWestColumn((int)(UIFactory.COL_WD + 1)));
		colEast = newImageView(Artist.createEastColumn((int)(UIFactory.COL_WD + 1)));
		
		createContent();
	
		model.addCalcListener(this);
		model.addLocationListener(this);
		
		drawer.setOnDrawerOpenListener(this);
		drawer.setOnDrawerCloseListener(this);
		setOnTouchListener(fling);
		header.setDateClickListener(new ReflectiveAction(home, "evDate"));
		
		return this;
	}

	/**
	 * A null location counts as a failure. Otherwise the search ends, with a "found" toast only
	 * when the fix came from GPS.
	 */
	@Override
	public void locationChanged(Location location) {
		if (location == null)
			locationFailed();
		else gpsStopped(fromGPS ? Resource.getString(R.string.msg_gps_found, location.toShortString()) : null);
	}

	@Override
	public void locationFailed() {
		gpsStopped(Resource.getString(R.string.msg_gps_failed));
	}

	/**
	 * A null fix ends the search with no message; otherwise the flag is set so the next
	 * locationChanged announces it.
	 */
	@Override
	public void locationFound(android.location.Location location) {
		if (location == null)
			gpsStopped(null);
		else fromGPS = true;
	}

	@Override
	public boolean locationTimeout() {
		// The dialog opened here is removed again in gpsStopped.
		home.showDialog(Actions.TIMEOUT.ID);
		return false;
	}
	
	@Override
	public void onDrawerClosed() {
		compass.onDrawerClosed();
		gadget.onDrawerClosed();
		gadget.clearStatus();
	}

	@Override
	public void onDrawerOpened() {
		gadget.onDrawerOpened();
		compass.onDrawerOpened();
	}
	
	/**
	 * Updates the model's current location object in place and measures how far it moved from the
	 * old coordinates. Missing names are blanked only past a distance: the city past 1 mile, the
	 * state past 100 and the country past 1000. For example, a 150 km move gives (int)(150000 /
	 * 1609.344) = 93 miles, so a missing city is cleared but the state and country stay.
	 */
	public void setRawLocation(Location loc) {
		Location l = model.getLocation();
		double lat = l.getLatitude();
		double lng = l.getLongitude();
		l.setLatitude(loc.getLatitude());
		l.setLongitude(loc.getLongitude());
		l.setAltitude(loc.getAltitude());
		l.setGmt(loc.getGmt());
		l.setDstZone(loc.getDstZone());
		
		float[] distanceInMeters = new float[1];
		android.location.Location.distanceBetween(
			lat, lng,
			loc.getLatitude(), loc.getLongitude(),
			distanceInMeters);
		
		int miles = (int)(distanceInMeters[0] / 1609.344f);
		
		if (!Helper.isEmpty(loc.getCity()))
			l.setCity(loc.getCity());
		else if (miles > 1)
			l.setCity("");
		
		if (!Helper.isEmpty(loc.getState()))
			l.setState(loc.getState());
		else if (miles > 100)
			l.setState("");

		if (!Helper.isEmpty(loc.getCountry()))
			l.setCountry(loc.getCountry());
		else if (miles > 1000)
			l.setCountry("");
		
		model.setLocation(l);
	}
	
	/**
	 * fine chooses findFine over find(3000, this). When the search starts, a 40000 timeout is
	 * armed with this view as the listener; otherwise the run ends with the "GPS disabled"
	 * message.
	 */
	public void startFinder(boolean fine) {
		gadget.setStatus(R.string.msg_gps_finder);
		setButtonImage(Actions.FINDME.ID, Resource.getImage(R.drawable.stop), STOP_FINDER);
		
		if (fine ? Locator.getInstance().findFine(this) : Locator.getInstance().find(3000, this))
			Locator.getInstance().setTimeout(40000, this);
		else {
			gpsStopped(Resource.getString(R.string.msg_gps_disabled));
		}
	}
		
	/**
	 * Marks the given time on whichever panel is showing.
	 */
	@Override
	public void timeChanged(SalahTime time) {
		((TimePanel)chart.getCurrentView()).setSelection(time);
	}
	

	/**
	 * When the model reports an automatic change, the flipper moves on first, so the timings and
	 * selection are drawn on the panel that is then current.
	 */
	@Override 
	public void timeComputed(CalcResult timings) {
		header.setLocation(model.getLocation());
		header.setDate(model.getDate());
		header.setHijri(timings.getHijri());
		
		if (timings.isAutoChange())
			fling.animateNext();
		
		((TimePanel)chart.getCurrentView()).showTimings(timings);
		((TimePanel)chart.getCurrentView()).setSelection(model.getCurrent());
	}

	// VARIABLES:  ==============================================================================

	private final View.OnClickListener CONTEXT_MENU_CMD = new ContextMenuOnClick();

	/**
	 * Installed on the places button while a search runs, so tapping it calls evStopGPS.
	 */
	public final Command STOP_FINDER = new ReflectiveAction(this, "evStopGPS");

	// INNER CLASSES:  ==========================================================================
	
	private class FlingGesture extends com.evlalio.alsalah.android.logic.FlingGesture {

		protected FlingGesture() {
			super(chart);
		}
	
		/**
		 * Chooses the slide direction that means "forward" for the current text direction.
		 */
		private void animateNext() {
			if (prefs.isRtl())
				fling.animateRight();
			else fling.animateLeft();
		}
		
		private void animatePrevious() {
			if (prefs.isRtl())
				fling.animateLeft();
			else fling.animateRight();
		}
		
		@Override
		public void evDown() {
			animateDown();
			model.previousMonth();
		}
		
		@Override
		public void evLeft() {
			animateLeft();
			if (prefs.isRtl())
				model.previousDay();
			else model.nextDay();
		}
			
		@Override
		public void evRight() {
			animateRight();
			if (prefs.isRtl())
				model.nextDay();
			else model.previousDay();
		}
		
		@Override
		public void evUp() {
			animateUp();
			model.nextMonth();
		}
		
		/**
		 * On today's date, a double tap returns to the home location, or reports the tap as
		 * unhandled when already there. On another date it slides toward today and then sets the
		 * model to today; for example, a later month animates down, matching the previous-month
		 * swipe.
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			boolean busy = true;
			if (model.isToday()) {
				if (!model.isHome())
					model.goHome();
				else busy = false;
			}
			else {
				
				if (model.isAfterMonth())
					animateDown();
				else if (model.isBeforeMonth())
					animateUp();
				else if (model.isAfter())
					animatePrevious();
				else animateNext();
				
				model.today();
			}
			return busy;
		}
	
		@Override
		public boolean onDown(MotionEvent e) {
			// Gestures are tracked only while the drawer is closed and not moving, and only when
			// the preferences enable them.
			return !drawer.isOpened() && !drawer.isMoving() && prefs.hasGestures();
		}
	
	}
	
	// =====================================================================================
	
}
