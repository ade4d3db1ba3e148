/*
 * Holds a query's results in two maps keyed by sku, filled only by IabHelper through the
 * package-private add methods. The getters return null, and the has methods false, for a sku the
 * query did not return.
 */
package com.renroto.greedygrub.inapputils;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query found: the details of the products asked for, and the purchases owned.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails( String sku ) { return mSkuMap.get( sku ); }
    public Purchase getPurchase( String sku ) { return mPurchaseMap.get( sku ); }
    public boolean hasPurchase( String sku ) { return mPurchaseMap.containsKey( sku ); }
    public boolean hasDetails( String sku ) { return mSkuMap.containsKey( sku ); }

    void addSkuDetails( SkuDetails d ) { mSkuMap.put( d.getSku(), d ); }
    /**
     * A later entry with the same sku replaces the earlier one.
     */
    void addPurchase( Purchase p ) { mPurchaseMap.put( p.getSku(), p ); }
}
