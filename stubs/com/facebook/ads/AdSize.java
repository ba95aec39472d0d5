// Stand-in for the ad SDK's AdSize (com.facebook.ads), which is not served here.
package com.facebook.ads;

public enum AdSize {
    BANNER_HEIGHT_50
}
