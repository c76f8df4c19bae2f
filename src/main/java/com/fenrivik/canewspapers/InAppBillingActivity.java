/*
 * Connects to Play Billing when the screen is created and asks for the owned in-app purchases. If
 * none of them is a paid SKU_PREMIUM, it looks up that product and launches the purchase flow.
 * Results of the flow arrive in onPurchasesUpdated, which checks the returned list the same way.
 * checkPurchases is the only place that turns the ads-blocked setting on. showStatus writes
 * through runOnUiThread, so a callback on any thread can update the text. The connection is ended
 * in onDestroy.
 */
package com.fenrivik.canewspapers;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fenrivik.canewspapers.Model.Constanst;
import com.fenrivik.canewspapers.util.LocaleHelper;

import java.util.Collections;
import java.util.List;

/**
 * Buys Constanst.SKU_PREMIUM through Play Billing. Only an owned, paid purchase of it blocks the
 * ads; when billing is unavailable or nothing is paid the screen says so and the setting stays.
 */
public class InAppBillingActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Created in onCreate and ended in onDestroy; every query and the purchase flow go through it.
     */
    BillingClient billingClient;
    Settings settings;
    TextView txtBillingStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txtBillingStatus = findViewById(R.id.txtBillingStatus);
        settings = new Settings(this);

        // Pending purchases are enabled, so they are reported to onPurchasesUpdated;
        // checkPurchases ignores them until they reach the PURCHASED state.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any setup code other than OK stops here with a status message, and no purchase
                // is attempted.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    showStatus(R.string.billing_unavailable);
                    return;
                }
                // Only INAPP products are queried, which is the same type launchPurchase uses for
                // SKU_PREMIUM.
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                        (result, purchases) -> {
                            // If the product is already owned, checkPurchases has already blocked
                            // the ads and shown the paid status; otherwise the purchase flow
                            // starts at once.
                            if (!checkPurchases(purchases)) {
                                launchPurchase();
                            }
                        });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is not retried; only the status text changes.
                showStatus(R.string.billing_unavailable);
            }
        });
    }

    private void launchPurchase() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(Constanst.SKU_PREMIUM).setProductType(BillingClient.ProductType.INAPP).build();
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                (result, details) -> {
                    // A failed query or an empty list, as when the store does not know the
                    // product, is reported as not paid.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()) {
                        showStatus(R.string.billing_not_paid);
                        return;
                    }
                    // The query asks for one product, so only the first entry of the result is
                    // used.
                    BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0)).build();
                    // Inside the lambda, this still refers to the activity, which is what
                    // launchBillingFlow needs.
                    billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params)).build());
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancel or an error gives a code other than OK, and checkPurchases is then skipped by
        // short-circuit. An OK result whose list lacks a paid premium purchase also shows not
        // paid.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || !checkPurchases(purchases)) {
            showStatus(R.string.billing_not_paid);
        }
    }

    /**
     * Blocks the ads only for a purchase of SKU_PREMIUM in the PURCHASED state.
     */
    private boolean checkPurchases(List<Purchase> purchases) {
        // A null list counts as having no purchase.
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // A pending purchase fails the state test, so it neither blocks the ads nor ends
                // the loop.
                if (purchase.getProducts().contains(Constanst.SKU_PREMIUM) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // The setting is only ever set to true here; nothing in this class turns it
                    // off.
                    settings.setIsAdsBlocked(true);
                    showStatus(R.string.billing_paid);
                    return true;
                }
            }
        }
        return false;
    }

    private void showStatus(int message) {
        // The message is a string resource id, not text.
        runOnUiThread(() -> txtBillingStatus.setText(message));
    }

    @Override
    protected void onDestroy() {
        // Ends the billing connection before the activity is torn down.
        billingClient.endConnection();
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }
}
