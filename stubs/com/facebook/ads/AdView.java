// Stand-in for the ad SDK's banner AdView (com.facebook.ads), which is not served here: no ad
// loads, so the banner stays hidden and shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setVisibility(GONE);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
