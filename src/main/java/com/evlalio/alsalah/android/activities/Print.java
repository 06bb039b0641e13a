package com.evlalio.alsalah.android.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evlalio.alsalah.R;
import com.evlalio.alsalah.Toolkit;
import com.evlalio.alsalah.android.Actions;
import com.evlalio.alsalah.engine.SalahChart;
import com.evlalio.android.ReflectiveAction;
import com.evlalio.util.IO;
import com.evlalio.util.Log;
import com.evlalio.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * The Print class prepares the currently viewed schedule (in HTML format) to be printed,
 * or saved as a PDF or PNG file to be emailed.
 */

@TargetApi(19)
public class Print extends Activity {

    private PrintWebView webview;
    private String schedule;
    private String month;
    private Actions cmd;
    private int year;




    //  /////////////////////////////////////////////////////////////////////////
    //  //                         INNER CLASSES                             //
    //  ///////////////////////////////////////////////////////////////////////

    private class PrintWebView extends WebView {

        public PrintWebView(Context ctx) {
            super(ctx);
        }

        @Override
        public int computeHorizontalScrollRange() {
            return super.computeHorizontalScrollRange();
        }

        @Override
        public int computeVerticalScrollRange() {
            return super.computeVerticalScrollRange();
        }
    }


    /**
     * Helper interface used to implement the Strategy pattern. Two Serializers are
     * implemented. One for PDF output, the other for Image output.
     *
     * @see com.evlalio.alsalah.android.activities.Print.PdfWriter
     * @see com.evlalio.alsalah.android.activities.Print.PngWriter
     */

    private interface Serializer {
        void write(OutputStream out, int width, int height) throws IOException;
        void create();
    }


