/*
 * Builds the message view once in the constructor, a padded TextView with the menu text colour on
 * a light blue background, and wraps it in a PopupWindow sized to that text. show and dismiss act
 * on that same window.
 */
package com.prilarex.offside.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilarex.offside.R;

/**
 * A small bubble with a message, shown below an anchor view. A touch outside closes it.
 */
public class CustomPopup {

    private final PopupWindow mWindow;

    public CustomPopup(Context context, String message) {
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(context.getResources().getColor(R.color.menu_text));
        text.setBackgroundResource(R.color.blue_light);
        // This converts 12 dp to pixels: at density 2.0 it is (int)(12 * 2.0) = 24 px on every
        // side, and the cast truncates, so density 1.33 gives 15.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        mWindow = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mWindow.setOutsideTouchable(true);
    }

    public void show(View anchor) {
        mWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
