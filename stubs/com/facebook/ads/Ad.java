// Stand-in for the ad SDK's Ad (com.facebook.ads), which is not served here: no ad ever loads.
package com.facebook.ads;

public interface Ad {
}
