/*
 * Builds the app's shared UI resources. Static dimension, color and drawable fields are resolved
 * once, when the class is initialized. Fonts, the color scheme and the Arabic date format are
 * rebuilt by init from the current Preferences, which also passes locale changes to initLocale.
 * The color state list and the shared formatters are inherited or static, so every screen sees the
 * same values.
 */
package com.evlalio.alsalah.android;

import android.content.res.ColorStateList;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.evlalio.alsalah.ColorScheme;
import com.evlalio.alsalah.R;
import com.evlalio.alsalah.Toolkit;
import com.evlalio.alsalah.engine.ArabicUtil;
import com.evlalio.android.Resource;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class UIFactory extends ColorScheme {

    /**
     * Typefaces replaced by each init call. fontBig and fontSmall are created with the same family
     * and style as fontPlain.
     */
    public static Typeface fontPlain;
    public static Typeface fontBold;
    public static Typeface fontBig;
    public static Typeface fontSmall;
    public static String fontName = "default";

    /**
     * getDimension returns pixels as a float, and the int casts truncate them. For example, 15.75
     * pixels becomes 15.
     */
    public static final int textHuge   = (int) AndroKit.getInstance().getDimension(R.dimen.text_huge);
    public static final int textBigger = (int) AndroKit.getInstance().getDimension(R.dimen.text_bigger);
    public static final int textBig    = (int) AndroKit.getInstance().getDimension(R.dimen.text_big);
    public static final int textNormal = (int) AndroKit.getInstance().getDimension(R.dimen.text_normal);
    public static final int textSmall  = (int) AndroKit.getInstance().getDimension(R.dimen.text_small);
    public static final int textSmaller= (int) AndroKit.getInstance().getDimension(R.dimen.text_smaller);
    public static final int textTiny   = (int) AndroKit.getInstance().getDimension(R.dimen.text_tiny);
    public static final int textMicro  = (int) AndroKit.getInstance().getDimension(R.dimen.text_micro);
    public static final int textNano   = (int) AndroKit.getInstance().getDimension(R.dimen.text_nano);

    public static final int BUTTON_SIZE= (int) AndroKit.getInstance().getDimension(R.dimen.button_size);
    public static final int STATUS_HEIGHT = (int) AndroKit.getInstance().getDimension(R.dimen.status_height);
    public static final int ARC_MIN  = (int) AndroKit.getInstance().getDimension(R.dimen.arc_min);
    public static final float ONE    = AndroKit.getInstance().getDimension(R.dimen.one);
    public static final float ONE_2  = AndroKit.getInstance().getDimension(R.dimen.one_2);
    public static final float TWO    = AndroKit.getInstance().getDimension(R.dimen.two);
    public static final float THREE  = AndroKit.getInstance().getDimension(R.dimen.three);
    public static final float FOUR   = AndroKit.getInstance().getDimension(R.dimen.four);
    public static final float FIVE   = AndroKit.getInstance().getDimension(R.dimen.five);
    public static final float TEN    = AndroKit.getInstance().getDimension(R.dimen.ten);
    public static final float ARC_HI = AndroKit.getInstance().getDimension(R.dimen.arc_hi);
    public static final float ARC_LO = AndroKit.getInstance().getDimension(R.dimen.arc_lo);
    public static final float COL_WD = AndroKit.getInstance().getDimension(R.dimen.col_wd);
    public static final int one      = (int) AndroKit.getInstance().getDimension(R.dimen.one);
    public static final int two      = (int) AndroKit.getInstance().getDimension(R.dimen.two);
    public static final int pad      = (int) AndroKit.getInstance().getDimension(R.dimen.pad);
    public static final int gap      = (int) AndroKit.getInstance().getDimension(R.dimen.gap);
    public static final int less     = (int) AndroKit.getInstance().getDimension(R.dimen.less);
    public static final int more     = (int) AndroKit.getInstance().getDimension(R.dimen.more);
    public static final int xtra     = (int) AndroKit.getInstance().getDimension(R.dimen.xtra);
    public static final int xpad     = (int) AndroKit.getInstance().getDimension(R.dimen.xpad);
    public static final int margin   = (int) AndroKit.getInstance().getDimension(R.dimen.margin);
    public static final int ruler    = (int) AndroKit.getInstance().getDimension(R.dimen.ruler);

    /**
     * Resource.getDimenSize supplies these integer sizes directly, with no cast.
     */
    public static final int cellOne   = Resource.getDimenSize(R.dimen.cell_one);
    public static final int cellTwo   = Resource.getDimenSize(R.dimen.cell_two);
    public static final int cellThree = Resource.getDimenSize(R.dimen.cell_three);
    public static final int cellFour  = Resource.getDimenSize(R.dimen.cell_four);

    public static final int menuGrid  = Resource.getDimenSize(R.dimen.menu_grid);
    public static final int menuCell  = Resource.getDimenSize(R.dimen.menu_cell);
    public static final int menuIcon  = Resource.getDimenSize(R.dimen.menu_icon);

    /**
     * The number, date and time formatters take the default locale at class initialization.
     * initLocale does not replace them.
     */
    public static final NumberFormat  NUMBER = NumberFormat.getNumberInstance();
    public static final DateFormat DateFormatter = DateFormat.getDateInstance();
    public static final DateFormat TimeFormatter = DateFormat.getTimeInstance(DateFormat.FULL);
    /**
     * Used only for Arabic display. It is replaced by initLocale whenever init runs.
     */
    private static DateFormat ArabicDate = DateFormat.getDateInstance(DateFormat.MEDIUM);

    public static final int paper = Resource.getColor(R.color.translucent);
    public static final Drawable selector = Resource.getImage(R.drawable.selector);
    public static final Drawable forbidden = Resource.getImage(R.drawable.forbidden);
    /**
     * A solid divider drawable in the scheme's light gray, read when the class loads.
     */
    public static final Drawable graydiv = new ColorDrawable(UIFactory.ltgray);

    private UIFactory() {}


    /**
     * ColorStateList uses the first state set that matches the view. Pressed or focused views get
     * the prayer color, enabled views white, and disabled views light gray.
     */
    public static ColorStateList
            colorList = new ColorStateList(

        new int[][] {
                new int[] { android.R.attr.state_pressed  },
                new int[] { android.R.attr.state_focused  },
                new int[] { android.R.attr.state_focused,
                            android.R.attr.state_pressed  },
                new int[] { android.R.attr.state_enabled  },
                new int[] { -android.R.attr.state_enabled  }
        },

        new int[] { prayer, prayer, prayer, white, ltgray });


    public static Drawable createCanvasBg() {
        BitmapDrawable bg = (BitmapDrawable) Resource.getImage(R.drawable.bg_canvas);
        // mutate gives this drawable its own state, so the repeat tile mode does not leak into
        // other users of the same bg_canvas resource.
        bg.mutate();
        bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return  bg;
    }


    public static String format(Date date) {
        // When the settings say Arabic, the locale-specific medium date is used with its digits
        // converted by ArabicUtil. Otherwise the default-locale formatter is used.
        return Toolkit.getInstance().getAppSettings().isArabic() ?
                ArabicUtil.convertDigits(ArabicDate.format(date)) : DateFormatter.format(date);
    }


    public static void init() {
        // The alpha mask is set to fully opaque before the theme's colors are loaded by
        // ColorScheme.init.
        AlphaMask = 0xFF000000;
        Preferences props = AndroKit.getInstance().getAppSettings();
        ColorScheme.init(props.getTheme());
        fontName    = props.getFontName();
        // Typeface.create looks up the font by family name. The style argument is the only
        // difference between these four fonts.
        fontPlain   = Typeface.create(fontName, Typeface.NORMAL);
        fontBold    = Typeface.create(fontName, Typeface.BOLD);
        fontBig     = Typeface.create(fontName, Typeface.NORMAL);
        fontSmall   = Typeface.create(fontName, Typeface.NORMAL);

        // The locale comes from the saved language and country, and only the Arabic date formatter
        // is rebuilt from it.
        Locale locale = new Locale(props.getLanguage(), props.getCountry());
        initLocale(locale);
    }


    public static void initLocale(Locale locale) {
        ArabicDate = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
    }
}
