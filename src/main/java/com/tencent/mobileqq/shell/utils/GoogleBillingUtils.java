/*
 * Wraps a Play Billing client that serves as the app's purchase store. connect builds the client
 * and, once setup succeeds, notifies setup listeners, rebuilds the owned-purchase cache, and
 * starts asynchronous SKU detail requests for both product types. Detail responses are merged into
 * skuDetailsList by SKU and set bits in stateFlags. Purchase results go through
 * PurchasesUpdatedHandler, which reads the pendingSku, activity and oldSku stored when a flow was
 * launched. connect must run before purchases or queries. disconnect and release drop the client,
 * the caches and every registered listener.
 */
package com.tencent.mobileqq.shell.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Window;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.XApp;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GoogleBillingUtils {

    public static final String TAG = "GoogleBillingUtils";

    public static final boolean DEBUG = false;

    // 移除广告本地通知Action
    public static final String REMOVE_AD_ACTION = "action_removed_ad";

    public static final String SHOW_AD_BUTTON_ACTION = "ACTION_SHOW_AD_BUTTON";

    // Add future subscription SKUs here.
    // Octopus Free Version
    public static final String ADFREE_VERSION_SKU = "octopus_adfree_version";
    /**
     * Holds the same SKU string as ADFREE_VERSION_SKU, so comparing against either constant
     * matches the same product.
     */
    public static final String ADFREE_VERSION_ALT_SKU = "octopus_adfree_version";
    // Remove ad
    public static final String REMOVE_AD_ONE_MONTH_SKU = "remove_ad_one_month";
    public static final String REMOVE_AD_THREE_MONTH_SKU = "remove_ad_three_month";
    public static final String REMOVE_AD_SIX_MONTH_SKU = "remove_ad_six_month";
    // Google framework
    public static final String GOOGLE_FRAMEWORK_SKU = "google_framework";

    // App inner billing types
    public static final String INAPP_TYPE = BillingClient.SkuType.INAPP;
    /**
     * These are the library's own type strings, so comparing them with BillingClient.SkuType
     * values elsewhere in the class gives the same result.
     */
    public static final String SUBS_TYPE = BillingClient.SkuType.SUBS;

    // Add Sku Ids here.
    private String[] inappSkus = {ADFREE_VERSION_SKU, GOOGLE_FRAMEWORK_SKU};
    /**
     * These two arrays decide which IDs querySkuDetails requests and how getSkuType classifies a
     * SKU. A product missing from them is never queried.
     */
    private String[] subsSkus = {REMOVE_AD_ONE_MONTH_SKU, REMOVE_AD_THREE_MONTH_SKU, REMOVE_AD_SIX_MONTH_SKU};

    /**
     * Created by connect and set to null by disconnect. Most methods return early while it is
     * null, but launchPurchaseFlow dereferences it directly, so connect must be called first.
     */
    private BillingClient billingClient;
    /**
     * Set only when a flow actually launches, and never cleared. It is used only to key the
     * analytics events for the next purchase result.
     */
    private String pendingSku;
    /**
     * The activity of the last launched flow. Purchase results are dropped while it is null or
     * finishing, and it hosts the already-owned dialog.
     */
    private Activity activity;
    /**
     * The listener lists are created lazily by the add methods and set to null by release. Every
     * notification loop therefore checks both the list and each entry for null.
     */
    private List<SetupListener> setupListeners;
    private List<PurchaseListener> purchaseListeners;
    private List<SkuDetailsListener> skuDetailsListeners;
    private List<PurchasesQueryListener> purchasesQueryListeners;

    /**
     * Cached product details, one entry per SKU after each merge. The getter returns this list
     * itself.
     */
    private List<SkuDetails> skuDetailsList = new ArrayList<>();
    /**
     * Owned purchases, at most one per SKU through mergePurchases. The "all" query rebuilds it and
     * other queries merge into it.
     */
    private List<Purchase> purchases = new ArrayList<>();

    // 查询购买记录时，是否自动消耗它们
    private boolean autoConsume = false;
    // 升级或降级订阅时被替换的原订阅 Sku
    private String oldSku = null;

    /**
     * state flags
     * Bit 0：标识是否出错，包括服务未连接，异步处理异常等，1：发生错误
     * Bit 4: 标识是否 InApp SkuDetails 初始化完成，1：已成功
     * Bit 8：标识是否 Subs SkuDetails 初始化完成，1：已成功
     */
    public int stateFlags = 0;
    public static final int FLAG_ERROR = 1;
    public static final int FLAG_INAPP_LOADED = 1 << 4;
    /**
     * Bits combine. With both types loaded and no error, stateFlags is 0x110 (272); a failed
     * request adds bit 0, giving 273. Test one bit with (stateFlags & FLAG_SUBS_LOADED) != 0.
     */
    public static final int FLAG_SUBS_LOADED = 1 << 8;

    /**
     * connect to service
     */
    public void connect() {
        // The caches and flags are reset before the new client exists, so results from an earlier
        // connection never mix with the new ones.
        skuDetailsList.clear();
        purchases.clear();
        stateFlags = 0;

        // The handler attached here receives the result of every launchBillingFlow made through
        // this client.
        billingClient = BillingClient
                .newBuilder(XApp.getInstance()).setListener(new PurchasesUpdatedHandler()).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int resultCode) {
                // Setup listeners hear of success first. The purchase query then runs
                // synchronously inside this callback, so query listeners fire here, and the two
                // detail requests complete later.
                if (resultCode == BillingClient.BillingResponse.OK) {
                    // 连接成功
                    // Notify outside.
                    if (setupListeners != null) {
                        for (SetupListener listener : setupListeners) {
                            if (listener != null) {
                                listener.onSetupFinished();
                            }
                        }
                    }

                    // 查询已购记录
                    queryPurchasesByType("all");

                    // 初始化 Sku
                    queryInAppSkuDetails();
                    // Each type's response is handled separately by its own SkuDetailsHandler, so
                    // the INAPP and SUBS load bits can arrive in either order.
                    querySubsSkuDetails();
                } else {
                    // 连接失败
                    HashMap<String, String> event = new HashMap<>();
                    // The failure code goes into the analytics event along with device details.
                    // For example, code 3 is recorded as "Error_3".
                    event.put("BillingResponseCode", "Error_" + resultCode);
                    event.put("android_version", Build.VERSION.RELEASE);
                    event.put("brand", Build.BRAND);
                    event.put("device", Build.DEVICE);
                    event.put("locale", XApp.getInstance().getResources().getConfiguration().locale.getCountry());
                    MobclickAgent.onEvent(XApp.getInstance(), "ErrorInitBillingClient", event);

                    if (setupListeners != null) {
                        for (SetupListener listener : setupListeners) {
                            if (listener != null) {
                                // The failure is only reported and nothing retries here. A later
                                // purchase attempt reconnects through launchPurchaseFlow.
                                listener.onSetupFailed(resultCode);
                            }
                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Listeners are only told of the disconnect. Queries then keep using the same
                // client, and launchPurchaseFlow reconnects on demand when it finds the client not
                // ready.
                if (setupListeners != null) {
                    for (SetupListener listener : setupListeners) {
                        if (listener != null) {
                            listener.onServiceDisconnected();
                        }
                    }
                }
            }
        });
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Teardown order: caches cleared, connection ended only if ready, flags zeroed, client
        // dropped, then every listener released. Listeners must be added again after a later
        // connect.
        skuDetailsList.clear();
        purchases.clear();

        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        stateFlags = 0;
        billingClient = null;
        release();
    }

    /**
     * 查询 APP 内物品描述信息
     */
    public void queryInAppSkuDetails(){
        // Asynchronous. The outcome arrives through SkuDetailsListener.
        querySkuDetails(INAPP_TYPE);
    }

    /**
     * 查询订阅 物品描述信息
     */
    public void querySubsSkuDetails() {
        querySkuDetails(SUBS_TYPE);
    }

    /**
     * 查询物品描述信息
     * @param skuType 所需查询的物品类型，GoogleBillingUtils.INAPP_TYPE 、GoogleBillingUtils.SUBS_TYPE
     */
    private void querySkuDetails(final String skuType) {
        // Without a client no request is sent, and each listener gets onSkuDetailsUnavailable for
        // the requested type.
        if (billingClient == null) {
            if (skuDetailsListeners != null) {
                for (SkuDetailsListener listener : skuDetailsListeners) {
                    if (listener != null) {
                        stateFlags |= FLAG_ERROR; // 标记 Error
                        listener.onSkuDetailsUnavailable(skuType);
                    }
                }
            }
            return;
        }

        List<String> skuIds = new ArrayList<>();
        // A type other than INAPP_TYPE or SUBS_TYPE leaves skuIds empty, and the request still
        // goes out with that type.
        if (skuType.equals(INAPP_TYPE)) {
            for (String sku : inappSkus) {
                skuIds.add(sku);
            }
        } else if (skuType.equals(SUBS_TYPE)) {
            for (String sku : subsSkus) {
                skuIds.add(sku);
            }
        }

        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        paramsBuilder.setSkusList(skuIds).setType(skuType);
        // The handler remembers the requested type, so listeners are told which query the result
        // answers.
        billingClient.querySkuDetailsAsync(paramsBuilder.build(), new SkuDetailsHandler(skuType));
    }

    /**
     * 启动购买 APP 内物品流程
     * @param actiivty Activity
     * @param sku Sku ID
     * @param oldSku 原 Sku
     */
    public void purchaseInApp(final Activity actiivty, final String sku, final String oldSku) {
        // oldSku is passed to setOldSku, where null means an ordinary purchase rather than a
        // replacement.
        launchPurchaseFlow(actiivty, sku, BillingClient.SkuType.INAPP, oldSku);
    }

    /**
     * 启动购买订阅物品流程
     * @param actiivty Activity
     * @param sku Sku ID
     * @param oldSku 原 Sku
     */
    public void purchaseSubs(final Activity actiivty, final String sku, final String oldSku) {
        // For an upgrade or downgrade, pass the replaced subscription as oldSku. After success,
        // PurchasesUpdatedHandler removes that SKU from the cache.
        launchPurchaseFlow(actiivty, sku, BillingClient.SkuType.SUBS, oldSku);
    }

    /**
     * 启动购买流程
     * @param activity Activity
     * @param sku Sku ID
     * @param type BillingClient.SkuType.INAPP , BillingClient.SkuType.SUBS
     */
    private void launchPurchaseFlow(final Activity activity, final String sku,
                                    final String type, final String oldSku) {
        // 发送服务请求到后台，执行完毕后，回调会被调用到
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                // These fields are written only when the flow really launches. If reconnection
                // fails, the values from the previous launch stay in place.
                pendingSku = sku;
                GoogleBillingUtils.this.activity = activity;
                GoogleBillingUtils.this.oldSku = oldSku;
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSku(sku)
                        .setType(type)
                        .setOldSku(oldSku) // 更新机制
                        .build();
                billingClient.launchBillingFlow(activity, flowParams);
            }
        };

        // 如果已连接，执行请求，否则初始化并执行请求
        if (billingClient.isReady()) {
            // Already connected, so the flow starts at once on the caller's thread.
            purchaseFlowRequest.run();
        } else {
            // Reconnects on demand. A failed setup or a disconnect drops the request silently, and
            // setup listeners are not notified on this path.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int responseCode) {
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        // The billing client is ready.
                        purchaseFlowRequest.run();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    /**
     * 消费已购物品
     * @param token 物品的 Purchase Token
     */
    public void consumePurchase(String token) {
        // Asynchronous and fire-and-forget: ConsumeHandler ignores the response, so callers learn
        // nothing about whether consumption succeeded.
        if (billingClient == null) {
            return;
        }
        billingClient.consumeAsync(token, new ConsumeHandler());
    }

    /**
     * 刷新 APP 内已购记录
     */
    public void refreshInAppPurchases() {
        // Reports through PurchasesQueryListener and does nothing when no client exists.
        queryPurchasesIfReady(BillingClient.SkuType.INAPP);
    }

    /**
     * 刷新订阅已购记录
     */
    public void refreshSubsPurchases() {
        queryPurchasesIfReady(BillingClient.SkuType.SUBS);
    }

    /**
     *  如果己准备完毕，则查询已购物品
     * @param skuType 查询的物品类型
     */
    private void queryPurchasesIfReady(String skuType) {
        if (billingClient == null) {
            return;
        }

        queryPurchasesByType(skuType);
    }

    /**
     * 查询已购物品，开启自动消耗时消耗 SkuType.INAPP
     * @param skuType 查询的物品类型
     */
    private void queryPurchasesByType(String skuType) {
        // queryPurchases returns its result directly, so all query listeners are called
        // synchronously on the caller's thread.
        if (billingClient == null) {
            return;
        }

        // The "all" mode empties the cache and rebuilds it from both types. A non-OK result for
        // one type just leaves that type out, and listeners receive the whole cache.
        if (TextUtils.equals(skuType, "all")) {
            purchases.clear();
            Purchase.PurchasesResult resultInApp = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            Purchase.PurchasesResult resultSubs = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            if (resultInApp != null
                    && resultInApp.getResponseCode() == BillingClient.BillingResponse.OK) {
                // 应用内已购记录
                List<Purchase> purchaseList = resultInApp.getPurchasesList();
                if (purchaseList != null && purchaseList.size() > 0) {
                    // 整理并消耗
                    mergePurchases(purchaseList);
                    // Only INAPP purchases are ever consumed in this mode. Subscriptions stay in
                    // the cache.
                    if (autoConsume) {
                        // 自动消耗，把消耗掉的 Remove 掉
                        for (Purchase purchase : purchaseList) {
                            consumePurchase(purchase.getPurchaseToken());
                            // Consumed items are removed from the cache right away, without
                            // waiting for the consume response, so they are not reported as owned.
                            purchases.remove(purchase);
                        }
                    }
                }
            }
            if (resultSubs != null
                    && resultSubs.getResponseCode() == BillingClient.BillingResponse.OK) {
                // 订阅已购记录
                List<Purchase> purchaseList = resultSubs.getPurchasesList();
                if (purchaseList != null && purchaseList.size() > 0) {
                    // 整理
                    mergePurchases(purchaseList);
                }
            }
            // Query return
            if (purchasesQueryListeners != null) {
                // If everything was consumed or nothing was found, listeners get onPurchasesEmpty
                // instead of an empty list.
                if (purchases == null || purchases.size() == 0) {
                    for (PurchasesQueryListener listener : purchasesQueryListeners) {
                        if (listener != null) listener.onPurchasesEmpty();
                    }
                } else {
                    for (PurchasesQueryListener listener : purchasesQueryListeners) {
                        if (listener != null) listener.onPurchasesLoaded(purchases);
                    }
                }
            }
        } else {
            // Single-type mode merges into the cache without clearing it. A failed result returns
            // without notifying any listener.
            Purchase.PurchasesResult result = billingClient.queryPurchases(skuType);
            if (result == null || result.getResponseCode() != BillingClient.BillingResponse.OK) {
                return;
            }

            List<Purchase> purchaseList = result.getPurchasesList();
            // onPurchasesEmpty here means only that this type has nothing. The cache may still
            // hold purchases of the other type.
            if (purchaseList == null || purchaseList.size() == 0) {
                // Query return
                if (purchasesQueryListeners != null) {
                    for (PurchasesQueryListener listener : purchasesQueryListeners) {
                        if (listener != null) listener.onPurchasesEmpty();
                    }
                }
                return;
            }

            // 整理
            mergePurchases(purchaseList);

            // 如果是应用内物品，消耗
            if (autoConsume && purchaseList != null) {
                // Consumption applies only when the queried type is INAPP_TYPE. A SUBS query
                // leaves every purchase in place.
                for (Purchase purchase : purchaseList) {
                    // Consume
                    if (skuType.equals(INAPP_TYPE)) {
                        // 消耗已购物品
                        consumePurchase(purchase.getPurchaseToken());
                        purchases.remove(purchase);
                    }
                }
            }

            // Query return
            if (purchasesQueryListeners != null) {
                for (PurchasesQueryListener listener : purchasesQueryListeners) {
                    // Unlike "all" mode, listeners receive the queried list, which still includes
                    // items just consumed, rather than the cache.
                    if (listener != null) listener.onPurchasesLoaded(purchaseList);
                }
            }
        }



    }

    /**
     * Maps a SKU to its product type by membership in the two arrays. For example,
     * "remove_ad_three_month" gives SUBS_TYPE, and a SKU in neither array gives null.
     */
    private String getSkuType(String sku) {
        String skuType = null;
        List<String> inAppSkuList = Arrays.asList(inappSkus);
        if (inAppSkuList.contains(sku)) {
            skuType = INAPP_TYPE;
        } else {
            List<String> subsSkuList = Arrays.asList(subsSkus);
            if (subsSkuList.contains(sku)) {
                skuType = SUBS_TYPE;
            } else {
                return null;
            }
        }

        return skuType;
    }

    /**
     * 添加 SkuDetails 监听
     * @param listener 监听
     */
    public void addSkuDetailsListener(SkuDetailsListener listener) {
        // Duplicates are allowed, so a listener added twice is notified twice. Each remove call
        // takes out one occurrence.
        if (skuDetailsListeners == null) {
            skuDetailsListeners = new ArrayList<>();
        }
        skuDetailsListeners.add(listener);
    }

    /**
     * 添加更新事件监听
     * @param listener 监听
     */
    public void addPurchaseListener(PurchaseListener listener) {
        if (purchaseListeners == null) {
            purchaseListeners = new ArrayList<>();
        }
        purchaseListeners.add(listener);
    }

    /**
     * 添加查询购买信息接口
     * @param listener
     */
    public void addPurchasesQueryListener(PurchasesQueryListener listener) {
        if (purchasesQueryListeners == null) {
            purchasesQueryListeners = new ArrayList<>();
        }
        purchasesQueryListeners.add(listener);
    }

    /**
     * 添加启动监听
     * @param listener 监听
     */
    public void addSetupListener(SetupListener listener) {
        if (setupListeners == null) {
            setupListeners = new ArrayList<>();
        }
        setupListeners.add(listener);
    }

    /**
     * 移除 SkuDetails 监听
     * @param listener 监听
     */
    public void removeSkuDetailsListener(SkuDetailsListener listener) {
        // A null list or null listener makes this a no-op rather than an error.
        if (skuDetailsListeners == null || listener == null) {
            return;
        }
        skuDetailsListeners.remove(listener);
    }

    /**
     * 移除更新事件监听
     * @param listener 监听
     */
    public void removePurchaseListener(PurchaseListener listener) {
        if (purchaseListeners == null || listener == null) {
            return;
        }
        purchaseListeners.remove(listener);
    }

    /**
     * 移除查询购买消息监听
     * @param listener
     */
    public void removePurchasesQueryListener(PurchasesQueryListener listener) {
        if (purchasesQueryListeners == null || listener == null) {
            return;
        }
        purchasesQueryListeners.remove(listener);
    }

    /**
     * 移除启动监听
     * @param listener 监听
     */
    public void removeSetupListener(SetupListener listener) {
        if (setupListeners == null || listener == null) {
            return;
        }
        setupListeners.remove(listener);
    }

    public boolean isAutoConsume() {
        return autoConsume;
    }

    /**
     * 查询已购物品时是否自动消耗买过的物品
     * @param autoConsume
     */
    public void setAutoConsume(boolean autoConsume) {
        // Affects only later queries. Purchases already cached are not consumed retroactively.
        this.autoConsume = autoConsume;
    }

    /**
     * 释放监听
     */
    public void release() {
        // Each list is emptied and then set to null. Later notifications are skipped until an add
        // method creates a fresh list.
        if (purchasesQueryListeners != null) {
            purchasesQueryListeners.clear();
        }
        if (skuDetailsListeners != null) {
            skuDetailsListeners.clear();
        }
        if (setupListeners != null) {
            setupListeners.clear();
        }
        if (purchasesQueryListeners != null) {
            purchasesQueryListeners.clear();
        }

        purchaseListeners = null;
        skuDetailsListeners = null;
        setupListeners = null;
        purchasesQueryListeners = null;
    }

    /**
     * 整理已购物品，合并并覆盖新购物品
     * @param list 新物品列表
     */
    private void mergePurchases(List<Purchase> list) {
        // purchases，目标已购物品列表
        for (Purchase purchase : list) {
            // Remove old
            for (Iterator<Purchase> it = purchases.iterator(); it.hasNext();) {
                // For each incoming purchase, cached entries with the same SKU are removed before
                // it is appended. Cache [A(x)] merged with [B(x), C(y)] becomes [B, C], and within
                // one list the last entry for a SKU wins.
                Purchase temp = it.next();
                // 重复项 Remove old
                if (TextUtils.equals(temp.getSku(), purchase.getSku())) {
                    it.remove();
                }
            }
            // Add new
            purchases.add(purchase);
        }
    }


    /**
     * 整理物品清单，合并并覆盖新物品数据
     * @param list 新物品列表
     */
    private void mergeSkuDetails(List<SkuDetails> list) {
        // 目标物品列表
        for (SkuDetails skuDetails : list) {
            // Remove old
            for (Iterator<SkuDetails> it = skuDetailsList.iterator(); it.hasNext();) {
                // All stale entries are removed before any new ones are added, so duplicates
                // within the incoming list all survive. Cache [d1(x)] merged with [d2(x), d3(x)]
                // becomes [d2, d3].
                SkuDetails temp = it.next();
                // Equal sku, remove
                if (TextUtils.equals(temp.getSku(), skuDetails.getSku())) {
                    it.remove();
                }
            }
        }
        // add all
        for (SkuDetails skuDetails : list) {
            skuDetailsList.add(skuDetails);
        }
    }

    /**
     * Returns the live cache, not a copy. Later merges show through it, and changes made by the
     * caller alter the cache.
     */
    public List<SkuDetails> getSkuDetailsList() {
        return skuDetailsList;
    }

    /**
     * Also returns the live cache.
     */
    public List<Purchase> getPurchases() {
        return purchases;
    }

    /**
     * 更新消息处理者
     */
    private class PurchasesUpdatedHandler implements PurchasesUpdatedListener {

        @Override
        public void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode,
                                       @Nullable  List<Purchase> purchases) {
            // Results that arrive with no launched activity, or after it started finishing, are
            // ignored entirely. Listeners, the cache and analytics are all untouched.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // An already-owned result shows the dialog and logs a failure. Purchase listeners are
            // not notified in this branch.
            if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                // 已购买过物品
                AlreadyOwnedDialog d = new AlreadyOwnedDialog(activity);
                d.show();

                if (!TextUtils.isEmpty(pendingSku)) {
                    // 记录购买失败事件
                    HashMap<String, String> event = new HashMap<>();
                    // The event is keyed by the SKU itself, with the value "error_" plus the
                    // response code.
                    event.put(pendingSku, "error_" + responseCode);
                    MobclickAgent.onEvent(XApp.getInstance(), "PURCHASE_FAIL", event);
                }
            } else if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
                // 购买成功
                // 整理已购物品
                if (purchases != null) {
                    // New purchases replace cached entries with the same SKU before the replaced
                    // subscription is removed below.
                    mergePurchases(purchases);
                }
                // 如果更新订阅了，则要移除旧订阅
                if (GoogleBillingUtils.this.purchases != null && oldSku != null) {
                    for (Iterator<Purchase> it = GoogleBillingUtils.this.purchases.iterator(); it.hasNext(); ) {
                        Purchase temp = it.next();
                        if (TextUtils.equals(temp.getSku(), oldSku)) {
                            it.remove();
                        }
                    }
                }

                if (purchaseListeners != null) {
                    for (PurchaseListener listener : purchaseListeners) {
                        // Listeners receive the purchases from this update, not the merged cache.
                        if (listener != null) listener.onPurchaseCompleted(purchases);
                    }
                }

                if (!TextUtils.isEmpty(pendingSku)) {
                    // 记录购买成功事件
                    HashMap<String, String> event = new HashMap<>();
                    event.put("SkuId", pendingSku);
                    MobclickAgent.onEvent(XApp.getInstance(), "PURCHASE_SUCCESS", event);
                }
            } else {
                // 其它原因导致的失败
                if (purchaseListeners != null) {
                    // Every other code, user cancellation included, reaches onPurchaseFailed with
                    // the raw response code.
                    for (PurchaseListener listener : purchaseListeners) {
                        if (listener != null) listener.onPurchaseFailed(responseCode);
                    }
                }
                if (!TextUtils.isEmpty(pendingSku)) {
                    // 记录购买失败事件
                    HashMap<String, String> event = new HashMap<>();
                    event.put(pendingSku, "error_" + responseCode);
                    MobclickAgent.onEvent(XApp.getInstance(), "PURCHASE_FAIL", event);
                }
            }
        }
    }

    /**
     * Billing client使用，用于获取Sku信息
     */
    private class SkuDetailsHandler implements SkuDetailsResponseListener {
        /**
         * The type that was requested, reported back to listeners whatever the response contains.
         */
        private String skuType;
        public SkuDetailsHandler(String skuType) {
            this.skuType = skuType;
        }

        @Override
        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
            // An OK response with no items, for example when none of the requested IDs exist,
            // takes the failure path and sets FLAG_ERROR.
            if (responseCode == BillingClient.BillingResponse.OK
                    && skuDetailsList != null && skuDetailsList.size() > 0) {
                // 响应结果成功，标识对应类型已加载
                String listType = skuDetailsList.get(0).getType();
                // The load bit comes from the type of the first returned item, not from the
                // requested skuType. Any type other than INAPP sets FLAG_SUBS_LOADED.
                if (TextUtils.equals(listType, BillingClient.SkuType.INAPP)) {
                    stateFlags |= FLAG_INAPP_LOADED;
                } else {
                    stateFlags |= FLAG_SUBS_LOADED;
                }

                // 整理 SkuDetails
                mergeSkuDetails(skuDetailsList);
                // 通知已加载
                if (skuDetailsListeners != null) {
                    for (SkuDetailsListener listener : skuDetailsListeners) {
                        // Listeners get only this response's items. The merged cache is available
                        // through getSkuDetailsList.
                        if (listener != null) listener.onSkuDetailsLoaded(skuDetailsList, skuType);
                    }
                }
            } else {
                // The event records the response code and device details. For example, code 6 is
                // recorded as "Error_6".
                HashMap<String, String> event = new HashMap<>();
                event.put("SkuDetailsResponseCode", "Error_" + responseCode);
                event.put("android_version", Build.VERSION.RELEASE);
                event.put("brand", Build.BRAND);
                event.put("device", Build.DEVICE);
                event.put("locale", XApp.getInstance().getResources().getConfiguration().locale.getCountry());
                MobclickAgent.onEvent(XApp.getInstance(), "ErrorQuerySkuDetails", event);

                // The error bit is sticky. A later successful response adds load bits but never
                // clears it; only connect or disconnect reset stateFlags to 0.
                stateFlags = stateFlags | FLAG_ERROR; // 标记 Error
                if (skuDetailsListeners != null) {
                    for (SkuDetailsListener listener : skuDetailsListeners) {
                        if (listener != null)  {
                            listener.onSkuDetailsFailed(responseCode, skuType);
                        }
                    }
                }
            }
        }
    }

    /**
     * SkuDetails 信息监听
     */
    public interface SkuDetailsListener {
        /**
         * 当 Sku 信息获取成功时
         * @param detailsList 获取到的 Sku 列表
         * @param type 获取到的 Sku 类型
         */
        void onSkuDetailsLoaded(List<SkuDetails> detailsList, String type);

        /**
         * 当 Sku 信息因 Billing Client 未建立而不可用时
         * @param type
         */
        void onSkuDetailsUnavailable(String type);

        /**
         * 获取 Sku 信息失败（非服务不可用）
         * @param responseCode 结果码
         * @param type 获取消息的 sku 类型
         */
        void onSkuDetailsFailed(int responseCode, String type);
    }

    /**
     * 更新消息监听
     */
    public interface PurchaseListener {
        /**
         * 购买成功
         */
        void onPurchaseCompleted(List<Purchase> purchases);

        /**
         * 购买失败，包括取消
         */
        void onPurchaseFailed(int responseCode);
    }

    /**
     * Billing Client 建立成功监听
     */
    public interface SetupListener {
        /**
         * Billing Client 初始化和连接 BillingServerService 成功
         */
        void onSetupFinished();

        /**
         * Billing Client 初始化失败
         */
        void onSetupFailed(int responseCode);

        /**
         * Billing Client 连接 BillingServerService 断开
         */
        void onServiceDisconnected();
    }

    /**
     * 消费物品消息处理者
     */
    private class ConsumeHandler implements ConsumeResponseListener {

        /**
         * The consume result is ignored. Callers already removed the purchase from the cache
         * before requesting consumption.
         */
        @Override
        public void onConsumeResponse(int responseCode, String purchaseToken) {
        }
    }
    /**
     * Reports to a single callback, not the registered query listeners. OK with items merges them,
     * consumes INAPP items when autoConsume is on, and reports the list; any other outcome,
     * including an error code, is reported as empty.
     */
    private class PurchaseHistoryListener implements PurchaseHistoryResponseListener {

        private PurchasesQueryListener callback;
        private String skuType;

        public PurchaseHistoryListener(PurchasesQueryListener callback, String skuType) {
            this.callback = callback;
            this.skuType = skuType;
        }

        @Override
        public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchaseList) {
            if (callback != null) {
                if (responseCode == BillingClient.BillingResponse.OK
                        && purchaseList != null && purchaseList.size() > 0) {

                    // 整理
                    mergePurchases(purchaseList);

                    // consume
                    if (autoConsume) {
                        for (Purchase purchase : purchaseList) {
                            // Consume
                            if (skuType.equals(INAPP_TYPE)) {
                                // 消耗已购物品
                                consumePurchase(purchase.getPurchaseToken());
                                purchases.remove(purchase);
                            }
                        }
                    }

                    callback.onPurchasesLoaded(purchaseList);
                } else {
                    // Not purchased
                    callback.onPurchasesEmpty();
                }
            }
        }
    }

    /**
     * 已购记录查询监听
     */
    public interface PurchasesQueryListener {
        /**
         * 没有已购记录
         */
        void onPurchasesEmpty();

        /**
         * 有已购记录
         * @param purchases
         */
        void onPurchasesLoaded(List<Purchase> purchases);
    }

    /**
     * 物品已购买Dialog
     */
    public static class AlreadyOwnedDialog extends Dialog {

        /**
         * A title-less dialog using the already-owned layout. It closes on an outside touch, and
         * its window background is set after the content view.
         */
        public AlreadyOwnedDialog(@NonNull Context context) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.already_owned_dialog);
            setCanceledOnTouchOutside(true);
            getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg_startupnew);
        }

        @Override
        public void onBackPressed() {
            // Back simply dismisses the dialog. No result is passed to anyone.
            dismiss();
        }
    }
}
