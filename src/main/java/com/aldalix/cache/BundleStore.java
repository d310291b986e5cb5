/*
 * Keeps one process-wide Bundle behind a lazily created singleton: callers fetch the shared store
 * through getInstance, then read or replace its Bundle. The store starts with an empty Bundle.
 * setBundle swaps the reference rather than merging, so later getBundle calls return whatever was
 * last set, null included.
 */
package com.aldalix.cache;

import android.os.Bundle;

/**
 * The Class BundleStore is used to maintain bundle.
 */
public class BundleStore
{
	/** The instance. */
    private static BundleStore instance;
    
    /** The bundle. */
    private Bundle bundle;
    
    /**
     * Instantiates a new bundle store.
     */
	private BundleStore() 
    {
        bundle = new Bundle();
    }

    /**
     * Gets the single instance of BundleStore.
     *
     * @return single instance of BundleStore
     */
    public static synchronized BundleStore getInstance() 
    {
        if (instance==null) 
        {
            instance = new BundleStore();
        }
        return instance;
    }
    
    /**
     * Sets the bundle.
     *
     * @param bundle the new bundle
     */
    public void setBundle(Bundle bundle)
    {
    	this.bundle = bundle;
    }
    
    /**
     * Gets the bundle.
     *
     * @return the bundle
     */
    public Bundle getBundle()
    {
    	return bundle;
    }
}
