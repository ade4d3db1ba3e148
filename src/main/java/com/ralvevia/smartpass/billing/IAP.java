/*
 * Keeps process-wide static billing state: registered item IDs, screen orientation, preferences
 * file name, an authentication flag, the bound ALML client and an RSA public key. init stores the
 * Context that preparePurchase and needItemRefund later rely on, so it has to run before them.
 * init and preparePurchase only build Intents for SmartPassUI with a FUNCTION extra, which the
 * caller must launch. prepareKey turns the embedded key string into mPublicKey for getPublicKey.
 * needItemRefund scans the stored purchase records for one item, rewrites each match to "done" and
 * returns how many it rewrote.
 */
package com.ralvevia.smartpass.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.kddi.market.alml.lib.ALMLClient;
import com.kddi.market.alml.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Map;

public class IAP {

    private static final String SEED = "6D7L5nQ4376f63cXTiK305T4p8e99y56";
	
    public final static int REQUEST_INIT		= 0xffff;
    public final static int REQUEST_PURCHASE	= 0xfffe;

	public final static int REQUEST_RESULT_PROCESSING = 1;
	public final static int REQUEST_RESULT_FAILED = 2;
	public final static int REQUEST_RESULT_SUCCEED = 3;

	/**
	 * Read by destroy to decide whether the ALML client is unbound.
	 */
	public static Boolean mAuthenticated = false;
	public static Boolean mBind = false;
	
	public static ALMLClient mAlmlClient = null;
	private static String mConfigName = null;

    private static ArrayList<String> mItemIDList = new ArrayList<String>();
    /**
     * Kept apart from the list and incremented only after add succeeds, so it matches the list
     * size as long as addItem is the only code that changes the list.
     */
    private static int mItemIDListSize = 0;
    private static int mScreenOrientation = 1;
    
    public static void setScreenOrientation(int orientation)
    {
    	mScreenOrientation = orientation;
    }

    public static int getScreenOrientation()
    {
    	return mScreenOrientation;
    }
    
    public static void setConfigName(String config_name)
    {
    	mConfigName = config_name;
    }
    
    public static String getConfigName()
    {
    	return mConfigName;
    }
    
    public static void addItem(String itemID)
    {
    	try
    	{
    		mItemIDList.add(itemID);
    		mItemIDListSize++;
    	}
    	catch (Exception e)
    	{
    		Log.e("KDDI", e.getMessage());
    	}
    }
    
    public static int itemCount()
    {
    	return mItemIDListSize;
    }
    
    public static String getItem(int i)
    {
    	// Throws IndexOutOfBoundsException unless 0 <= i < itemCount(); needItemRefund(int)
    	// catches that and reports 0.
    	return mItemIDList.get(i);
    }

	// The cache value is limited to use only 1 hour.
	public static long getCacheTime() {
		// Counted in seconds: 3600 s is 60 minutes.
		return 3600;
	}

	public static PublicKey mPublicKey;
    public static Context mBindContext;

	public static String getSeed() {
		return SEED;
	}

	private static int mPurchaseStatus;

	/**
	 * Both accessors lock on the class, so a status set on one thread is visible to reads on
	 * another.
	 */
	public synchronized static void setPurchaseStatus(int pStatus) {
		mPurchaseStatus = pStatus;
	}

	public synchronized static int getPurchaseStatus() {
		return mPurchaseStatus;
	}

	public static PublicKey getPublicKey() {
		return mPublicKey;
	}

	private static final String ALML_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCHBVA7m66ak/M9xGoG21pl4RMYCFO8Dsu "+
												  "JAJp4gOHlZ+YIgEkNkYTb+r+llDUD1jjizWq1OLTYaQ1Yj04tQ71neQ1wdwvduSP+CJDPjtSpwJFtCxcQ "+
												  "SleXMdMB5BJHeVtjtUnBYmKE34bP35NVEgs5LAFAIO9s6iuV/i7qkM+zTwIDAQAB";

	public static String getALMLPublicKey() {
		return ALML_PUBLIC_KEY;
	}
    
	public static Boolean isAuthenticated() {
		return mAuthenticated;
	}

