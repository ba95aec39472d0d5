// Stand-in for the ad SDK's AudienceNetworkAds (com.facebook.ads), which is not served here.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
