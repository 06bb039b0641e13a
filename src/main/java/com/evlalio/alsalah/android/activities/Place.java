/*
 * Shows one location for viewing or editing and reports the outcome to the caller through
 * setResult. onCreate takes the location from a "loc" record extra, an "index" into the shared
 * LocationStore, or a fresh Location. It then builds a header, a scrolling EditorPanel and a
 * button row. Save finishes only when the location is valid and the panel's save succeeds; delete
 * removes the location from the store and finishes.
 */
package com.evlalio.alsalah.android.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.db.LocationStore;
import com.evlalio.alsalah.android.view.LocationEditor;
import com.evlalio.alsalah.android.view.LocationPane;
import com.evlalio.alsalah.engine.Calculator;
import com.evlalio.alsalah.model.Location;
import com.evlalio.android.Command;
import com.evlalio.android.ReflectiveAction;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

public class Place extends Activity {
  
  private Location location;
  /**
   * Bound to evSave by its name as a string, so renaming that method means changing this string
   * too.
   */
  private final Command cmdSave = new ReflectiveAction(this, "evSave");
  private final Command cmdClear = new ReflectiveAction(this, "doClear");
  private Tools T;
  private EditorPanel editor;
  /**
   * True for a blank location or one built from a passed record; it chooses the Add button over
   * Save and Delete.
   */
  private boolean isNew;
  private final LocationStore store = AndroKit.getInstance().getLocationManager();
  
  private View createButtons(boolean viewMode) {
    LinearLayout lay = new LinearLayout(this);
    lay.setOrientation(LinearLayout.HORIZONTAL);
    lay.setGravity(Gravity.CENTER);
    lay.setPadding(UIFactory.pad, UIFactory.less, UIFactory.pad, UIFactory.less);
    
    // View mode offers Change, which also runs evSave. Edit mode offers Add for a new place, or
    // Save plus Delete for a stored one.
    if(viewMode) {
      lay.addView(T.newButton(R.string.change, cmdSave));
    }
    else {
      if(isNew)
        lay.addView(T.newButton(R.string.add, cmdSave));  
      else {
        lay.addView(T.newButton(R.string.save, cmdSave));        
        lay.addView(T.newButton(R.string.delete, new ReflectiveAction(this, "evDelete")));        
      }
    }
    lay.addView(T.newButton(R.string.cancel, new ReflectiveAction(this, "finish")));    
    
    return lay;    
  }

  private View createContent(boolean viewMode) {
    LinearLayout lay = new LinearLayout(this);
    lay.setOrientation(LinearLayout.VERTICAL);
    lay.setGravity(Gravity.FILL);
    T.setPadding(lay, UIFactory.pad);
    
    lay.addView(createHeader());
    
    // the pane only shows the place, the editor lets it be changed
    View ed = (View)(editor = viewMode ? new LocationPane(this) : new LocationEditor(this));
    ScrollView sv = T.newScroll(ed);
    sv.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
    lay.addView(sv, Tools.linearParam(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    
    lay.addView(createButtons(viewMode));
    return lay;
  }

  private View createHeader() {
    TextView head = T.newText(R.string.edit);
    T.setTextSize(head, UIFactory.textBigger);
    head.setSingleLine();
    head.setTextColor(UIFactory.orange);
    head.setPadding(0, UIFactory.pad, 0, UIFactory.pad);
    head.setTypeface(UIFactory.fontBold);
    return head;
  }

  public void doReset() {}
  
  public void evDelete() {
    if(location!=null) {
      int i = store.indexOf(location);
      store.remove(i);
    }

    // The DELETE result is sent even when there was no location to remove.
    setResult(Actions.DELETE.ID);
    finish();
  }

  public void evHideKeyboard() {
    InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    if(m!=null)
      m.hideSoftInputFromWindow(((View)editor).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
  }
  
  public void evSave() {
    Location l = editor.updateLocation();
    // An invalid location keeps the screen open behind an error dialog, and nothing is saved.
    if(!isValid(l)) {
      new AlertDialog.Builder(this)
          .setMessage(R.string.msg_invalid_place)
          .setTitle(R.string.error).show();
      return;
    }
    
    // If the panel's save returns false, the activity stays open and no result is set.
    if(editor.save(l)) {
      setResult(Actions.SAVE.ID);
      finish();
    }
  }
  
  @Override
  public void onCreate(Bundle state) {
    T = new Tools(this);
    super.onCreate(state);
    
    Intent i = getIntent();
    final Actions action = (Actions)i.getSerializableExtra("action");

    final String loc = i.getStringExtra("loc");
    // A record that parses to null falls through to the index lookup below, the same as a missing
    // one.
    location = (!Utils.isEmpty(loc)) ? Location.fromRecord(loc) : null;
    if(location==null) {
      int index = i.getIntExtra("index", -1);
      // A missing index defaults to -1, which means a fresh Location. A record location also
      // counts as new.
      isNew = (index<0);
      location = isNew ? new Location() : store.get(index) ;
    }
    else
      isNew = true;
    
    boolean viewMode = (action == Actions.PLACE_EDIT_THIS);
    View v = createContent(viewMode);
    setContentView(v);
    // Must come after createContent, which assigns editor.
    editor.setLocation(location);
    
    // The 100 ms delay lets this run after the content is set; the editor's window token is used
    // to hide the keyboard.
    v.postDelayed(new ReflectiveAction(this, "evHideKeyboard"), 100);
  }
    
  /**
   * City, latitude, longitude and GMT must each differ from the empty string; a null value passes,
   * since equals returns false for it.
   */
  static boolean isComplete(Location loc) {
    return !"".equals(loc.getCity()) &&
           !"".equals(loc.getLatitude()) &&
           !"".equals(loc.getLongitude()) &&
           !"".equals(loc.getGmt());
  }
  
  /**
   * Because && binds tighter than ||, the last three tests form one group. A location fails if any
   * coordinate or GMT check fails, or if city, state and country are all empty. For example, an
   * empty city with the country set still passes.
   */
  static boolean isValid(Location loc) {
    if(!Calculator.isValidLatitude(loc.getLatitude()) ||
       !Calculator.isValidLongitude(loc.getLongitude()) ||
       !Calculator.isValidGMT(loc.getGmt()) ||
       Utils.isEmpty(loc.getCity()) &&
       Utils.isEmpty(loc.getState()) &&
       Utils.isEmpty(loc.getCountry()))
      return false;
    
    return true;
  }
  
  /**
   * The common interface of the read-only pane and the editor, so the activity drives either one
   * through a single field.
   */
  public interface EditorPanel {
    boolean save(Location l);
    void setLocation(Location l);
    Location updateLocation();
    Location getLocation();
  }
}
