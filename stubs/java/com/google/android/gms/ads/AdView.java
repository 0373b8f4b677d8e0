/*
 * Stand-in for the ad banner of Google Mobile Ads (play-services-ads), which no registry here
 * serves. It sits in the layout as an empty view and loads no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Accepts any request even though no ad size or ad unit ID can be set here, unlike Google
     * Mobile Ads, whose loadAd throws IllegalStateException until both are set.
     */
    public void loadAd(AdRequest request) {
    }
}
