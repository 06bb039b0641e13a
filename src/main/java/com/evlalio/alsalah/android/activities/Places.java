/*
 * Lists the stored locations with check boxes and lets the user pick, edit, share, sort or delete
 * them. Footer icons, the header popup menu and the row context menu each send an Actions value
 * into onAction. onAction resolves its target from a row index or from the rows checked in
 * LocationAdapter. Picking a location returns its index and action through setResult and finishes.
 * Editor, import and history screens report back through onActivityResult, which refreshes the
 * adapter. The checked set decides which footer icons are enabled, and the store is saved on every
 * pause.
 */
package com.evlalio.alsalah.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.Helper;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.db.LocationStore;
import com.evlalio.alsalah.android.logic.ActionCommand;
import com.evlalio.alsalah.android.logic.ActionHandler;
import com.evlalio.alsalah.android.logic.CharObject;
import com.evlalio.alsalah.android.logic.ClickAction;
import com.evlalio.alsalah.android.logic.MainHandler;
import com.evlalio.alsalah.android.view.MenuPopup;
import com.evlalio.alsalah.android.view.SimpleCheckItem;
import com.evlalio.alsalah.model.Location;
import com.evlalio.alsalah.util.LocationSorter;
import com.evlalio.alsalah.util.ProgressMonitor;
import com.evlalio.android.Command;
import com.evlalio.android.ReflectiveAction;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.android.adapter.CheckListAdapter;
import com.evlalio.android.bc.Wrapper;
import com.evlalio.util.Property;
import com.evlalio.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Places extends ListActivity implements ActionHandler, AdapterView.OnItemLongClickListener {
  
  /**
   * Built over locations.getLocations(); after the store changes, notifyDataSetChanged redraws the
   * rows.
   */
  private LocationAdapter adapter;
  private final Tools T = new Tools(this);
  private final MainHandler handler = new MainHandler(this);
  private final LocationStore locations = AndroKit.getInstance().getLocationManager();
  /**
   * Row index saved by PLACE_SHARE and read by the later PLACE_EMAIL and PLACE_SMS actions. -1
   * means no row, which leaves the checked rows as the target.
   */
  private int lastIndex = -1;
  private CharObject<Actions>[] newOperations;
  private Location lastLocation;
  /**
   * Progress dialog shown while sorting. It is reset to null when sorting completes, so the next
   * sort builds a new one.
   */
  private ProgressDialog sortDlg;
  private MenuPopup menu;
  private MenuItem editMenu, delMenu, defaMenu;
  private ImageView edit, delete, add, share, sort;

  private View createContent() {
    RelativeLayout lay = new RelativeLayout(this);
    
    View header = T.stamp(createHeader());
    RelativeLayout.LayoutParams pp = Tools.relativeParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_TOP, null);
    pp.setMargins(0, 0, 0, UIFactory.pad);
    lay.addView(header, pp);
    
    View footer = T.stamp(createFooter());
    pp = Tools.relativeParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.ALIGN_PARENT_BOTTOM, null);
    pp.setMargins(0, UIFactory.pad, 0, 0);
    lay.addView(footer, pp);
    
    ListView view = T.newList();
    view.setCacheColorHint(Color.TRANSPARENT);
    
    // The list fills the space between header and footer, which are added first so these rules can
    // refer to them.
    RelativeLayout.LayoutParams listPar =
        Tools.relativeParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.BELOW, header, RelativeLayout.ABOVE, footer);
    lay.addView(view, listPar);

    setListAdapter(adapter = new LocationAdapter(this, locations.getLocations()));    
    
    // The ListView shows this label in place of rows whenever the adapter is empty.
    TextView emptyText = T.newLabel(R.string.error_no_item);
    emptyText.setTextColor(UIFactory.dkgray);
    emptyText.setId(android.R.id.empty);
    emptyText.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    view.setEmptyView( emptyText );
    lay.addView(emptyText, Tools.relativeRules(RelativeLayout.CENTER_IN_PARENT, null));
    
    return lay;
  }
  
  private View createFooter() {
    LinearLayout lay = new LinearLayout(this);
    lay.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
    lay.setPadding(UIFactory.more, 0, UIFactory.less, UIFactory.gap);
    
    // Zero width with weight 1 gives each of the five icons an equal share of the row.
    LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    lay.addView(add = T.newImage(android.R.drawable.ic_menu_add, 
                   new ClickAction(this, Actions.PLACE_NEW)), pp);
    lay.addView(edit = T.newImage(android.R.drawable.ic_menu_edit, 
                   new ClickAction(this, Actions.PLACE_EDIT)), pp);
    lay.addView(share = T.newImage(android.R.drawable.ic_menu_share, 
                   new ClickAction(this, Actions.PLACE_SHARE)), pp);
    lay.addView(sort = T.newImage(android.R.drawable.ic_menu_sort_alphabetically, 
        new ClickAction(this, Actions.PLACE_SORT)), pp);
    lay.addView(delete = T.newImage(android.R.drawable.ic_menu_delete, 
                   new ClickAction(this, Actions.PLACE_DELETE)), pp);
    
    return lay;
  }

  private View createHeader() {
    LinearLayout lay = new LinearLayout(this);
    lay.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL);
    List<Property<View, ?>> cells = new ArrayList<Property<View, ?>>(3);
    
    TextView head = T.newTextLine(R.string.locations);
    T.setTextSize(head, UIFactory.textBig);
    head.setTypeface(UIFactory.fontBold);
    cells.add(new Property<View, Object>(head, Tools.linearParam(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)));
    
    ImageView iv = T.newImage(R.drawable.menu, 
        menu = new MenuPopup(this, lay, false, this, 
                  Actions.PLACE_NEW,
                  Actions.IMPORT,
                  Actions.HISTORY,
                  Actions.PLACE_SHARE,
                  Actions.PLACE_SORT
        ));
    cells.add(new Property(
        iv, 
        Tools.linearParam(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)));
    
    View v = T.newView();
    v.setOnClickListener(menu);
    // A narrow spacer that also opens the popup when tapped.
    cells.add(new Property<View, Object>(v, Tools.linearParam(UIFactory.pad, -1)));
    
    boolean isRTL = AndroKit.getInstance().getAppSettings().isRtl();
    boolean isSysRTL = AndroKit.getInstance().hasNativeRtlSupport();
    // without system RTL support the cells are mirrored by hand
    if(isRTL) {
      if(!isSysRTL) {
        head.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        Collections.reverse(cells);
      }
      // The popup is reversed for any RTL setting, with or without native support.
      menu.setReverse(true);
    }
    // Padding is mirrored by hand when there is no native support; otherwise relative padding lets
    // the system swap start and end.
    if(!isSysRTL && isRTL)
      lay.setPadding(UIFactory.less, UIFactory.less, UIFactory.more, 0);
    else
      Wrapper.getInstance().setPaddingRelative(lay, UIFactory.more, UIFactory.less, UIFactory.less, 0);

    // Cells are added in list order, so the reversal above decides the left-to-right placement.
    for (Property<View, ?> c : cells) {
      lay.addView(c.getKey(), (ViewGroup.LayoutParams) c.getValue());
    }
    return lay;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled child only logs, and the list is not refreshed.
    if(resultCode == RESULT_CANCELED)
      Log.d("AlSalah", "Activity Code: " + requestCode + " was cancelled.");
    else {
      // The request code is an Actions ID and is mapped back to choose the branch; actions not
      // listed here change nothing.
      Actions action = Actions.valueOf(requestCode);
      Log.d("AlSalah", "Activity: " + action + " returned with Code: " + 
          (resultCode==RESULT_OK ? "RESULT_OK" : ""+resultCode));
      switch(action) {
        case EDITOR:
          // A return from the editor always reports one added place.
          Toast.makeText(this, Resource.getString(R.string.msg_place_added, 1), Toast.LENGTH_SHORT).show();
          getListAdapter().notifyDataSetChanged();
          break;
        case IMPORT:
          // The import screen reports its count in newCount, which defaults to 1, and the list
          // scrolls to the last row.
          Toast.makeText(this, Resource.getString(R.string.msg_place_added, data.getIntExtra("newCount", 1)), Toast.LENGTH_SHORT).show();
          LocationAdapter listAdapter = getListAdapter();
          listAdapter.notifyDataSetChanged();
          if(listAdapter.getCount()>0)
            getListView().setSelection(listAdapter.getCount()-1);
          break;
        case HISTORY:
          // A pick from history is passed straight on as this screen's own result, which also
          // closes it.
          int index = data.getIntExtra("history", -1);
          select(index, Actions.HISTORY);
          break;
      }
    }
  }
  
  @Override
  public LocationAdapter getListAdapter() {
    return (LocationAdapter)super.getListAdapter();
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    select(position, Actions.PLACES);
  }
  
  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
    // Opens a preview of the pressed row; returning true consumes the long press.
    Intent intent = new Intent(this, Actions.PREVIEW.CLASS);
    intent.putExtra("loc", adapter.get(position));
    startActivity(intent);
    return true;
  }
  
  @Override
  public boolean onAction(Actions action) {
    // -1 means no row was pressed, so the targets come from the checked rows.
    return onAction(action, -1);
  }

  /**
   * Cases ending in break fall through to the final return true. PLACE_SET_HOME and PLACE_EDIT
   * return false when no row resolves, and unlisted actions go to MainHandler.
   */
  private boolean onAction(Actions action, int defaultIndex) {
    if(action!=null)
    switch(action) {
      case PLACE_DELETE:
        delete(defaultIndex);
        return true;
      case PLACE_SET_HOME:
        // Only a real row index counts here; checked rows are ignored.
        if(defaultIndex>=0 && defaultIndex<locations.size()) {
          select(defaultIndex, action);
          return true;          
        }
        return false;
      case PLACE_EDIT:
        int i = pos(defaultIndex);
        if(i>=0)
          Helper.startEditorForResult(this, i, null, Actions.EDITOR);
        else return false;
        return true;
      case PLACE_SELECT:
        select(defaultIndex, Actions.PLACES);
        return true;
      case PLACE_SORT:
        showDialog(Actions.PLACE_SORT.ID);
        return true;
      case PLACE_HISTORY:
        Helper.startActivityForResult(this, Actions.HISTORY, (Actions)null);
        break;
      case PLACE_MANUAL:
        Helper.startEditorForResult(this, null, Resource.getString(R.string.new0), action);
        break;
      case PLACE_EMAIL:
        email(lastIndex);
        break;
      case PLACE_SMS:
        sms(lastIndex);
        break;
      case PLACE_SHARE:
        // The index is stored before MainHandler takes over, so the email or SMS action that
        // follows finds the same row. With nothing to share, a toast appears and the action still
        // counts as handled.
        if(hasSelection(defaultIndex)) {
          lastIndex = defaultIndex;
          handler.onAction(action);
          return true;
        }
        else {
          Toast.makeText(this, R.string.msg_no_sel, Toast.LENGTH_SHORT).show();          
          return true;
        }
      default:
        return handler.onAction(action);
    }
    else
      return false;
    return true;
  }
  
  private boolean onMenuItem(MenuItem item, int position) {
    // Menu item IDs are Actions IDs, as registered in onCreateContextMenu.
    return onAction(Actions.valueOf(item.getItemId()), position);
  }
  
  private boolean sms(int index) {
    return handler.sms(getSelections(index));
  }
  
  private boolean email(int index) {
    return handler.email(getSelections(index));
  }
  
  /**
   * Returns false when there is nothing to delete; otherwise the confirmation dialog takes over.
   */
  private boolean delete(int index) {
    Location[] sels = getSelections(index);
    if(!Utils.isEmpty(sels)) {
      new DeleteCommand(sels);
      return true;
    }
    else
      return false;
  }
  
  /**
   * Confirms before deleting. The constructor shows a dialog with this command as the Delete
   * button's listener, and run removes the locations once that button fires it; Cancel removes
   * nothing.
   */
  private class DeleteCommand extends Command<Integer> {
    Location[] locs;
    private DeleteCommand(Location ... locs) {
      this.locs = locs;

      new AlertDialog.Builder(Places.this)
        .setTitle(R.string.delete)
        .setMessage(Resource.getString(R.string.msg_del_place_x, locs.length))
        .setPositiveButton(R.string.delete, this)
        .setNegativeButton(R.string.cancel, null)
        .create().show();
    }
    
    @Override
    public void run() {
      for(Location loc : locs)
          locations.remove(loc);
      // Refreshes the rows and the footer icons after the store shrinks.
      getListAdapter().notifyDataSetChanged();
      updateButtons();
    }
  }
  
  /**
   * Checked rows take precedence over the given index; with none checked, the index is resolved
   * through pos. Returns null when neither gives a location.
   */
  private Location[] getSelections(int index) {
    Location[] loc = null;
    if(adapter.hasSelection())
      loc = adapter.getSelections(Location.class);
    else {
      int pos = pos(index);
      if(pos>=0)
        loc = new Location[] {adapter.get(pos)};
    }
    return loc;
  }

  private boolean hasSelection(int index) {
    return (index>=0 && index<locations.size()) || adapter.hasSelection();
  }
  
  /**
   * An out-of-range index falls back to the single checked row. For example, with -1 and only row
   * 3 checked the result is 3; with two rows checked it is -1.
   */
  private int pos(int index) {
    if(index<0 || index>=locations.size())
      index = adapter.getSelectionCount() == 1 ? adapter.indexOf(adapter.getSelection()) : -1;
    return index;
  }
  
  @Override
  public boolean onSearchRequested() {
    // The search key opens the import screen, passing PLACE_INTERNET; its result comes back as
    // IMPORT in onActivityResult.
    Helper.startActivityForResult(this, Actions.IMPORT, Actions.PLACE_INTERNET);
    return true;
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if(handler.isMenuUp(keyCode, event)) {
      menu.toggle();
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * Hands the chosen index and action back to the caller and closes the list.
   */
  private void select(int index, Actions action) {
    Intent data = new Intent();
    data.putExtra("index", index);
    data.putExtra("action", action);
    setResult(RESULT_OK, data);
    finish();
  }
  
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
    // Only adapter-based context menus carry a row position; other menus are left unhandled.
    if(menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      return onMenuItem(item, info.position);
    }
    else
      return false;
  }

  @Override
  protected void onCreate(Bundle state) {
    super.onCreate(state);
    View view = createContent();
    setContentView(view);
    getListView().setCacheColorHint(Color.TRANSPARENT);
    getListView().setOnItemLongClickListener(this);
    
    Intent intent = getIntent();
    final Actions action = (Actions)intent.getSerializableExtra("action");
    // The requested action is posted, so it runs after onCreate has returned and the content is in
    // place.
    if(action!=null)
      view.post(new ActionCommand(this, action));
    // Sets the first icon state; with nothing checked, edit, share and delete start disabled.
    updateButtons();
  }

  private class LocationAdapter extends CheckListAdapter<Location> {

    protected LocationAdapter(Context ctx, List<Location> data) {
      super(ctx, data);
    }

    @Override
    public Location getItem(int i) {
      return data.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public int getCount() {
      return data.size();
    }

    @Override
    public View getView(int cur, View view, ViewGroup parent) {
      SimpleCheckItem check;
      // Reuses a recycled row when one is passed in; its checked state comes from the adapter's
      // selection.
      if(view==null)
        check = new SimpleCheckItem(ctx);
      else
        check = (SimpleCheckItem)view;
      
      Location loc = locations.get(cur);
      check.setChecked(isSelected(loc));
      check.setPosition(cur, this);
      check.setText(loc.toString());
      check.setSummary(loc.toGlobalString());
      
      return check;
    }

    @Override
    public boolean setSelected(int index, boolean select) {
      // Every change to a check box re-evaluates the footer icons.
      boolean sel = super.setSelected(index, select);
      updateButtons();
      return sel;
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    menu.setHeaderTitle(R.string.location);
    Helper.addMenuItem(menu, Actions.PLACE_SELECT, R.string.select, android.R.drawable.ic_menu_mylocation);
    Helper.addMenuItem(menu, Actions.PLACE_EDIT, R.string.edit, android.R.drawable.ic_menu_edit);
    Helper.addMenuItem(menu, Actions.PLACE_SHARE, R.string.share, android.R.drawable.ic_menu_share);
    Helper.addMenuItem(menu, Actions.PLACE_DELETE, R.string.delete, android.R.drawable.ic_delete);
    Helper.addMenuItem(menu, Actions.PLACE_SET_HOME, R.string.set_default, R.drawable.home);
  }
  
  private void setEnabled(ImageView iv, boolean enabled) {
    iv.setEnabled(enabled);
    // Disabled icons are drawn at about 30% opacity (0x4D out of 0xFF).
    iv.setAlpha(enabled ? 0xFF : 0x4D);
  }
  
  private void updateButtons() {
    int count = adapter.getSelectionCount();
    // Edit needs exactly one checked row, while share and delete need at least one. Add and sort
    // are never changed here.
    setEnabled(edit, (count==1));
    setEnabled(share, count>0);
    setEnabled(delete, count>0);

  }

  @Override
  protected Dialog onCreateDialog(int id) {
    
    Dialog dlg = null;
    Actions action = Actions.valueOf(id);
    // PLACE_SORTER reuses sortDlg while it is set, and PLACE_SORT builds the choice list whose
    // clicks run SortProgress. Other IDs return null.
    switch(action) {
      case PLACE_SORTER:
        if(sortDlg==null) {
          sortDlg = new ProgressDialog(this);
          sortDlg.setTitle(R.string.sorting);
          sortDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }
        dlg = sortDlg;
        break;
      case PLACE_SORT:
        dlg = new AlertDialog.Builder(this)
                        .setTitle(R.string.sort)
                        .setItems( 
                            new String[]{
                              Resource.getString(R.string.sort_by_city), 
                              Resource.getString(R.string.sort_by_country)
                            }, 
                            new SortProgress())
                        .create();
        break;
    }

    return dlg;
  }
  
  private class SortProgress extends Command<Integer> implements ProgressMonitor {
    
    @Override
    public void run() {
      // The progress dialog is shown before sorting starts, so percentComplete has a bar to
      // update.
      showDialog(Actions.PLACE_SORTER.ID);
      // 1 sorts by country, 0 by city
      int type = (value==1) ? LocationSorter.SORT_COUNTRY : LocationSorter.SORT_CITY;
      Log.i("AlSalah", "Sorting by " + ((type==LocationSorter.SORT_COUNTRY) ? "COUNTRY" : "CITY"));
      // This object is the monitor that receives the progress and completion callbacks.
      LocationSorter sorter = new LocationSorter(locations, this);
      sorter.sort(type);
    }

    @Override
    public void percentComplete(int percent) {
      if(sortDlg!=null)
        sortDlg.setProgress(percent);
    }

    @Override
    public void processComplete() {
      // The null check makes any second completion call do nothing.
      if(sortDlg!=null) {
        removeDialog(Actions.PLACE_SORTER.ID);
        sortDlg = null;
        // The refresh runs on the UI thread, because adapter changes must happen there.
        runOnUiThread(new ReflectiveAction(this, "evRefresh"));
      }
    }
    
    public void evRefresh() {
      getListAdapter().notifyDataSetChanged();
    }
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    // The stored locations are saved each time the screen leaves the foreground, covering edits,
    // deletes and sorts made here.
    AndroKit.getInstance().saveData();
  }
}
