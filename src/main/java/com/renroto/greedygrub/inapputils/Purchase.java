/*
 * Parses the store's purchase JSON for its product id and purchase token and keeps the raw string
 * for toString. The constructor throws JSONException when the string is not a JSON object.
 */
package com.renroto.greedygrub.inapputils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in its JSON.
 */
public class Purchase {
    String mSku;
    String mToken;
    String mOriginalJson;

    public Purchase( String jsonPurchaseInfo ) throws JSONException
    {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject( mOriginalJson );
        // optString turns a missing field into an empty string rather than throwing.
        mSku = o.optString( "productId" );
        mToken = o.optString( "purchaseToken" );
    }

    public String getSku() { return mSku; }
    public String getToken() { return mToken; }
    public String toString() { return "PurchaseInfo:" + mOriginalJson; }
}
