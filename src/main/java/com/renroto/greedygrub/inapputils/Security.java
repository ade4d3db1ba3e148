package com.renroto.greedygrub.inapputils;

import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that the store signed a purchase with the key whose public half the app was given.
 */
public class Security {
    private static final String TAG = "IABUtil/Security";

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the base64
     * X.509 public key. A key or signature that can't be decoded fails the check.
     */
    public static boolean verifyPurchase( String base64PublicKey, String signedData, String signature )
    {
        try
        {
            PublicKey key = KeyFactory.getInstance( "RSA" ).generatePublic(
                    new X509EncodedKeySpec( Base64.decode( base64PublicKey, Base64.DEFAULT )));
            Signature sig = Signature.getInstance( "SHA1withRSA" );
            sig.initVerify( key );
            sig.update( signedData.getBytes() );
            return sig.verify( Base64.decode( signature, Base64.DEFAULT ));
        }
        catch ( Exception e )
        {
            Log.e( TAG, "Purchase signature verification failed: " + e );
            return false;
        }
    }
}
