package com.galriria.app.wall.refreshview;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Setters for the text, typeface and drawable a pull-to-refresh loading header shows in each of
 * its states.
 */
public interface ILoadingLayout {
 

    /**
     * Applies the given typeface to the header's labels.
     */
    public void setTextTypeface(Typeface tf);

    /**
     * Set the Drawable to display in the View when the 'Pull to Refresh' is
     * available.
     * 
     * @param drawable - Drawable to display
     */
    public void setLoadingDrawable(Drawable drawable);

    /**
     * Set the text to display when the pull event starts
     * 
     * @param pullLabel - CharSequence to display
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * Set the text to display when the release event occurs
     * 
     * @param releaseLabel - CharSequence to display
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * Set the text to display while refreshing
     * 
     * @param refreshingLabel - CharSequence to display
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * Set the last update label
     * 
     * @param label - Label to display
     */
    public void setLastUpdatedLabel(CharSequence label);
}
