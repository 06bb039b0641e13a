/*
 * Static helpers for the Android screens. They add menu items and start activities using the id,
 * class, label and icon held by an Actions value. They pass editor input and follow-up actions
 * through the Intent extra keys declared below. They also build an animated two-view TextSwitcher,
 * format coordinates as degrees and minutes, map imam and startup names to indexes, and broadcast
 * widget refreshes.
 */
package com.evlalio.alsalah.android;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.method.KeyListener;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.evlalio.alsalah.AppSettings;
import com.evlalio.alsalah.android.geo.GeoKeyListener;
import com.evlalio.alsalah.android.logic.CharActions;
import com.evlalio.alsalah.android.widget.WidgetProvider;
import com.evlalio.alsalah.model.Location;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

import java.util.ArrayList;
import java.util.List;

public final class Helper extends Utils {

    /**
     * Intent extra keys. The editor launchers below write ACTION, TEXT, INDEX and PLACE, so a
     * receiving activity must read the same keys.
     */
    public static final String ACTION = "action";
    public static final String TEXT = "text";
    public static final String INDEX = "index";
    public static final String SCHEDULE = "schedule";
    public static final String MESSAGE = "enc_msg";
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String PLACE = "loc";
    public static final String PLACES = "locs";

    /**
     * Incoming text slides down from 100 pixels above its place, and outgoing text slides 100
     * pixels further down. Both animation objects are static, so every switcher built by animText
     * shares them.
     */
    private static final Animation TEXT_IN = new TranslateAnimation(0, 0, -100, 0);
    private static final Animation TEXT_OUT = new TranslateAnimation(0, 0, 0, 100);
    static {
        // The durations must be set before first use, so they live in the static initializer next
        // to the fields.
        TEXT_IN.setDuration(786);
        TEXT_OUT.setDuration(786);
    }


    public static MenuItem addMenuItem(Menu menu, Actions action) {
        // The action's id becomes the item id, so menu callbacks and setEnabled can find the item
        // again through action.ID.
        MenuItem item = menu.add(Menu.NONE, action.ID, Menu.NONE, action.NAME);
        if (action.ICON > 0)
            item.setIcon(action.ICON);
        return item;
    }

    /**
     * The icon here is looked up through Resource.getImage. The other overloads pass the icon id
     * straight to the MenuItem.
     */
    public static MenuItem addMenuItem(Menu menu, Actions action, int resId, int icon) {
        MenuItem item = menu.add(Menu.NONE, action.ID, Menu.NONE, resId);
        if (icon != 0)
            item.setIcon(Resource.getImage(icon));
        return item;
    }

    public static MenuItem addMenuItem(Menu menu, Actions action, String text, int icon) {
        MenuItem item = menu.add(Menu.NONE, action.ID, Menu.NONE, Resource.getString(text));
        if (icon > 0)
            item.setIcon(icon);
        return item;
    }

    public static void setEnabled(Menu menu, Actions action, boolean state) {
        MenuItem item = menu.findItem(action.ID);
        // Does nothing if no item with this action's id was added to the menu.
        if (item != null) item.setEnabled(state);
    }

    public static void startActivity(Activity act, Actions action) {
        Intent intent = new Intent(act, action.CLASS);
        act.startActivity(intent);
    }

    public static void startActivityForResult(Activity act, Actions action) {
        Intent intent = new Intent(act, action.CLASS);
        // The action id doubles as the request code, so the caller's onActivityResult can tell
        // which action returned.
        act.startActivityForResult(intent, action.ID);
    }

    public static void startActivityForResult(Activity srcAct, Actions srcAction, Intent data) {
        srcAct.startActivityForResult(data, srcAction.ID);
    }

    public static void startActivityForResult(Activity srcAct, Actions srcAction, Actions seqAction) {
        Intent intent = new Intent(srcAct, srcAction.CLASS);
        // The follow-up action travels as the ACTION extra, for the started screen to act on
        // afterwards. When it is null, the extra is not added at all.
        if (seqAction != null)
            intent.putExtra(ACTION, seqAction);
        srcAct.startActivityForResult(intent, srcAction.ID);
    }

    public static void startEditorForResult(Activity act, int index, String text, Actions seqAction) {
        Intent intent = new Intent(act, Actions.EDITOR.CLASS);
        // A negative index means "no index". The INDEX extra is then left out rather than sent
        // with a sentinel value.
        if (index >= 0) intent.putExtra(INDEX, index);
        intent.putExtra(TEXT, text);
        intent.putExtra(ACTION, seqAction);
        act.startActivityForResult(intent, Actions.EDITOR.ID);
    }

    public static void startEditorForResult(Activity act, Location place, String title, Actions seqAction) {
        Intent intent = new Intent(act, Actions.EDITOR.CLASS);
        // A null place is still stored under PLACE, as a null record.
        intent.putExtra(PLACE, place == null? null : place.toRecord());
        intent.putExtra(TEXT, title);
        intent.putExtra(ACTION, seqAction);
        act.startActivityForResult(intent, Actions.EDITOR.ID);
    }

