/*
 * Bridges the game's pack IDs to the IAP billing library and reports purchase results back through
 * IABInterface. ITEM_ID_MAP links pack-ID suffixes to library item IDs. init registers every
 * mapped item and may launch an init activity, preparePurchase converts a pack ID and launches the
 * purchase activity, and handleActivityResult, fed by MainActivity.onActivityResult, turns
 * completed purchases back into pack IDs. Product details come from fixed JSON literals, not from
 * the library.
 */
package com.renroto.greedygrub;

import android.content.Intent;
import android.util.Log;

import com.renroto.tools.IABInterface;
import com.ralvevia.smartpass.billing.IAP;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

public class KDDIInterface {
    /**
     * Prepended to a map key in KDDIIdToPackId, so key ia.003 becomes ID_PREFIX + "ia.003".
     */
    static final String ID_PREFIX = "com.ralvevia.greedygrub.";
    /**
     * Maps each pack-ID suffix to a library item ID. Both conversions and the item list registered
     * in init come from this map, so a new pack needs an entry here.
     */
    static final HashMap<String, String> ITEM_ID_MAP = new HashMap<String, String>() {{
        put("ia.002", "I193730000085");
        put("ia.003", "I193730000086");
        put("ia.004", "I193730000087");
        put("ia.005", "I193730000088");
        put("ia.006", "I193730000089");
        put("ia.007", "I193730000090");
        put("ia.008", "I193730000091");
        put("ia.009", "I193730000092");
        put("ia.010", "I193730000093");
    }};

    /**
     * Finds the entry whose key ends the pack ID: com.renroto.greedygrub.android.ia.003 ends with
     * ia.003 and yields I193730000086. All keys have the same length, so none is a suffix of
     * another and HashMap order can't change the result; an unmatched ID returns the string "not
     * found".
     */
    private static String packIdToKDDIId(String packId) {
        String KDDIId = "not found";
        for(Map.Entry<String, String> pair: ITEM_ID_MAP.entrySet()){
            if(packId.endsWith(pair.getKey())) {
                KDDIId = pair.getValue();
                break;
            }
        }
        return KDDIId;
    }

    /**
     * Reverse lookup by exact value: I193730000086 yields ID_PREFIX followed by ia.003; an unknown
     * ID returns "not found".
     */
    private static String KDDIIdToPackId(String KDDIId) {
        String packId = "not found";
        for(Map.Entry<String, String> pair: ITEM_ID_MAP.entrySet()){
            if(KDDIId.equals(pair.getValue())) {
                packId = ID_PREFIX + pair.getKey();
                break;
            }
        }
        return packId;
    }

    public static String[] retreivedProductsDetails()
    {
        // Nine fixed entries, one per map key, with empty title and description and yen prices; a
        // new array is built on every call.
        String[] info = {
                "{\"title\":\"\",\"price\":\"\u00A5450\",\"description\":\"\",\"productId\":\"com.renroto.greedygrub.android.ia.002\"}",
                "{\"title\":\"\",\"price\":\"\u00A5850\",\"description\":\"\",\"productId\":\"com.renroto.greedygrub.android.ia.003\"}",
                "{\"title\":\"\",\"price\":\"\u00A51 500\",\"description\":\"\",\"productId\":\"com.renroto.greedygrub.android.ia.004\"}",
                "{\"title\":\"\",\"price\":\"\u00A54 500\",\"description\":\"\",\"productId\":\"com.renroto.greedygrub.android.ia.005\"}",
                "{\"title\":\"\",\"price\":\"\u00A5250\",\"description\":\"\",\"productId\":\"com.renroto.greedygrub.android.ia.006\"}",
                "{\"title\":\"\",\"price\":\"\u00A5450\",\"description\":\"\",\"productId\":\"com.renroto.greedygrub.android.ia.007\"}",
                "{\"title\":\"\",\"price\":\"\u00A5850\",\"description\":\"\",\"productId\":\"com.renroto.greedygrub.android.ia.008\"}",
                "{\"title\":\"\",\"price\":\"\u00A52 500\",\"description\":\"\",\"productId\":\"com.renroto.greedygrub.android.ia.009\"}",
                "{\"title\":\"\",\"price\":\"\u00A54 500\",\"description\":\"\",\"productId\":\"com.renroto.greedygrub.android.ia.010\"}"
                };
        return info;
    }

    public static void setScreenOrientation(int screenOrientation) {
        IAP.setScreenOrientation(screenOrientation);
    }
    public static int getScreenOrientation() {
        return IAP.getScreenOrientation();
    }

    public static void setConfigName(String name) {
        IAP.setConfigName(name);
    }
    public static String getConfigName() {
        return IAP.getConfigName();
    }

