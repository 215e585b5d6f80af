// Stand-in for the Google Mobile Ads AdView: an ad service is not rebuilt here. It inflates from a
// layout, loads and shows no ad, and so, like an ad view that has loaded none, measures to its
// padding alone under wrap_content.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