    public static CharActions[] toCharActions(Actions... actions) {
        // Disabled actions are dropped. With three actions of which one is disabled, the array has
        // length 2, in the original order.
        List<CharActions> list = new ArrayList<CharActions>(actions.length);
        for (Actions action : actions)
            if (action.ENABLED)
                list.add(new CharActions(action));
        return list.toArray(new CharActions[list.size()]);
    }


    public static TextSwitcher animText(Tools tools, Typeface typeface, int fore, int back) {
        TextSwitcher ts = tools.newTextSwitcher();
        // A TextSwitcher alternates between exactly two child views, so two identically styled
        // TextViews are created and added below.
        ts.setInAnimation(TEXT_IN);
        ts.setOutAnimation(TEXT_OUT);
        TextView txt1 = tools.noid().newText();
        TextView txt2 = tools.noid().newText();
        // With a null typeface, the views keep their default font.
        if (typeface != null) {
            txt1.setTypeface(typeface);
            txt2.setTypeface(typeface);
        }
        txt1.setTextColor(fore);
        txt2.setTextColor(fore);
        txt1.setBackgroundColor(back);
        txt2.setBackgroundColor(back);
        txt1.setGravity(Gravity.FILL_VERTICAL);
        txt2.setGravity(Gravity.FILL_VERTICAL);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ts.addView(txt1, params);
        ts.addView(txt2, params);
        return ts;
    }

    /**
     * Replaces every space in the builder with {@code %20}.
     */
    public static StringBuilder encodeURL(StringBuilder sb) {
        // The search restarts at idx, which now holds the '%' of the inserted "%20". This cannot
        // match a space, so the loop moves on. For example, "a b c" becomes "a%20b%20c".
        for (int idx = sb.indexOf(" "); idx != -1; idx = sb.indexOf(" ", idx))
            sb.replace(idx, idx + 1, "%20");
        return sb;
    }


    //===============================================================================
    // Degrees

    public static final KeyListener LATITUDE_TEXT = new GeoKeyListener(GeoKeyListener.Type.LATITUDE);
    /**
     * Key listeners for latitude and longitude input fields. Each one is built with the matching
     * GeoKeyListener type.
     */
    public static final KeyListener LONGITUDE_TEXT = new GeoKeyListener(GeoKeyListener.Type.LONGITUDE);

    /**
     * Formats the absolute value as whole degrees plus rounded minutes, followed by the hemisphere
     * letter. For example, 21.4167 gives 0.4167 × 60 + 0.5 = 25.5, so minute 25 and "21 25 N". For
     * 21.995, the minutes round to 60, which carries over into "22 0 N".
     */
    private static String formatDegrees(double deg, char sign) {
        double num = Math.abs(deg);
        int degree = (int) num;
        double d    = num - (int) num;
        int minute = (int) ((d * 60) + 0.5);
        if (minute >= 60) {
            minute = 0;
            degree++;
        }
        return degree + " " + minute + " " + sign;
    }

    public static String formatLatitude(double deg) {
        // Only strictly negative values are south, so 0.0 is labeled N.
        return formatDegrees(deg, (deg < 0)? 'S' : 'N');
    }

    public static String formatLongitude(double deg) {
        return formatDegrees(deg, (deg < 0)? 'W' : 'E');
    }

    public static String toString(double latitude, double longitude) {
        return Helper.formatLatitude(latitude) + " / " +
                Helper.formatLongitude(longitude);
    }



    /**
     * Returns a 1-based position in AppSettings.IMAMS, matched ignoring case. An unknown or null
     * name yields 1, the first imam.
     */
    public static int parseImam(String str) {
        for (int i = 0; i < AppSettings.IMAMS.length; ++i)
            if (AppSettings.IMAMS[i].equalsIgnoreCase(str))
                return i + 1;
        return 1;
    }

    public static String parseImam(int id) {
        // Ids outside 1 to 4 fall back to 1, so the array access uses index 0.
        if (id < 1 || id > 4) id = 1;
        return AppSettings.IMAMS[id-1];
    }

    /**
     * Unlike parseImam, this returns a 0-based index into AppSettings.STARTUP. An unmatched name
     * defaults to 0.
     */
    public static int parseStartupOpt(String str) {
        for (int i = 0; i < AppSettings.STARTUP.length; ++i)
            if (AppSettings.STARTUP[i].equalsIgnoreCase(str))
                return i;
        return 0;
    }

    public static void sendWidgetUpdate(Activity activity, int... Ids) {
        // An explicit broadcast to WidgetProvider carrying the given widget ids. With no
        // arguments, an empty id array is sent.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, activity, WidgetProvider.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, Ids);
        activity.sendBroadcast(intent);
    }
}