    public static void addItem(String sku) {
        IAP.addItem(sku);
    }
    public static int itemCount() {
          return IAP.itemCount();
    }
    public static String getItem(int index) {
          return IAP.getItem(index);
    }
    public static long getCacheTime() {
        return IAP.getCacheTime();
    }
    public static String getSeed() {
        return IAP.getSeed();
    }
    /**
     * Both status accessors lock on the KDDIInterface class, so a set and a get from different
     * threads never overlap inside these wrappers.
     */
    synchronized public static void setPurchaseStatus(int purchaseStatus) {
        IAP.setPurchaseStatus(purchaseStatus);
    }
    synchronized public static int getPurchaseStatus() {
        return IAP.getPurchaseStatus();
    }
    public static PublicKey getPublicKey() {
        return IAP.getPublicKey();
    }
    public static String getALMLPublicKey() {
        return IAP.getALMLPublicKey();
    }
    public static Boolean isAuthenticated() {
        return IAP.isAuthenticated();
    }
    public static void setAuthenticate(Boolean authenticate) {
        IAP.setAuthenticate(authenticate);
    }
    /**
     * Converts the pack ID before calling IAP. When IAP returns no Intent, nothing is launched; a
     * launched purchase reports back to handleActivityResult under IAP.REQUEST_PURCHASE.
     */
    public static void preparePurchase(String itemID) {
        Log.e("KDDI", "preparePurchase( "  + itemID + " )");
        Intent myIntent = IAP.preparePurchase(packIdToKDDIId(itemID));
        if (myIntent != null) {
              MainActivity.ACTIVITY_CONTEXT.startActivityForResult(myIntent, IAP.REQUEST_PURCHASE);
	      }
    }
    public static Boolean prepareKey() {
        return IAP.prepareKey();
    }
    public static int needItemRefund(int itemIndex) {
        return IAP.needItemRefund(itemIndex);
    }
    public static int needItemRefund(String sku) {
        return IAP.needItemRefund(sku);
    }

	/**
	 * Needs MainActivity.ACTIVITY_CONTEXT set, because it reads the orientation from it and starts
	 * activities on it. The config name, orientation and every mapped item are set before IAP.init
	 * is called.
	 */
	public static void init() {
		Log.v("KDDI", "KDDIInterface::init()");
        IAP.setConfigName("level");
        IAP.setScreenOrientation(MainActivity.ACTIVITY_CONTEXT.getResources().getConfiguration().orientation);
        for (String skuValue : ITEM_ID_MAP.values()) {
            IAP.addItem(skuValue);
        }
        Intent myIntent = IAP.init(MainActivity.ACTIVITY_CONTEXT);
	    if (myIntent != null) {
	        MainActivity.ACTIVITY_CONTEXT.startActivityForResult(myIntent, IAP.REQUEST_INIT);
	    }
	    for (int itemIndex = 0; itemIndex < IAP.itemCount(); itemIndex++) {
            int refundCount = IAP.needItemRefund(itemIndex);
            for (int refundNo = 0; refundNo < refundCount; refundNo++) {
                Log.d("KDDI", "TODO Add item " + itemIndex + " in the game");
            }
        }
	}

    /**
     * Receives every activity result MainActivity gets, so only the two IAP request codes are
     * acted on. On purchase success it walks every registered item: an item whose needItemRefund
     * count is 2 produces two success callbacks, with I193730000085 reported as ID_PREFIX +
     * ia.002. Any other result code for a purchase gives one failure callback.
     */
    static void handleActivityResult(int requestCode, int resultCode, Intent data) {
	    // Activityの戻り値処理
	    if (requestCode == IAP.REQUEST_INIT) {
	        Log.d("KDDI", "IAP.REQUEST_INIT");
	    } else if (requestCode == IAP.REQUEST_PURCHASE) {
	        if (resultCode == IAP.REQUEST_RESULT_SUCCEED) {
                Log.d("KDDI", "Pack purchased succeed");
                for(int itemIndex =0;itemIndex<IAP.itemCount();itemIndex++ ) {
                    int refundCount =   IAP.needItemRefund(itemIndex);
                    for(int refundNo=0; refundNo<refundCount; refundNo++) {
                        String boughtItemID = IAP.getItem(itemIndex);
                        IABInterface.consumePurchaseSuccessCallback(KDDIIdToPackId(boughtItemID));
                    }
                }
	        } else {
                Log.d("KDDI", "Pack purchased failed");
                IABInterface.consumePurchaseFailedCallback();
	        }
	    }

	}

    public static void destroy() {
        IAP.destroy();
    }


}
