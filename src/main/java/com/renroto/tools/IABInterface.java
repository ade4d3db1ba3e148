/*
 * Wraps an IabHelper so that native code can buy and consume in-app products and query their
 * details, with results sent back through native methods. init must run first: it creates every
 * listener and starts helper setup, and only the setup listener sets the ready flag checked by
 * retreivedProductsDetails and checkPreviouslyBoughtProducts. A purchase goes from purchase
 * through listener_purchase_finished to an immediate consume, and the SKU is reported as bought
 * only after that consume succeeds. checkPreviouslyBoughtProducts consumes owned products left
 * over from earlier sessions and reports them as empty, single or multiple depending on the count.
 */
package com.renroto.tools;

import android.util.Log;

import com.renroto.greedygrub.GameApplication;
import com.renroto.greedygrub.MainActivity;
import com.renroto.greedygrub.inapputils.IabException;
import com.renroto.greedygrub.inapputils.IabHelper;
import com.renroto.greedygrub.inapputils.IabResult;
import com.renroto.greedygrub.inapputils.Inventory;
import com.renroto.greedygrub.inapputils.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class IABInterface
{
    /**
     * GG_ANDROID_STORE is "GG_PLAYSTORE", so the prefix here is always "com.renroto.greedygrub.android."
     * and SKUs read like "com.renroto.greedygrub.android.ia.002".
     */
    static private String iap_prefix = GameApplication.GG_ANDROID_STORE.equals( "GG_PLAYSTORE_JA" )  ? "com.ralvevia.greedygrub." : "com.renroto.greedygrub.android.";
    /**
     * Each full SKU is iap_prefix plus one of these nine suffixes. The prefix is picked by
     * comparing GG_ANDROID_STORE with "GG_PLAYSTORE_JA".
     */
    static private String ia002 = "ia.002";
    static private String ia003 = "ia.003";
    static private String ia004 = "ia.004";
    static private String ia005 = "ia.005";
    static private String ia006 = "ia.006";
    static private String ia007 = "ia.007";
    static private String ia008 = "ia.008";
    static private String ia009 = "ia.009";
    static private String ia010 = "ia.010";

    /**
     * Created by init; every consume and purchase method dereferences it, so none of them may run
     * before init.
     */
    static public IabHelper mHelper = null;

    /**
     * Set to true only by the setup listener on success, and never set back to false.
     */
    static public boolean inapp_interface_ready = false;

    static public IabHelper.OnIabSetupFinishedListener listener_setup_finished = null;
    static public IabHelper.QueryInventoryFinishedListener listener_query_inventory_finished = null;
    static public IabHelper.OnConsumeFinishedListener listener_consumed_finished = null;
    static public IabHelper.OnConsumeMultiFinishedListener listener_consumed_multiple_finished = null;
    static public IabHelper.OnIabPurchaseFinishedListener listener_purchase_finished = null;
    static public IabHelper.OnConsumeFinishedListener listener_consumed_for_purchase_action_finished = null;


    static public void init()
    {
        Log.e( "[GG Java]", "[IABInterface] init inapp java interface");

        // Checks only the nine known SKUs, ia.002 to ia.010, for purchases still owned.
        listener_query_inventory_finished = new IabHelper.QueryInventoryFinishedListener()
        {
			@Override
			public void onQueryInventoryFinished( IabResult result, Inventory inv )
			{
				Log.e( "", "[java] IAB - ON QUERY INVENTORY FINISHED" );
				// A failed query only logs, and no native callback fires.
				if ( result.isFailure() )
				{
					Log.e( "", "[java] IAB - ON QUERY INVENTORY FINISHED : ERROR" );
				}
				else
				{
					Log.e( "", "[java] IAB - ON QUERY INVENTORY FINISHED : SUCCESS" );
					
					ArrayList<Purchase> purchases = new ArrayList<Purchase>();
					
					if ( inv.hasPurchase( iap_prefix + ia002 )) purchases.add( inv.getPurchase( iap_prefix + ia002 ));
					if ( inv.hasPurchase( iap_prefix + ia003 )) purchases.add( inv.getPurchase( iap_prefix + ia003 ));
					if ( inv.hasPurchase( iap_prefix + ia004 )) purchases.add( inv.getPurchase( iap_prefix + ia004 ));
					if ( inv.hasPurchase( iap_prefix + ia005 )) purchases.add( inv.getPurchase( iap_prefix + ia005 ));
					if ( inv.hasPurchase( iap_prefix + ia006 )) purchases.add( inv.getPurchase( iap_prefix + ia006 ));
					if ( inv.hasPurchase( iap_prefix + ia007 )) purchases.add( inv.getPurchase( iap_prefix + ia007 ));
					if ( inv.hasPurchase( iap_prefix + ia008 )) purchases.add( inv.getPurchase( iap_prefix + ia008 ));
					if ( inv.hasPurchase( iap_prefix + ia009 )) purchases.add( inv.getPurchase( iap_prefix + ia009 ));
					if ( inv.hasPurchase( iap_prefix + ia010 )) purchases.add( inv.getPurchase( iap_prefix + ia010 ));
					
					// For example, owning ia.003 and ia.007 gives a size of 2, which takes the
					// multiple-consume path.
					if ( purchases.size() == 1 )
					{
						Log.e( "", "[java] IAP - consume single purchase" );
						consumeSinglePurchase( purchases.get(0));
					}
					else if ( purchases.size() > 1 )
					{
						Log.e( "", "[java] IAP - consume multiple purchases" );
						consumeMultiplePurchases( purchases );
					}
					else
					{
						Log.e( "", "[java] IAP - no pending purchase to consume :)" );
						consumeEmptyCallback();
					}
				}
			}        	
        };

        listener_consumed_finished = new IabHelper.OnConsumeFinishedListener()
        {

			@Override
			public void onConsumeFinished( Purchase purchase, IabResult result )
			{
				Log.e( "", "[java] IAB - ON CONSUME FINISHED" );
				if ( result.isSuccess() )
				{
					Log.e( "", "[java] IAB - consumed : " + purchase.getSku() );
					// A failed single consume only logs, so the native side is not told about it.
					consumeSingleCallback( purchase.getSku() );
				}
				else
				{
					Log.e( "", "[java] IAB - ERROR consuming " + purchase.getSku() );
				}
			}
        	
        };

        listener_consumed_multiple_finished = new IabHelper.OnConsumeMultiFinishedListener()
        {

			@Override
			public void onConsumeMultiFinished( List<Purchase> purchases, List<IabResult> results )
			{
				Log.e( "", "[java] IAB - ON CONSUME MULTIPLE FINISHED" );

				ArrayList<String> successfully_consumed_products = new ArrayList<String>();

				for ( int i = 0 ; i < purchases.size() ; ++i )
				{					
					// results is read by the same index as purchases, so the two lists are taken
					// to be parallel.
					if ( results.get(i).isSuccess() )
					{
						Log.e( "", "[java] IAB - consumed : " + purchases.get( i ).getSku() );
						successfully_consumed_products.add( purchases.get(i).getSku() );
					}
					else
					{
						Log.e( "", "[java] IAB - ERROR consuming " + purchases.get( i ).getSku() );
					}
				}
				
				final String[] product_ids = new String[ successfully_consumed_products.size() ];
				for ( int i = 0 ; i < successfully_consumed_products.size() ; ++i )
				{
					product_ids[i] = successfully_consumed_products.get(i);
				}
				// Only the successful SKUs are passed on; if every consume failed, native still
				// receives a zero-length array.
				consumeMultipleCallback( product_ids );
			}
        	
        };
        
        // Used for a purchase just made, unlike listener_consumed_finished, which handles
        // leftovers. A failure here reports the purchase as failed.
        listener_consumed_for_purchase_action_finished = new IabHelper.OnConsumeFinishedListener()
        {

			@Override
			public void onConsumeFinished( Purchase purchase, IabResult result )
			{
				Log.e( "", "[java] IAB - ON CONSUME FOR PURCHASE ACTION FINISHED" );
				if ( result.isSuccess() )
				{
					Log.e( "", "[java] IAB - consumed for purchase action : " + purchase.getSku() );
					consumePurchaseSuccessCallback( purchase.getSku() );
				}
				else
				{
					Log.e( "", "[java] IAB - ERROR consuming for purchase action" + purchase.getSku() );
					consumePurchaseFailedCallback();
				}
			}
        	
        };
        
        listener_purchase_finished = new IabHelper.OnIabPurchaseFinishedListener()
        {

			@Override
			public void onIabPurchaseFinished( IabResult result, Purchase purchase )
			{
				Log.e( "", "IAP - PURCHASE FINISHED" );
				// Failure or cancellation reports a failed purchase. Success is not reported yet,
				// because the item is consumed first and success is sent only from the consume
				// listener.
				if ( result.isFailure() )
				{
					Log.d( "", "IAP [Java] - error purchasing" );
					consumePurchaseFailedCallback();
					return;
				}
				else
				{
					Log.e( "", " IAP [Java] - purchased : "+ purchase.getSku());
					consumePurchaseForPurchaseAction( purchase );
				}
			}
	
        };

        listener_setup_finished = new IabHelper.OnIabSetupFinishedListener()
        {
            @Override
            public void onIabSetupFinished( IabResult result )
            {
                // If setup fails the flag stays false, so product queries return empty and the
                // pending-purchase check does nothing.
                if ( !result.isSuccess() ) 
                {
                    Log.e("", "[java] IAB Problem setting up In-app Billing : " + result );
                }
                else
                {
                    Log.e(" ", "[java] IAB : IABInterface is ready" );
                    inapp_interface_ready = true;
                }
            }
        };

        String base64_public_key = "YOUR_BASE64_PUBLIC_KEY";

        mHelper = new IabHelper( GameApplication.APP_CONTEXT, base64_public_key );

        // Setup is asynchronous; until its listener fires, the interface counts as not ready.
        mHelper.startSetup( listener_setup_finished );
    }

    /**
     * Returns the toString of SkuDetails for each requested id that the store returned details
     * for, in the order of product_ids. Ids without details are skipped, so the array can be
     * shorter than the input. queryInventory runs synchronously on the calling thread. If it
     * throws, nothing has been added yet, so an empty array comes back, just as when setup is not
     * ready.
     */
    static public String[] retreivedProductsDetails( String[] product_ids )
    {
        Log.d( "", "[java] IAB [retreivedProductsDetails]" );
        String[] result;

        if ( isInAppInterfaceReady() )
        {
            ArrayList<String> product_ids_list = new ArrayList<String>();
            for ( int i = 0 ; i < product_ids.length ; ++i )
                product_ids_list.add( product_ids[i]);

            Inventory inv = null;
            ArrayList<String> result_list = new ArrayList<String>();
            try
            {
                inv = mHelper.queryInventory( true, product_ids_list );

                for ( int i = 0 ; i < product_ids.length ; ++i )
                {
                    String current_product_id = product_ids[i];

                    if ( inv.hasDetails( current_product_id ))
                    {
                        String sku_details = inv.getSkuDetails( current_product_id ).toString();
                        result_list.add( sku_details );
                    }
                }

            }
            catch (IabException e)
            {
                e.printStackTrace();
            }

            result = new String[ result_list.size() ];
            for ( int i = 0 ; i < result_list.size() ; ++i )
            {
                result[i] = result_list.get( i );
            }
        }
        else
        {
            Log.e( "", "[java] IAB [retreivedProductsDetails] inapp is not available" );
            result = new String[0];
        }

        return result;
    }

    static public void checkPreviouslyBoughtProducts()
    {
        Log.e( "", "[Java] IAB - check pending purchases" );
        // When setup is not ready, nothing is queried and no native callback fires.
        if ( isInAppInterfaceReady() )
        {
            final Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    // The asynchronous query is started from the UI thread, and its result arrives
                    // in listener_query_inventory_finished.
                    mHelper.queryInventoryAsync( listener_query_inventory_finished );
                }
            };
            MainActivity.ACTIVITY_CONTEXT.runOnUiThread( r );

        }
    }

    static public void consumeSinglePurchase( Purchase purchase )
    {
        Log.e( "", "[java] IAB - consume single purchase" );
        mHelper.consumeAsync( purchase, listener_consumed_finished );
    }

    static public void consumeMultiplePurchases( ArrayList<Purchase> purchases )
    {
        Log.e( "", "IAP - consume multiple purchases" );
       mHelper.consumeAsync( purchases, listener_consumed_multiple_finished );
    }

    static public void consumePurchaseForPurchaseAction( Purchase purchase )
    {
        Log.e( "", "IAP - consume purchase for purchase action" );
        mHelper.consumeAsync( purchase, listener_consumed_for_purchase_action_finished );
    }

    static public void purchase( final String product_id )
    {
        Log.e( "", "[java] IAB : purchase : " + product_id );
        final Runnable r = new Runnable() {
            public void run() {
                Log.e("", "IAP - LAUNCH PURCHASE FLOW");
                String developer_payload = "YOUR_DEVELOPER_PAYLOAD";
                // 10001 is the request code passed to IabHelper with the purchase flow; the
                // purchase result arrives in listener_purchase_finished.
                mHelper.launchPurchaseFlow( MainActivity.ACTIVITY_CONTEXT, product_id, 10001, listener_purchase_finished, developer_payload );
            }
        };
        MainActivity.ACTIVITY_CONTEXT.runOnUiThread( r );
    }
    
    static public boolean isInAppInterfaceReady()
    {
        return inapp_interface_ready;
    }

    // Native functions
    static public native void nativeConsumeEmptyCallback();
    static public native void nativeConsumeSingleCallback( String product_id);
    static public native void nativeConsumeMultipleCallback( String[] product_ids );
    static public native void nativeConsumePurchaseSuccessCallback( String product_id );
    static public native void nativeConsumePurchaseFailedCallback();

    /**
     * These wrappers post the native call with runOnGLThread, so the native side runs on the
     * Cocos2dx GL thread rather than on the billing listener's thread. This requires
     * ACTIVITY_CONTEXT to be a Cocos2dxActivity.
     */
    static public void consumeEmptyCallback()
    {
        final Runnable r = new Runnable() {
            public void run() {
                nativeConsumeEmptyCallback();
            }
        };

        ((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread( r );
    }

    static public void consumeSingleCallback( final String product_id )
    {
        final Runnable r = new Runnable() {
            public void run() {
                nativeConsumeSingleCallback( product_id );
            }
        };

        ((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread( r );
    }

    static public void consumeMultipleCallback( final String[] product_ids )
    {
        final Runnable r = new Runnable() {
            public void run() {
                nativeConsumeMultipleCallback( product_ids );
            }
        };

        ((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread( r );
    }

    static public void consumePurchaseSuccessCallback( final String product_id )
    {
        final Runnable r = new Runnable() {
            public void run() {
                nativeConsumePurchaseSuccessCallback( product_id );
            }
        };

        ((Cocos2dxActivity)MainActivity.ACTIVITY_CONTEXT).runOnGLThread( r );
    }

    static public void consumePurchaseFailedCallback()
    {
        Log.d( "", "[java] IAB consumePurchaseFailedCallback" );
        final Runnable r = new Runnable() {
            public void run() {
                nativeConsumePurchaseFailedCallback();
            }
        };
        // Unlike the other callbacks, this one is added to MainActivity.runnables instead of being
        // posted with runOnGLThread.
        MainActivity.runnables.add( r );
    }
}
