/*
 * Applies the app's bundled font family to TextViews, choosing the regular, bold, italic or
 * bold-italic file that matches each view's current style. The ViewGroup overloads walk a view
 * tree depth-first and hand each TextView to a TextView overload. getTypeface loads each face from
 * the app assets on first request and keeps it in a static field, so later views share the same
 * Typeface object. Loading goes through OffsideAPP.sAppContext, which must be set before the first
 * font is requested.
 */
package com.prilarex.offside.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilarex.offside.core.OffsideAPP;

public final class FontHelper {
    /**
     * Asset paths are FONT_PATH plus a suffix, e.g. FONT_PATH + BOLD_EXTENSION gives
     * "fonts/Offside-Bold.ttf".
     */
    private static final String FONT_PATH = "fonts/Offside";
    private static final String REGULAR_EXTENSION = "-Regular.ttf";
    private static final String BOLD_EXTENSION = "-Bold.ttf";
    private static final String ITALIC_EXTENSION = "-Italic.ttf";
    private static final String BOLD_ITALIC_EXTENSION = "-BoldItalic.ttf";
    
    
    /**
     * Each stays null until its style is first requested and then holds that face for the life of
     * the process.
     */
    private static Typeface sRegularFont;
    private static Typeface sBoldFont;
    private static Typeface sItalicFont;
    private static Typeface sBoldItalicFont;
    
    private FontHelper() {
        
    }
    
    /**
     * TextView subclasses such as Button and EditText also get the font; a null group is ignored.
     */
    public static void setFont(ViewGroup group) {
        if(group != null) {
            int count = group.getChildCount();
            for(int i = 0; i < count; i++) {
                View v = group.getChildAt(i);
                if(v instanceof TextView)
                    setFont((TextView)v);
                else if(v instanceof ViewGroup)
                    setFont((ViewGroup)v);
            }
        }
    }
    
    public static void setFont(ViewGroup group, Typeface font) {
        // A null font leaves the whole tree unchanged instead of resetting it.
        if(group != null && font != null) {
            int count = group.getChildCount();
            for(int i = 0; i < count; i++) {
                View v = group.getChildAt(i);
                if(v instanceof TextView)
                    setFont((TextView)v, font);
                else if(v instanceof ViewGroup)
                    setFont((ViewGroup)v, font);
            }
        }
    }
    
    public static void setFont(TextView textView, Typeface font) {
        // Reapplying the view's current style keeps bold or italic text that way. A null typeface
        // counts as NORMAL.
        int style = Typeface.NORMAL;
        Typeface currentTF = textView.getTypeface();
        if(currentTF != null)
            style = currentTF.getStyle();
        textView.setTypeface(font, style);
    }
    
    private static Typeface createFont(String path) {
        return Typeface.createFromAsset(OffsideAPP.sAppContext.getAssets(), path);
    }
    
    private static Typeface getTypefaceFromTextview(TextView textView) {
        int style = Typeface.NORMAL;
        Typeface currentTF = textView.getTypeface();
        if(currentTF != null)
            style = currentTF.getStyle();
        // E.g. a bold view yields Typeface.BOLD here and so the cached bold face.
        return getTypeface(style);
    }
    
    public static void setFont(TextView textView) {
        Typeface font = getTypefaceFromTextview(textView);
        setFont(textView, font);
    }
    
    public static Typeface getTypeface(int style) {
        Typeface font = null;
        
        switch (style) {
            case Typeface.NORMAL:
                if(sRegularFont == null)
                    sRegularFont = createFont(FONT_PATH + REGULAR_EXTENSION);
                font = sRegularFont;
                break;
            case Typeface.BOLD:
                if(sBoldFont == null)
                    sBoldFont = createFont(FONT_PATH+BOLD_EXTENSION);
                font = sBoldFont;
                break;
            case Typeface.ITALIC:
                if(sItalicFont == null)
                    sItalicFont = createFont(FONT_PATH+ITALIC_EXTENSION);
                font = sItalicFont;
                break;
            case Typeface.BOLD_ITALIC:
                if(sBoldItalicFont == null)
                    sBoldItalicFont = createFont(FONT_PATH+BOLD_ITALIC_EXTENSION);
                font = sBoldItalicFont;
                break;

            // Style values outside the four constants fall back to the regular face.
            default:
                if(sRegularFont == null)
                    sRegularFont = createFont(FONT_PATH + REGULAR_EXTENSION);
                font = sRegularFont;
                break;
        }
        return font;
    }
}
