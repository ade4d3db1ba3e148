/*
 * Bind with startSetup first; its connection keeps mService only when the service reports billing
 * v3 support for in-app items, and every later call goes through mService. A purchase takes two
 * steps: launchPurchaseFlow stores the request code and listener, and the activity's
 * onActivityResult must hand the result to handleActivityResult, which checks it and clears the
 * listener. queryInventory and consume block on service calls and throw IabException.
 * queryInventoryAsync and both consumeAsync forms run them on a new thread and post the outcome
 * through mHandler.
 */
package com.renroto.greedygrub.inapputils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing v3 service over a bound service. The async calls run
 * off the UI thread and report to their listeners on it. Every purchase must carry the store's
 * signature, checked against the base64 public key given to the constructor.
 */
public class IabHelper {
    /**
     * IabResult.isSuccess compares against this, so every non-zero code, including IabHelper's
     * negative ones, counts as a failure.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Also the default when the service binds but yields no interface, and what launchPurchaseFlow
     * reports while mService is unset.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // IabHelper's own error codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    static final String TAG = "IabHelper";
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    Context mContext;
    String mSignatureBase64;
    IInAppBillingService mService = null;
    ServiceConnection mServiceConn = null;
    /**
     * Bound to the main looper, so the async calls' listeners run on the UI thread whichever
     * thread posts.
     */
    Handler mHandler = new Handler( Looper.getMainLooper() );

    // The purchase flow waiting for its result in handleActivityResult
    int mRequestCode;
    /**
     * Non-null only between a started buy intent and its result; handleActivityResult ignores
     * results while it is null.
     */
    OnIabPurchaseFinishedListener mPurchaseListener = null;

    public interface OnIabSetupFinishedListener
    {
        void onIabSetupFinished( IabResult result );
    }

    public interface QueryInventoryFinishedListener
    {
        void onQueryInventoryFinished( IabResult result, Inventory inv );
    }

    public interface OnConsumeFinishedListener
    {
        void onConsumeFinished( Purchase purchase, IabResult result );
    }

    public interface OnConsumeMultiFinishedListener
    {
        void onConsumeMultiFinished( List<Purchase> purchases, List<IabResult> results );
    }

    public interface OnIabPurchaseFinishedListener
    {
        void onIabPurchaseFinished( IabResult result, Purchase info );
    }