	public static void setAuthenticate(Boolean enable) {
		mAuthenticated = enable;
	}

	public static Intent init(Context savedContext) {

		// Kept in a static field because preparePurchase and needItemRefund build their Intent and
		// preferences lookup from it.
		mBindContext = savedContext;

		// Build construction of the new Intent
        Intent i = new Intent(mBindContext, SmartPassUI.class);
       	i.putExtra("FUNCTION", "INIT");
		
		return i;
	}
	
	public static Intent preparePurchase(String itemID) {

		// Build construction of the new Intent
        Intent i = new Intent(mBindContext, SmartPassUI.class);
       	i.putExtra("FUNCTION", "PURCHASE");
		i.putExtra("ITEM_ID", itemID);
		
        return i;
	}

	public static void destroy() {

		// Unbinding depends only on this flag, not on mBind or a null check, so mAlmlClient must
		// be set whenever mAuthenticated is true.
		if (mAuthenticated) {
			mAlmlClient.unbind();
			Log.i("KDDI", "ALMLClient.Unbind");
		}
	}

	/**
	 * Builds the RSA public key from the ALML key string.
	 */
	public static Boolean prepareKey() {

		// Prepare the Public Key
		byte[] publicKey = Base64.decode( getALMLPublicKey(), 2 );
		KeyFactory keyFactory;
		try {
			keyFactory = KeyFactory.getInstance("RSA");
			// The decoded bytes are parsed as an X.509 SubjectPublicKeyInfo; on either failure
			// below, mPublicKey keeps its previous value and false is returned.
			EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
			mPublicKey = keyFactory.generatePublic(keySpec);
			Log.i("KDDI", "Public Key: Generated");
		} catch (NoSuchAlgorithmException e) {
			Log.i("KDDI", "Public Key: NoSuchAlgorithmException");
			return false;
		} catch (InvalidKeySpecException e) {
			Log.i("KDDI", "Public Key: InvalidKeySpecException");
			return false;
		}

        return true;
	}
	
	/**
	 * Refund products from KDDI class.
	 * @param i index of the item in the item list
	 */
	public static int needItemRefund(int i) {
		// Stays 0 when the index is out of range or the scan throws.
		int result = 0;

		try {
			String productID = getItem(i);
			result = needItemRefund(productID);
		}
		catch(Exception e)
		{
			Log.e("KDDI", ""+e);
		}
		
		return result;
	}

	public static int needItemRefund(String productID) {

		Log.d("KDDI", "Checking KDDI Billing: " + productID);
		int counter = 0;

        // Reads the private preferences file named by getConfigName, using the Context stored by
        // init.
        SharedPreferences settings = mBindContext.getSharedPreferences(IAP.getConfigName(), Context.MODE_PRIVATE);
        Map<String, ?> map = settings.getAll();

        for (Map.Entry<String, ?> entry : map.entrySet()) {

			try
			{
	            String key = entry.getKey();
	            // A null value throws here; the empty catch below then skips that entry.
	            String value = entry.getValue().toString();

				// Stored value: item id in the first 13 chars, pay date at 14..28
				String itemName = value.substring(0, 13);
				// Needs at least 28 characters, otherwise substring throws and the entry is
				// skipped; character 13 is not read. For a 28-character value, characters 0–12 are
				// compared and 14–27 are logged.
				String payDate = value.substring(14, 28);
				Log.d("KDDI", "itemID: " + itemName);
				Log.d("KDDI", "payDate: " + payDate);
				// Only a productID of exactly 13 characters can match.
				if (itemName.equals(productID)) {

					if (!key.equals("item_id")) {
						if (!value.equals("done")) {

							Log.d("KDDI", "Adding the following item: " + itemName
									+ " purchased on " + payDate);

							// Once rewritten, the 4-character "done" value makes substring throw
							// on later scans, so the record is not counted again.
							settings.edit().putString(key, "done").commit();
							Log.d("KDDI", "Done");
							counter++;
							}
						}
					}
			}
			catch (Exception err)
			{
			}

		}
		// Number of records marked "done" during this call only.
		return counter;
	}
}
