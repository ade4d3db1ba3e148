package com.renroto.greedygrub.inapputils;

/**
 * Thrown by IabHelper's synchronous calls; it carries the failed IabResult.
 */
public class IabException extends Exception {
    IabResult mResult;

    public IabException( int response, String message )
    {
        super( message );
        mResult = new IabResult( response, message );
    }

    public IabResult getResult() { return mResult; }
}