    private class PrintViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load any link itself rather than handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs once the schedule HTML has loaded, so the content exists before printing or
            // capture. Actions other than these three do nothing.
            switch(cmd) {
            case PRINT :
                evPrint();
                break;
            case EMAIL_PDF :
                // File output is posted 700 ms later on the webview's thread instead of drawing at
                // once.
                webview.postDelayed(new ReflectiveAction(Print.this, "evPdf"), 700);
                break;
            case EMAIL_PNG :
                webview.postDelayed(new ReflectiveAction(Print.this, "evPng"), 700);
                break;
            }
        }
    }




    //  /////////////////////////////////////////////////////////////////////////
    //  //                           HELPERS                                 //
    //  ///////////////////////////////////////////////////////////////////////

    /**
     * Simple reflective accessor. Accesses the named property of the given {@code bean}
     * accepting private members as well.
     *
     * @param cls The {@code bean} Class object.
     * @param bean The {@code bean} object.
     * @param varName The named property to access.
     * @return The property value.
     */

    private static Object getValue(Class cls, Object bean, String varName) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField finds only fields declared on cls itself, not inherited ones. A missing
        // name throws NoSuchFieldException.
        Field f = cls.getDeclaredField(varName);
        f.setAccessible(true);
        return f.get(bean);
    }

    /**
     * Simple reflective accessor. Accesses the named property of the given {@code bean}
     * accepting private members as well.
     *
     * @param bean The {@code bean} object.
     * @param varName The named property to access.
     * @return The property value.
     */

    private static Object getValue(Object bean, String varName) throws NoSuchFieldException, IllegalAccessException {
        // Uses the runtime class, so fields declared only in a superclass are not found.
        return getValue(bean.getClass(), bean, varName);
    }

    /**
     * Simple reflective accessor. Modifies the named property of the given {@code bean}
     * accepting private members as well.
     *
     * @param bean The {@code bean} object.
     * @param varName The named property to modify.
     * @param val The new property value.
     */

    private static void setValue(Object bean, String varName, Object val) throws NoSuchFieldException, IllegalAccessException {
        Field f = bean.getClass().getDeclaredField(varName);
        f.setAccessible(true);
        f.set(bean, val);
    }





    //  /////////////////////////////////////////////////////////////////////////
    //  //                         INNER CLASSES                             //
    //  ///////////////////////////////////////////////////////////////////////

    /**
     * Implements the Serializer interface in order to "print" the webview content
     * into a PDF document.
     */

    private class PdfWriter implements Serializer {

        @Override
        public void write(OutputStream out, int width, int height) throws IOException {
            PdfDocument doc = new PdfDocument();
            // The page is exactly the webview's content size, in PostScript points. 0 is the page
            // number.
            PdfDocument.PageInfo pi = new PdfDocument.PageInfo.Builder(width, height, 0).create();
            PdfDocument.Page page = doc.startPage(pi);
            webview.draw(page.getCanvas());
            // The page must be finished before writeTo, and the document closed only after
            // writing.
            doc.finishPage(page);
            doc.writeTo(out);
            doc.close();
        }

        @Override
        public void create() {
            sendAndFinish(this, "pdf");
        }
    }

    /**
     * Implements the Serializer interface in order to print the webview as a PNG image.
     */

    private class PngWriter implements Serializer {


        @Override
        public void write(OutputStream out, int width, int height) throws IOException {
            // RGB_565 has no alpha channel. For PNG the quality value 100 is ignored since the
            // format is lossless.
            Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(image);
            webview.draw(canvas);
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        @Override
        public void create() {
            sendAndFinish(this, "png");
        }
    }






    //  /////////////////////////////////////////////////////////////////////////
    //  //                         INTERFACE METHODS                         //
    //  ///////////////////////////////////////////////////////////////////////

    /**
     * Writes the webview content to an attachment file with the given serializer,
     * returns the file as the result and closes this activity.
     */

    private void sendAndFinish(Serializer ser, String ext) {
        IOException ioe = null;
        int width = 0, height = 0;
        OutputStream out = null;
        File file = null;
        try {
            // The horizontal range is passed as the width and the vertical range as the height.
            width = webview.computeHorizontalScrollRange();
            height = webview.computeVerticalScrollRange();
            file = SalahChart.toAttachment(year, month, ext);
            out = new BufferedOutputStream(new FileOutputStream(file));
            ser.write(out, width, height);
            // Inside the try, so a result is set only after the file was fully written.
            email(file);
        } catch (IOException e) {
            ioe = e;
        } finally {
            // The stream is closed on both success and failure. The activity finishes in either
            // case, with an error toast on failure.
            IO.close(out);
        }
        if (ioe == null) {
            finish();
        } else {
            Log.e(Toolkit.TAG, String.format("Error creating %s: %s", ext.toUpperCase(), file), ioe);
            Toast.makeText(this, getString(R.string.schedule_error), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Notifies the user that the schedule file was created and hands the file
     * back to the calling activity as the result.
     */

    private void email(File file) {
        Toast.makeText(this, R.string.schedule_created, Toast.LENGTH_SHORT).show();
        Intent i = new Intent();
        // File is Serializable. Schedule reads it back under the same "schedule" key.
        i.putExtra("schedule", file);
        // Must be set before finish for the caller's onActivityResult to receive it.
        setResult(Activity.RESULT_OK, i);
    }

    private static PrintAttributes buildPdfAttributes() {
        // US Letter, no margins, monochrome, 300 dpi both ways.
        return new PrintAttributes.Builder()
                        .setMediaSize(PrintAttributes.MediaSize.NA_LETTER)
                        .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                        .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                        .setResolution(new PrintAttributes.Resolution("PDF resolution", "PDF resolution", 300, 300))
                        .build();
    }

    public void evPdf() {
        new PdfWriter().create();
    }

    public void evPng() {
        new PngWriter().create();
    }

    public void evPrint() {
        PrintManager pm = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter da = webview.createPrintDocumentAdapter();
        pm.print(getString(R.string.app_name)+" Document", da, buildPdfAttributes());
    }



    //  /////////////////////////////////////////////////////////////////////////
    //  //                           OVERRIDES                               //
    //  ///////////////////////////////////////////////////////////////////////

    /**
     * Reads the schedule HTML and the requested action from the intent and loads
     * the schedule into the webview. Finishes right away if there is no schedule.
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        if (i.getExtras()!=null) {
            schedule = i.getExtras().getString("schedule");
            month = i.getExtras().getString("month");
            // Bundle.getInt gives 0 when "year" is absent.
            year = i.getExtras().getInt("year");
            cmd = (Actions) i.getExtras().getSerializable("action");
        }
        // Without a schedule the webview is never created, so no print or capture can run.
        if (Utils.isEmpty(schedule))  {
            Toast.makeText(this, R.string.error_no_item, Toast.LENGTH_LONG).show();
            finish();
        } else {
            boolean canPrint = (cmd == Actions.PRINT);
            webview = new PrintWebView(this);
            // The client is attached before loading so onPageFinished fires for this load.
            webview.setWebViewClient(new PrintViewClient());
            webview.loadDataWithBaseURL(null, schedule , "text/HTML", "UTF-8", null);
            // Drawing cache is on only for the file outputs. Scroll bars show only when printing,
            // so PDF and PNG captures are drawn without them.
            webview.setDrawingCacheEnabled(!canPrint);
            webview.setHorizontalScrollBarEnabled(canPrint);
            webview.setVerticalScrollBarEnabled(canPrint);
            setContentView(webview);
        }
    }
}
