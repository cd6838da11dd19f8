package com.zenlelix.launcher.theme.store.model;

import java.io.Serializable;

public final class StoreRecord implements Serializable{

    /** Title. */
    public String title;
    
    /** Product name. */
    public String name;
    
    /** Item img URL. */
    public String imageUrl;
    
    /** Product URL. */
    public String url;
    
    /** Is this item enabled? */
    public boolean enabled = true;

	public int count = 0;
    
    /** Resets this instance's fields to their defaults. */
    public void reset() {
    	title = null;
    	url = null;
        name = null;
		imageUrl = null;
        enabled = true;
		count = 0;
    }

}
