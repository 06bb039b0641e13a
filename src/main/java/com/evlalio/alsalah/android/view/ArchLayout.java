/*
 * Builds the header of the home screen from three children. An arch (flat or round) fills the
 * width. A date label sits on the arch's lower edge, and a menu icon in a top corner opens a
 * MenuPopup of app actions. Only the date label and the arch change later: setDate restyles the
 * label, while setHijri and setLocation pass straight through to the arch, which redraws itself.
 */
package com.evlalio.alsalah.android.view;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.android.AndroKit;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.android.activities.Home;
import com.evlalio.alsalah.model.CalcModel;
import com.evlalio.alsalah.model.Location;
import com.evlalio.android.Tools;

import java.util.Date;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static com.evlalio.alsalah.android.UIFactory.ARC_MIN;
import static com.evlalio.alsalah.android.UIFactory.more;
import static com.evlalio.alsalah.android.UIFactory.pad;
import static com.evlalio.alsalah.android.UIFactory.textNormal;

public class ArchLayout extends RelativeLayout {

	private final Home home;
    private final Tools T = new Tools(getContext());
	private final ArchView arch;
    private MenuPopup menu;
    private TextView date;

	/**
	 * When flat is true the arch is an ArchFlat, otherwise an ArchRound. The arch is built before
	 * createContent runs, because the date label's layout rule refers to it.
	 */
	public ArchLayout(Home context, boolean flat) {
		super(context);
		this.home = context;
		arch = T.stamp(flat ? new ArchFlat(context) : new ArchRound(context));
		createContent();
	}

    private void createContent() {
        // The arch is a quarter of the height reported by AndroKit, but never shorter than
        // ARC_MIN. For example, an 800 pixel height gives 200 unless ARC_MIN is larger.
        addView(arch, Tools.relativeParam(MATCH_PARENT, Math.max(AndroKit.getInstance().getHeight()/4, ARC_MIN)));

        date = T.newText();
        date.setPadding(2,5,3,5);
        date.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        date.setTextColor(UIFactory.date);
        T.setTextSize(date, textNormal);
        // The label spans both parent edges and aligns its bottom with the arch's bottom, so its
        // bottom-centred text rests on the arch's lower edge. This rule needs the arch to be added
        // first.
        addView(date, Tools.relativeParam(MATCH_PARENT, WRAP_CONTENT, ALIGN_PARENT_RIGHT, null, ALIGN_PARENT_LEFT, null, ALIGN_BOTTOM, arch));
        
		ImageView menuImg = T.newImage(R.drawable.menu);
        menuImg.setPadding(pad, pad, more, pad);
        // Home is passed both as the context and as a further argument. The listed actions are
        // handed over in this order.
        menu = new MenuPopup(home, menuImg, false, home, Actions.PLACES, Actions.HISTORY, Actions.PLACE_SEARCH, Actions.SCHEDULE, Actions.OPTIONS, Actions.HELP, Actions.ABOUT, Actions.QUIT);
        menuImg.setOnClickListener(menu);
		// In right-to-left settings the icon goes to the top-left corner, otherwise to the
		// top-right.
		addView(menuImg, Tools.relativeRules(ALIGN_PARENT_TOP, null,  AndroKit.getInstance().getAppSettings().isRtl()?ALIGN_PARENT_LEFT:ALIGN_PARENT_RIGHT, null));
   }

	public MenuPopup getMenu() {
		return menu;
	}
	
	public void setDate(Date date) {
		this.date.setText(UIFactory.format(date));
		// Whether to underline comes from CalcModel's isToday, not from the date argument. A date
		// other than today is shown underlined.
		this.date.getPaint().setUnderlineText(!CalcModel.getInstance().isToday());
	}
	
	public void setDateClickListener(View.OnClickListener click) {
		date.setOnClickListener(click);
	}
	
	//-----------------------------------------------------------------------
	// Delegated Internal Arch Functions
	//-----------------------------------------------------------------------

	public void setHijri(String hijri) {
		arch.setHijri(hijri);
	}

	public void setLocation(Location loc) {
		arch.setLocation(loc);
	}

}
