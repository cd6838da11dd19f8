/*
 * Shows a screen with a later button that only closes it and a store button that starts a purchase
 * of the "afast_launcher_prime_features" item through billingHelper. In onCreate the listener
 * given to billingHelper records under key_support_iab in default shared preferences whether setup
 * succeeded, then queries owned items. The store button reads that preference, so it works only
 * after success was stored. A successful purchase, or the item found among owned ones, sets
 * key_ispremium in the PURCHASE_PREFERENCE file through setPremiumState.
 */
package com.zenlelix.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.InflateException;
import android.view.View;
import android.widget.Toast;

import com.android.a.d;
import com.android.a.e;
import com.android.a.f;
import com.android.a.g;
import com.analytics.session.SessionTracker;

public class TrialEndActivity extends Activity implements View.OnClickListener {

    private View laterButton, playStoreButton;
    d billingHelper;
    private boolean isPremium = false;
    
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume is paired with the onPause call below so SessionTracker sees both ends of
        // the visible period.
        SessionTracker.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        SessionTracker.onPause(this);
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_widget_dialog_layout);
        laterButton = findViewById(R.id.button_later);
        playStoreButton = findViewById(R.id.button_play_store);
        laterButton.setOnClickListener(this);
        playStoreButton.setOnClickListener(this);
        // Touches outside the window do not close it, so the screen closes only through a button
        // or back.
        setFinishOnTouchOutside(false);
        
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        billingHelper = new d(this, base64EncodedPublicKey);
        billingHelper.a();
        billingHelper.a(new d.b_2() {
            @Override
            public void a(e result) {
                // When result.c() is false, key_support_iab is set to false only for code 3 from
                // result.a(); other failures leave any earlier stored value.
                if (!result.c()) {
                    // Oh noes, there was a problem.
                    String message = "Problem setting up in-app billing: " + result.b();
                    if (result.a() == 3) {
                        PreferenceManager.getDefaultSharedPreferences(TrialEndActivity.this)
                            .edit().putBoolean("key_support_iab", false).commit();
                    }
                    return;
                } else {
                    // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
                    PreferenceManager.getDefaultSharedPreferences(TrialEndActivity.this)
                        .edit().putBoolean("key_support_iab", true).commit();
                    try {
                        // An IllegalStateException from the query is ignored, which leaves the
                        // premium flag as it was.
                        billingHelper.a(inventoryListener);
                    } catch (IllegalStateException e) {
                    }
                }
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_play_store:
                switchPlayStoreClicked();
                break;
            case R.id.button_later:
                switchLaterBtnClicked();
                break;
            default: break;
        }
    }
    
    private void switchLaterBtnClicked() {
        finish();
    }

    
    private void switchPlayStoreClicked() {
        // Defaults to false, so a click before setup has stored true shows billing_not_support and
        // closes the screen.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("key_support_iab", false)) {
            try {
                billingHelper.a("afast_launcher_prime_features", purchaseListener);
            } catch (IllegalStateException e) {
                // Only IllegalStateException gives feedback; the null pointer and inflate cases
                // are swallowed and the screen stays open.
                Toast.makeText(this, R.string.purchase_is_in_progress, Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
            } catch (InflateException e) {
            }
        } else {
            Toast.makeText(this, R.string.billing_not_support, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions from b() are swallowed so destruction always completes.
            if (billingHelper != null) billingHelper.b();
            billingHelper = null;
        } catch (Exception e) {
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingHelper.a(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to
            // in-app billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Both listeners are instance fields initialised at construction, before onCreate, so they are
     * non-null when handed to billingHelper.
     */
    d.c inventoryListener = new d.c() {
        @Override
        public void a(e result, f inventory) {
            // When result.d() is true nothing is stored and the premium flag keeps its earlier
            // value.
            if (result.d()) {
                String message = "Failed to query inventory: " + result;
            } else {
                g prime_feature = inventory.a("afast_launcher_prime_features");
                // consumePurchase always returns true, so isPremium is true whenever the item is
                // present.
                isPremium = prime_feature != null ? consumePurchase(prime_feature) : false;
                String message = "User is " + (isPremium ? "PREMIUM" : "NOT PREMIUM");
                setPremiumState(TrialEndActivity.this, isPremium);
            }
        }
    };
    
    d.a_2 purchaseListener = new d.a_2() {
        @Override
        public void a(e result, g purchase) {
            String message = "Purchase finished: " + result + ", purchase: " + purchase;
            if (result.d()) {
                String errorMessage = "Error purchasing: " + result;
            } else {
                // Every successful purchase is passed to consumePurchase, but only the matching
                // item id sets premium, shows the success toast and closes the screen.
                consumePurchase(purchase);
                if (purchase.a().equals("afast_launcher_prime_features")) {
                    setPremiumState(TrialEndActivity.this, true);
                    isPremium = true;
                    Toast.makeText(TrialEndActivity.this, "Purchase Success!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    };
    
    /**
     * Calls b() on the purchase, then reports true regardless of its outcome.
     */
    static boolean consumePurchase(g purchase) {
        purchase.b();
        return true;
    }
    
    public static void setPremiumState(Context context, boolean isPremium) {
        // Writes to a private file separate from the default preferences holding key_support_iab;
        // commit writes synchronously.
        context.getSharedPreferences("PURCHASE_PREFERENCE", MODE_PRIVATE)
            .edit().putBoolean("key_ispremium", isPremium).commit();
    }
}
