package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves. A small working menu on the
 * left: it takes the window's content above the menu, and toggle() opens it (the content moves
 * right, leaving the behind offset of it in view, with the shadow at its edge) or closes it. It
 * has no dragging or animation, so the touch mode and fade degree change nothing.
 */
public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private View mMenu;
    private Drawable mShadow;
    private int mShadowWidth;
    private int mBehindOffset;
    private boolean mOpen;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mBehind.setVisibility(GONE);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int mode) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        mShadow = getResources().getDrawable(resId);
    }

    /**
     * How much of the content stays in view while the menu is open.
     */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) mBehind.getLayoutParams()).rightMargin = mBehindOffset;
        requestLayout();
    }

    /**
     * Moves the window's whole content, action bar included, above the menu.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        mAbove.addView(content);
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        mBehind.removeAllViews();
        mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, false);
        mBehind.addView(mMenu);
    }

    public View getMenu() {
        return mMenu;
    }

    /**
     * Opens a closed menu, closes an open one.
     */
    public void toggle() {
        mOpen = !mOpen;
        mBehind.setVisibility(mOpen ? VISIBLE : GONE);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mAbove.setTranslationX(mOpen ? getWidth() - mBehindOffset : 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mOpen && mShadow != null) {
            int edge = (int) mAbove.getX();
            mShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
            mShadow.draw(canvas);
        }
    }
}
