package com.zenlelix.launcher.theme.store.model;

public final class StoreItem {
	/** The new or hot tag: 1 new, 2 hot. */
    public int newHotTag = 0;
    
	/** Package name. */
    public String packageName;

    /** Theme name. */
    public String name;

    /** The downloaded preview file. */
    public String previewPath;
    
    /** Item index in its list. */
	public int index;
	
	/** Item selected state. */
	public boolean selected = false;

	/** The preview's URL. */
    public String previewUrl;
}
