package com.renroto.greedygrub.inapputils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store gives them. toString() is the store's JSON, which
 * IABInterface hands to native code.
 */
public class SkuDetails {
    String mSku;
    String mJson;

    public SkuDetails( String jsonSkuDetails ) throws JSONException
    {
        mJson = jsonSkuDetails;
        mSku = new JSONObject( mJson ).optString( "productId" );
    }

    public String getSku() { return mSku; }
    public String toString() { return mJson; }
}
