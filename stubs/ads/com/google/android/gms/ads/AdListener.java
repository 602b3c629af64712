// Stand-in for the ads SDK: the listener of an AdLoader. The stand-in never fails a load.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
