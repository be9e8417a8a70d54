/*
 * Wraps one static billing client that loads in-app product details and past purchases, and turns
 * purchased product ids into boolean unlock flags in the app's shared preferences. connect()
 * builds the client, and an OK setup result runs queryPurchases(). Query results pass through
 * private handlers that rebuild skuDetailsList and ownedSkus and then notify the registered
 * callbacks. Purchased items get their flags set and are acknowledged, and each acknowledgement
 * runs initLaunchCounter(). All state is static, so all callers share one client, one pair of
 * callbacks and the two one-shot flags.
 */
package app.dictionary.text;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import app.data.DictionaryFacade;

import info.thana.dictionarychinese.App;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class BillingManager {
    private static BillingClient billingClient;
    /**
     * Cleared and refilled in place on each successful detail query and never reassigned, so a
     * held reference stays current.
     */
    public static final List<SkuDetails> skuDetailsList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds ids of purchases still in PENDING state; handlePurchase removes an id once it is
     * PURCHASED, and a full purchase query clears the set first.
     */
    public static final Set<String> ownedSkus = Collections.synchronizedSet(new HashSet<>());

    public static boolean pendingUpdate = false;
    public static boolean pendingRefresh = false;
    /**
     * Reads and clears in one step, so a request is reported once; for example requestRefresh(),
     * then consume gives true and a second consume gives false.
     */
    public static boolean consumePendingRefresh(){
        boolean r = pendingRefresh;
        pendingRefresh = false;
        return r;
    }
    public static void requestRefresh(){
        pendingRefresh = true;
    }
    public static boolean consumePendingUpdate(){
        boolean r = pendingUpdate;
        pendingUpdate = false;
        return r;
    }
    public static void requestUpdate(){
        pendingUpdate = true;
    }
    /**
     * purchaseCallback receives query results and purchase updates, billingCallback only purchase
     * updates; disconnect() clears both.
     */
    public static PurchaseCallback purchaseCallback = null;
    public static BillingCallback billingCallback = null;
    /**
     * Given to the client builder, so every purchase update from the library reaches
     * onPurchasesUpdated.
     */
    private static final PurchasesUpdatedListener purchasesListener = (billingResult, purchases) -> onPurchasesUpdated(billingResult, purchases);
    public static AcknowledgePurchaseResponseListener acknowledgeListener = billingResult -> onAcknowledged(billingResult);

    /**
     * Builds a new list on each call; querySkuDetails passes it as the ids to look up.
     */
    public static List<String> getProductIds() {
        List<String> productList = new ArrayList<>();
        productList.add("no_ads");
        productList.add("hsk");
        productList.add("vocab");
        productList.add("affix");
        productList.add("unlock_all");
        return productList;
    }
    /**
     * OK, USER_CANCELED and any code not listed fall through to the number itself, for example 1
     * becomes "1".
     */
    public static String getResponseMessage(int responseCode) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "Billing API version is not supported for the type requested.";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "Invalid arguments provided to the API.";
            case BillingClient.BillingResponseCode.ERROR:
                return "Fatal error during the API action.";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "Requested feature is not supported by Play Store on the current device.";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "Failure to purchase since item is already owned.";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "Failure to consume since item is not owned.";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "Requested product is not available for purchase.";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "Play Store service is not connected now - potentially transient state.";
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return " he request has reached the maximum timeout before Google Play responds.";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "Network connection is down.";
            case BillingClient.BillingResponseCode.OK:
            case BillingClient.BillingResponseCode.USER_CANCELED:
            default:
                return String.valueOf(responseCode);
        }
    }
    /**
     * The client is assigned before setup finishes, so a second call during setup also returns
     * early instead of building another client.
     */
    public static void connect() {
        if (billingClient != null || !App.isNetworkConnected) {
            return;
        }

        billingClient = BillingClient
                .newBuilder(App.getAppContext())
                .enablePendingPurchases()
                .setListener(purchasesListener)
                .build();

        // After a disconnect it retries once; if the retry disconnects too or throws, the client
        // is set to null so a later connect() can build a new one.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Connection lost: try once more, give up on failure
                try {
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            onStartupResult(billingResult);
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            billingClient = null;
                        }
                    });
                } catch (Exception ex) {
                    billingClient = null;
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                onStartupResult(billingResult);
            }
        });
    }
    /**
     * A non-OK setup leaves the client non-null but not ready, so later queries report null to the
     * callback.
     */
    private static void onStartupResult(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            queryPurchases();
        }
    }
    /**
     * Reports null rather than a response code when no ready client exists, which lets the
     * callback tell "not attempted" from a billing error.
     */
    public static void querySkuDetails() {
        if (billingClient == null || !billingClient.isReady()) {
            if (purchaseCallback != null) {
                purchaseCallback.onQuerySkuDetailsResult(null);
            }
            return;
        }
        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(getProductIds()).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(), (billingResult, skuDetailsList) -> onQuerySkuDetails(billingResult, skuDetailsList));
    }
    /**
     * Expects connect() to have created the client. Returns the result of opening the purchase
     * screen, or null when not ready; the purchase outcome arrives later through
     * onPurchasesUpdated.
     */
    public static BillingResult launchPurchaseFlow(SkuDetails skuDetails, Activity activity) {
        if (billingClient.isReady()) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            return billingClient.launchBillingFlow(activity, billingFlowParams);
        }
        return null;
    }
    public static void queryPurchases() {
        if (billingClient == null || !billingClient.isReady()) {
            if (purchaseCallback != null) {
                purchaseCallback.onQueryPurchasesResult(null);
            }
        } else {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> onQueryPurchases(billingResult, purchases));
        }
    }
    /**
     * Drops the callbacks before closing, so results from the ended client reach no one; the null
     * client lets connect() start over.
     */
    public static void disconnect() {
        purchaseCallback = null;
        billingCallback = null;
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }
    /**
     * On OK, every unlock flag is cleared and rebuilt from the returned purchases, so a product no
     * longer returned loses its flag. On any other code, flags and ownedSkus stay as they were,
     * and the callback gets the code either way.
     */
    private static void onQueryPurchases(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            resetUnlocks();
            ownedSkus.clear();
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        if (purchaseCallback != null) {
            purchaseCallback.onQueryPurchasesResult(responseCode);
        }
    }
    /**
     * Items keep the order they were returned in, except "unlock_all", which moves to the end:
     * [unlock_all, hsk, vocab] becomes [hsk, vocab, unlock_all]. A failed query leaves the old
     * list in place.
     */
    private static void onQuerySkuDetails(BillingResult billingResult, List<SkuDetails> skuDetailsList_) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList_ != null) {
            skuDetailsList.clear();
            // "unlock_all" is always listed last
            SkuDetails last = null;
            for (SkuDetails skuDetails : skuDetailsList_) {
                if (skuDetails.getSku().equals("unlock_all")) {
                    last = skuDetails;
                } else {
                    skuDetailsList.add(skuDetails);
                }
            }
            if (last != null) {
                skuDetailsList.add(last);
            }
        }
        if (purchaseCallback != null) {
            purchaseCallback.onQuerySkuDetailsResult(responseCode);
        }
    }
    /**
     * Both callbacks get the response code even for failed or cancelled purchases, billingCallback
     * first.
     */
    private static void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        if (billingCallback != null) {
            billingCallback.onPurchaseUpdate(responseCode);
        }
        if (purchaseCallback != null) {
            purchaseCallback.onPurchaseUpdate(responseCode);
        }
    }
    /**
     * The acknowledgement result is not checked; initLaunchCounter runs for every outcome.
     */
    private static void onAcknowledged(BillingResult billingResult) {
        initLaunchCounter();
    }
    /**
     * PURCHASED ids leave the pending set, get their flags and are acknowledged. PENDING ids are
     * added to ownedSkus, and any other state is ignored.
     */
    private static void handlePurchase(Purchase purchase) {
        int state = purchase.getPurchaseState();
        if (state == Purchase.PurchaseState.PURCHASED) {
            List<String> skus = purchase.getSkus();
            for (String sku : skus) {
                ownedSkus.remove(sku);
            }
            grantUnlocks(skus);
            acknowledgePurchase(purchase);
        } else if (state == Purchase.PurchaseState.PENDING) {
            ownedSkus.addAll(purchase.getSkus());
        }
    }
    /**
     * Writes 1 when the stored value is missing or at most 1, for example 0 becomes 1; a stored 5
     * is left unchanged.
     */
    public static void initLaunchCounter() {
        SharedPreferences sp = App.getAppContext().getSharedPreferences(DictionaryFacade.prefsFileName, Context.MODE_PRIVATE);
        int cnt = sp.getInt("ppp", 1);
        if (cnt <= 1) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("ppp", 1);
            editor.apply();
        }
    }
    /**
     * Already-acknowledged purchases are skipped, so the purchases found again at each startup are
     * not acknowledged twice.
     */
    private static void acknowledgePurchase(Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);
        }
    }
    /**
     * "unlock_all" sets all five flags, and any other id sets the flag of the same name. Flags are
     * only ever set to true here; resetUnlocks is what clears them.
     */
    private static void grantUnlocks(List<String> skus) {
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(DictionaryFacade.prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for(String skuid : skus) {
            if (skuid.equals("unlock_all")) {
                skuid = "hsk";
                editor.putBoolean(skuid, true);
                skuid = "no_ads";
                editor.putBoolean(skuid, true);
                skuid = "vocab";
                editor.putBoolean(skuid, true);
                skuid = "affix";
                editor.putBoolean(skuid, true);
                skuid = "unlock_all";
                editor.putBoolean(skuid, true);
            } else {
                editor.putBoolean(skuid, true);
            }
            editor.apply();
        }
    }
    /**
     * onQueryPurchases relies on this running before grantUnlocks, so the flags match the purchase
     * list exactly.
     */
    public static void resetUnlocks() {
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(DictionaryFacade.prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("hsk", false);
        editor.putBoolean("no_ads", false);
        editor.putBoolean("vocab", false);
        editor.putBoolean("affix", false);
        editor.putBoolean("unlock_all", false);
        editor.apply();
    }

    /**
     * Appends a "yyyyMMdd_HHmmss: msg" line to the "ppe" preference. A stored log longer than 2048
     * characters first loses its first 1024, so a 2100-character log keeps its last 1076. A
     * message longer than 256 characters is cut to its first 255.
     */
    public static void appendLog(String msg) {
        Context context = App.getAppContext();
        SharedPreferences sp = context.getSharedPreferences(DictionaryFacade.prefsFileName, Context.MODE_PRIVATE);
        String log = sp.getString("ppe", "");
        if (log == null) {
            log = "";
        }
        if (log.length() > 2048) {
            log = log.substring(1024);
        }
        if (msg.length() > 256) {
            msg = msg.substring(0, 255);
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        String dataTime = formatter.format(new Date());
        log = log.concat(dataTime);
        log = log.concat(": ");
        log = log.concat(msg);
        log = log.concat("\n");
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ppe", log);
        editor.apply();
    }

    public interface BillingCallback {
        public void onPurchaseUpdate(Integer responseCode);
    }

    /**
     * A null responseCode in the query methods means the client was not ready.
     */
    public interface PurchaseCallback extends BillingCallback {
        public void onQuerySkuDetailsResult(Integer responseCode);
        public void onQueryPurchasesResult(Integer responseCode);
    }
}
