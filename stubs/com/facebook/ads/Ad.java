// Stand-in for the Facebook Audience Network SDK's Ad (the SDK is not part of this build).
package com.facebook.ads;

public interface Ad {
}
