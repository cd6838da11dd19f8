package com.zenlelix.launcher.theme.store.model;

import java.io.Serializable;

public final class StoreRecord implements Serializable{

    /** The image's URL. */
    public String imageUrl;
    
    /** The local thumbnail file. */
    public String thumbPath;
    
    /** The description shown with the image. */
    public String description;
    
    /** Product URL. */
    public String url;
    
    /** Is this item enabled? */
    public boolean enabled = true;

	public int count = 0;
    
    /** Resets this instance's fields to their defaults. */
    public void reset() {
    	imageUrl = null;
    	url = null;
        thumbPath = null;
		description = null;
        enabled = true;
		count = 0;
    }

}
