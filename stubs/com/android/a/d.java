/*
 * Stand-in for the Google Play in-app billing helper (setup, inventory, purchase flow) that
 * TrialEndActivity uses under these short names. There is no Play billing here. Setup succeeds
 * only where the device has Play's billing service (com.android.vending answering
 * "com.android.vending.billing.InAppBillingService.BIND"), else it answers 3, billing unavailable.
 * The purchase flow starts Play's purchase screen for a result; its answer is unpaid unless a
 * test has recorded the purchase with recordPurchase (nothing in the app calls it). Recorded
 * purchases stay in the device's storage, as Play keeps them for the account.
 */
package com.android.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class d {

    /** Setup finished. */
    public interface b_2 {
        void a(e result);
    }

    /** Inventory query finished. */
    public interface c {
        void a(e result, f inventory);
    }

    /** Purchase finished; purchase is null unless it succeeded. */
    public interface a_2 {
        void a(e result, g purchase);
    }

    static final int REQUEST_PURCHASE = 10001;
    private static final String STORE = "standin_billing_purchases";

    private final Context context;
    private boolean debug;
    private boolean setupDone;
    private String pendingSku;
    private a_2 pendingListener;

    public d(Context context, String base64PublicKey) {
        this.context = context;
    }

    /** A test's own call: the user has paid for sku on Play. */
    public static void recordPurchase(Context context, String sku) {
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putBoolean(sku, true).commit();
    }

    private SharedPreferences purchases() {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** Turns on debug logging. */
    public void a() {
        debug = true;
    }

    /** Setup. */
    public void a(b_2 listener) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        setupDone = !context.getPackageManager().queryIntentServices(bind, 0).isEmpty();
        log("setup: " + setupDone);
        listener.a(setupDone ? new e(0, "Setup successful.") : new e(3, "Billing service unavailable on device."));
    }

    /** Inventory of the purchases Play holds. */
    public void a(c listener) {
        checkSetup();
        listener.a(new e(0, "Inventory refresh successful."), new f(purchases().getAll().keySet()));
    }

    /** Starts the purchase of sku; its answer comes through a(int, int, Intent). */
    public void a(String sku, a_2 listener) {
        checkSetup();
        if (pendingListener != null) {
            throw new IllegalStateException("A purchase is in progress: " + pendingSku);
        }
        pendingSku = sku;
        pendingListener = listener;
        log("purchase: " + sku);
        ((Activity) context).startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending").putExtra("sku", sku), REQUEST_PURCHASE);
    }

    /** Handles the purchase screen's result; false for other requests. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE || pendingListener == null) {
            return false;
        }
        a_2 listener = pendingListener;
        String sku = pendingSku;
        pendingListener = null;
        if (resultCode == Activity.RESULT_OK && purchases().getBoolean(sku, false)) {
            listener.a(new e(0, "Success"), new g(sku));
        } else {
            listener.a(new e(1, "Not paid"), null);
        }
        return true;
    }

    /** Disposes the helper. */
    public void b() {
        setupDone = false;
        pendingListener = null;
    }

    private void checkSetup() {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up.");
        }
    }

    private void log(String message) {
        if (debug) {
            Log.d("billing-standin", message);
        }
    }
}
