package com.zenlelix.launcher.theme.store.model;

public final class StoreItem {
	/** Position. */
    public int position = 0;
    
	/** Type Key. */
    public String key;

    /** Type Value. */
    public String value;

    /** Title. */
    public String label;
    
    /** Item version. */
	public int version;
	
	/** Item selected state. */
	public boolean selected = false;

	/** Product path. */
    public String path;
}
