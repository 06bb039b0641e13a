package com.evlalio.alsalah.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.android.UIFactory;
import com.evlalio.alsalah.model.Location;
import com.evlalio.android.Command;
import com.evlalio.android.ReflectiveAction;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

import java.util.ArrayList;

/**
 * Activity to compose and send Locations to others.
 */

public abstract class SendPage extends Activity {

    /**
     * The send action resolves the public method evSend by name at run time. Renaming it breaks
     * the binding.
     */
    protected final Command SEND_CMD = new ReflectiveAction(this, "evSend");
    private final String title;
    protected final Tools T = new Tools(this);
    protected Location[] locations;

    /**
     * We will always require a name/title.
     */

    protected SendPage(String title) {
        this.title = title;
    }


    //  /////////////////////////////////////////////////////////////////////////
    //  //                              GUI METHODS                          //
    //  ///////////////////////////////////////////////////////////////////////


    /**
     * Method called after the initialization of the activity. When overridden, we must always
     * return a reference to a non-null {@link View}.
     *
     * @return The {@link View} which we want to display.
     */

    public abstract ViewGroup createPanel();


    /**
     * Sets up the UI controls to the screen. This basic implementation places the {@link
     * #createPanel()} (which has been overridden) at the top with the {@link
     * #createButtons()} (Send/Cancel) below it, ready for user input.
     *
     * @return The {@link View} component which we want to send to {@link #setContentView}.
     */

    private View createContent() {
        RelativeLayout rl = new RelativeLayout(this);
        // The buttons are created before the panel but added after it, anchored below it by the
        // BELOW rule.
        ViewGroup buttons = T.stamp(createButtons());
        ViewGroup tp = T.stamp(createPanel());
        rl.addView(tp, Tools.relativeParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        rl.addView(buttons, Tools.relativeParam(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.BELOW, tp));
        return rl;
    }

    /**
     * Creates the panel to house the two Buttons (Send/Cancel).
     *
     * @return The {@link ViewGroup} housing the buttons.
     */

    protected ViewGroup createButtons() {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        ll.setPadding(UIFactory.pad, UIFactory.more, UIFactory.pad, UIFactory.more);
        ll.addView(T.newButton(R.string.send, new ReflectiveAction(this, "evSend")));
        // Cancel calls finish by name and closes the page without sending.
        ll.addView(T.newButton(R.string.cancel, new ReflectiveAction(this, "finish")));
        return ll;
    }


    //  /////////////////////////////////////////////////////////////////////////
    //  //                       INTERFACE METHODS                           //
    //  ///////////////////////////////////////////////////////////////////////

    /**
     * When {@code Send} is pressed, this method (invoked via Reflection) is called.
     */

    public abstract void evSend();


    //  /////////////////////////////////////////////////////////////////////////
    //  //                          OVERRIDE METHODS                         //
    //  ///////////////////////////////////////////////////////////////////////

    /**
     * Invoked when the {@link SendPage} activity is created.
     */

    @Override
    public void onCreate(Bundle state) {
        // The window title is set before super.onCreate.
        getWindow().setTitle(title);
        super.onCreate(state);
        // The extra is expected to be an ArrayList of Location under "locs". A missing or empty
        // list shows a toast and finishes, and locations stays null.
        ArrayList<Location> locs = (ArrayList<Location>) getIntent().getSerializableExtra("locs");
        if (Utils.isEmpty(locs)) {
            Toast.makeText(getBaseContext(), R.string.msg_no_send, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Copied into an array sized exactly to the list for subclasses to read.
            locations = locs.toArray(new Location[locs.size()]);
            setContentView(createContent());
        }
    }

}
