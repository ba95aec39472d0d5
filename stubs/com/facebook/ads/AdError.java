// Stand-in for the ad SDK's AdError (com.facebook.ads), which is not served here.
package com.facebook.ads;

public class AdError {
}
