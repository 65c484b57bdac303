// Stand-in for the Google Mobile Ads SDK's banner: a plain View; the layout gives it a placeholder
// colour, and nothing is fetched or shown in it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
