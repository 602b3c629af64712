// Stand-in for the ads SDK (com.google.android.gms.ads): only the members LGN calls. It reaches no
// ad network; AdLoader hands each load a plain native ad so that the app's own ad code runs.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
