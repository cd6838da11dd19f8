/* Stand-in for the Play billing helper's purchase (see d): its SKU and purchase token. */
package com.android.a;

public class g {
    private final String sku;

    g(String sku) {
        this.sku = sku;
    }

    public String a() {
        return sku;
    }

    /** The purchase token. */
    public String b() {
        return "standin:" + sku;
    }

    @Override
    public String toString() {
        return sku;
    }
}
