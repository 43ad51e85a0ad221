package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Google Play Billing Library 1.x BillingClient. There is no store here: it connects
 * at once, owns nothing and knows no products, and a purchase flow ends USER_CANCELED (or
 * ITEM_ALREADY_OWNED for an owned SKU). Answers come on the main thread's next turn, except
 * queryPurchases. Only a test's own calls to the static *ForTest hooks record a purchase or
 * approve the next purchase flow; they are kept in the app's private prefs.
 */
public class BillingClient {

    public @interface BillingResponse {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final String PREFS = "billing_stand_in";
    private static final String APPROVE_NEXT = "approve_next";

    private final SharedPreferences prefs;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (JSONObject json : read(prefs, skuType)) {
            purchases.add(purchase(json));
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, purchases);
    }

    /**
     * The params are ignored and the list is always empty, whereas the library answers with
     * details for the SKUs asked for.
     */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
            }
        });
    }

    /**
     * The activity is ignored and no store screen opens. OK is returned even before
     * startConnection has finished, unlike the library, which returns SERVICE_DISCONNECTED when it
     * is not ready.
     */
    public int launchBillingFlow(Activity activity, final BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<JSONObject> owned = read(prefs, params.getSkuType());
                for (JSONObject json : owned) {
                    if (json.optString("productId").equals(params.getSku())) {
                        purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.ITEM_ALREADY_OWNED, null);
                        return;
                    }
                }
                if (!prefs.getBoolean(APPROVE_NEXT, false)) {
                    purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                    return;
                }
                prefs.edit().remove(APPROVE_NEXT).apply();
                // A new subscription replaces the old one it names.
                for (int i = owned.size() - 1; i >= 0; i--) {
                    if (owned.get(i).optString("productId").equals(params.getOldSku())) {
                        owned.remove(i);
                    }
                }
                JSONObject json = record(prefs, owned, params.getSkuType(), params.getSku());
                purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.OK,
                        Collections.singletonList(purchase(json)));
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<JSONObject> owned = read(prefs, SkuType.INAPP);
                int responseCode = BillingResponse.ITEM_NOT_OWNED;
                for (int i = owned.size() - 1; i >= 0; i--) {
                    if (owned.get(i).optString("purchaseToken").equals(purchaseToken)) {
                        owned.remove(i);
                        responseCode = BillingResponse.OK;
                    }
                }
                write(prefs, SkuType.INAPP, owned);
                listener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
    }

    /** Test hook: the user owns this product. */
    public static void recordPurchaseForTest(Context context, String skuType, String sku) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        record(prefs, read(prefs, skuType), skuType, sku);
    }

    /** Test hook: the next purchase flow is paid for and ends OK. */
    public static void approveNextPurchaseForTest(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(APPROVE_NEXT, true).apply();
    }

    private static JSONObject record(SharedPreferences prefs, List<JSONObject> owned, String skuType, String sku) {
        try {
            JSONObject json = new JSONObject().put("productId", sku)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("autoRenewing", SkuType.SUBS.equals(skuType));
            owned.add(json);
            write(prefs, skuType, owned);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase purchase(JSONObject json) {
        try {
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> read(SharedPreferences prefs, String key) {
        List<JSONObject> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private static void write(SharedPreferences prefs, String key, List<JSONObject> list) {
        prefs.edit().putString(key, new JSONArray(list).toString()).apply();
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // A missing listener is accepted here, whereas the library's build throws
            // IllegalArgumentException when no listener was set.
            return new BillingClient(context, listener);
        }
    }
}
