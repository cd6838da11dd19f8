package com.zenlelix.launcher.theme.store.apppick;

/**
 * Parameter names of analytics events that carry a list of values, one name a value.
 */
public final class ParamKeys {
    public static final String[] KEYS = {"item_0", "item_1", "item_2", "item_3", "item_4",
            "item_5", "item_6", "item_7", "item_8", "item_9"};
}