    public IabHelper( Context ctx, String base64PublicKey )
    {
        // Keeps the application context, so the service binding is made against the application
        // rather than the caller's activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds the billing service. The listener hears that billing is unavailable when no such
     * service is installed or it does not support in-app items.
     */
    public void startSetup( final OnIabSetupFinishedListener listener )
    {
        mServiceConn = new ServiceConnection()
        {
            @Override
            public void onServiceDisconnected( ComponentName name )
            {
                // Later purchase flows then report that billing is not set up.
                mService = null;
            }

            @Override
            public void onServiceConnected( ComponentName name, IBinder service )
            {
                mService = IInAppBillingService.Stub.asInterface( service );
                // Stays unavailable when asInterface gives null, so the listener still hears a
                // result.
                int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
                try
                {
                    if ( mService != null )
                        response = mService.isBillingSupported( 3, mContext.getPackageName(), ITEM_TYPE_INAPP );
                }
                catch ( RemoteException e )
                {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Only a supporting service is kept, so launchPurchaseFlow treats an unsupported
                // one as not set up.
                if ( response != BILLING_RESPONSE_RESULT_OK )
                    mService = null;
                // Runs in onServiceConnected, on the main thread, after startSetup has already
                // returned.
                listener.onIabSetupFinished( new IabResult( response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Billing v3 is not available." ));
            }
        };

        Intent serviceIntent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );
        // Restricts the bind to the store's package, so no other app can answer the action.
        serviceIntent.setPackage( "com.android.vending" );
        // When binding fails the listener is called at once, before startSetup returns, and
        // onServiceConnected never runs.
        if ( !mContext.bindService( serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE ))
            listener.onIabSetupFinished( new IabResult( BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device." ));
    }

    /**
     * Asks the store for a buy intent and starts it for requestCode; its result comes back
     * through handleActivityResult. When the store refuses, the listener hears it at once.
     */
    public void launchPurchaseFlow( Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData )
    {
        // Stands when mService is null; the try block then does nothing and this result is
        // reported.
        IabResult result = new IabResult( BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up." );
        try
        {
            if ( mService != null )
            {
                Bundle buyIntentBundle = mService.getBuyIntent( 3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData );
                int response = buyIntentBundle.getInt( RESPONSE_CODE );
                if ( response == BILLING_RESPONSE_RESULT_OK )
                {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable( "BUY_INTENT" );
                    // Stored before the screen starts, so handleActivityResult can match the
                    // result to this flow.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    act.startIntentSenderForResult( pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0 );
                    return;
                }
                result = new IabResult( response, "Unable to buy item " + sku );
            }
        }
        catch ( SendIntentException e )
        {
            // Drops the listener just stored, so a later result for requestCode isn't sent to a
            // listener that already heard this failure.
            mPurchaseListener = null;
            result = new IabResult( IABHELPER_SEND_INTENT_FAILED, "Failed to send intent." );
        }
        catch ( RemoteException e )
        {
            result = new IabResult( IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow" );
        }
        Log.e( TAG, result.toString() );
        // Each failure path ends here, calling the listener on the caller's thread with no
        // Purchase.
        listener.onIabPurchaseFinished( result, null );
    }

    /**
     * Handles the purchase screen's result. Returns false for a request code that no pending
     * purchase flow started.
     */
    public boolean handleActivityResult( int requestCode, int resultCode, Intent data )
    {
        // A code from another screen, or any result after the listener was cleared, returns false
        // and changes nothing.
        if ( requestCode != mRequestCode || mPurchaseListener == null )
            return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so each flow's listener is called at most once.
        mPurchaseListener = null;

        IabResult result;
        Purchase purchase = null;
        // The first matching check decides: no data, then a non-OK result code (RESULT_CANCELED
        // with data gives -1005), then a store error, then the signature, then the JSON.
        if ( data == null )
            result = new IabResult( IABHELPER_BAD_RESPONSE, "Null data in IAB result" );
        else if ( resultCode != Activity.RESULT_OK )
            result = new IabResult( IABHELPER_USER_CANCELLED, "Purchase canceled." );
        else if ( data.getIntExtra( RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK ) != BILLING_RESPONSE_RESULT_OK )
            result = new IabResult( data.getIntExtra( RESPONSE_CODE, 0 ), "Problem purchasing item." );
        else if ( !Security.verifyPurchase( mSignatureBase64, data.getStringExtra( INAPP_PURCHASE_DATA ), data.getStringExtra( INAPP_DATA_SIGNATURE )))
            result = new IabResult( IABHELPER_VERIFICATION_FAILED, "Signature verification failed." );
        else
        {
            try
            {
                // Parses the same purchase data string whose signature was just verified.
                purchase = new Purchase( data.getStringExtra( INAPP_PURCHASE_DATA ));
                result = new IabResult( BILLING_RESPONSE_RESULT_OK, "Success" );
            }
            catch ( JSONException e )
            {
                result = new IabResult( IABHELPER_BAD_RESPONSE, "Failed to parse purchase data." );
            }
        }
        Log.d( TAG, "Purchase result: " + result );
        listener.onIabPurchaseFinished( result, purchase );
        return true;
    }

    /**
     * Queries the owned purchases and, when querySkuDetails is set, the details of moreSkus. A
     * purchase whose signature fails the check fails the whole query.
     */
    public Inventory queryInventory( boolean querySkuDetails, List<String> moreSkus ) throws IabException
    {
        Inventory inv = new Inventory();
        try
        {
            // Blocks on the service, and mService must be set, so setup must have succeeded first.
            Bundle owned = mService.getPurchases( 3, mContext.getPackageName(), ITEM_TYPE_INAPP, null );
            checkResponse( owned, "Error refreshing inventory (querying owned items)." );
            ArrayList<String> data = owned.getStringArrayList( "INAPP_PURCHASE_DATA_LIST" );
            ArrayList<String> signatures = owned.getStringArrayList( "INAPP_DATA_SIGNATURE_LIST" );
            // The two lists run in parallel: signature i belongs to purchase data i.
            for ( int i = 0 ; i < data.size() ; ++i )
            {
                // One bad signature throws and discards every purchase added so far.
                if ( !Security.verifyPurchase( mSignatureBase64, data.get( i ), signatures.get( i )))
                    throw new IabException( IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed." );
                // The Inventory keys purchases by sku, so two with the same productId keep only
                // the later one.
                inv.addPurchase( new Purchase( data.get( i )));
            }

            if ( querySkuDetails )
            {
                Bundle query = new Bundle();
                // moreSkus is copied into the bundle, so it must be non-null whenever
                // querySkuDetails is true.
                query.putStringArrayList( "ITEM_ID_LIST", new ArrayList<String>( moreSkus ));
                Bundle details = mService.getSkuDetails( 3, mContext.getPackageName(), ITEM_TYPE_INAPP, query );
                checkResponse( details, "Error refreshing inventory (querying prices of items)." );
                for ( String json : details.getStringArrayList( "DETAILS_LIST" ))
                    inv.addSkuDetails( new SkuDetails( json ));
            }
        }
        catch ( RemoteException e )
        {
            // Service failures and unparsable JSON both leave as IabException, and no partial
            // inventory is returned.
            throw new IabException( IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory." );
        }
        catch ( JSONException e )
        {
            throw new IabException( IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory." );
        }
        return inv;
    }

    public void queryInventoryAsync( final QueryInventoryFinishedListener listener )
    {
        new Thread( new Runnable()
        {
            public void run()
            {
                IabResult result = new IabResult( BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful." );
                Inventory inv = null;
                try
                {
                    // Owned purchases only; product details are never fetched on this path.
                    inv = queryInventory( false, null );
                }
                catch ( IabException e )
                {
                    // On failure inv stays null, so the listener gets the exception's result with
                    // a null Inventory.
                    result = e.getResult();
                }
                // Final copies so the posted Runnable can capture them.
                final IabResult finalResult = result;
                final Inventory finalInv = inv;
                mHandler.post( new Runnable()
                {
                    public void run()
                    {
                        listener.onQueryInventoryFinished( finalResult, finalInv );
                    }
                });
            }
        }).start();
    }

    public void consumeAsync( Purchase purchase, OnConsumeFinishedListener listener )
    {
        consumeAsyncInternal( Collections.singletonList( purchase ), listener, null );
    }

    public void consumeAsync( List<Purchase> purchases, OnConsumeMultiFinishedListener listener )
    {
        consumeAsyncInternal( purchases, null, listener );
    }

    /**
     * The public overloads pass exactly one of the two listeners; the other is null.
     */
    void consumeAsyncInternal( final List<Purchase> purchases, final OnConsumeFinishedListener singleListener, final OnConsumeMultiFinishedListener multiListener )
    {
        new Thread( new Runnable()
        {
            public void run()
            {
                final List<IabResult> results = new ArrayList<IabResult>();
                // Purchases are consumed one by one in list order, and a failure is recorded
                // without stopping the rest, so results.get(i) belongs to purchases.get(i).
                for ( Purchase purchase : purchases )
                {
                    try
                    {
                        consume( purchase );
                        results.add( new IabResult( BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku() ));
                    }
                    catch ( IabException e )
                    {
                        results.add( e.getResult() );
                    }
                }
                mHandler.post( new Runnable()
                {
                    public void run()
                    {
                        // The single form always has a one-element list, so index 0 is its
                        // purchase and its result.
                        if ( singleListener != null )
                            singleListener.onConsumeFinished( purchases.get( 0 ), results.get( 0 ));
                        if ( multiListener != null )
                            multiListener.onConsumeMultiFinished( purchases, results );
                    }
                });
            }
        }).start();
    }

    void consume( Purchase purchase ) throws IabException
    {
        try
        {
            // Consumes by purchase token; a non-zero store code becomes the exception's code.
            int response = mService.consumePurchase( 3, mContext.getPackageName(), purchase.getToken() );
            if ( response != BILLING_RESPONSE_RESULT_OK )
                throw new IabException( response, "Error consuming sku " + purchase.getSku() );
        }
        catch ( RemoteException e )
        {
            throw new IabException( IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. " + purchase );
        }
    }

    static void checkResponse( Bundle bundle, String message ) throws IabException
    {
        // getInt gives 0 for a missing key, so a bundle without RESPONSE_CODE passes as success.
        int response = bundle.getInt( RESPONSE_CODE );
        if ( response != BILLING_RESPONSE_RESULT_OK )
            throw new IabException( response, message );
    }
}
