/* Stand-in for the Play billing helper's inventory (see d): the purchases the account holds. */
package com.android.a;

import java.util.Set;

public class f {
    private final Set<String> skus;

    f(Set<String> skus) {
        this.skus = skus;
    }

    /** The purchase of sku, or null when it is not owned. */
    public g a(String sku) {
        return skus.contains(sku) ? new g(sku) : null;
    }
}
