/*
 * Receives ad lifecycle callbacks from the Google Mobile Ads SDK and logs opens, closes, leaving
 * the app and load failures as warnings, turning the failure code into a short label; a successful
 * load does nothing.
 */
package com.pelveRo.LinkLink;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class AdEventListener extends AdListener {
    private Context mContext;

    public AdEventListener(Context context){
        mContext = context;
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Stays empty for any error code other than the four cases below, so the log line then
        // ends right after the equals sign.
        String message = "";
        switch (errorCode){
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                message = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                message = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                message = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                message = "No fill";
                break;
        }
        // All callbacks here log under the same tag, "message".
        Log.w("message", "onAdFailedToLoad=" + message);

    }

    @Override
    public void onAdOpened() {
        Log.w("message", "onAdOpened()");
    }

    @Override
    public void onAdClosed() {
        Log.w("message", "onAdClosed()");
    }

    @Override
    public void onAdLeftApplication() {
        Log.w("message", "onAdLeftApplication()");
    }
}
