/*
 * Connects the store billing layer, the socket server and the game callbacks for one-time and
 * subscription purchases. Once attach registers this object with BillingFacade and the event bus,
 * a To socket state runs refreshProducts. That passes the configured SKU ids to BillingFacade,
 * queries purchases and resends queued orders. Signed purchases are stored in pendingOrders under
 * a key read from the purchase JSON and sent as PackageRequest, and a server result with status
 * 200 or -1 removes the key. pendingOrders is read from a file on resume and written then cleared
 * on pause, while a second file holds the labels already confirmed by consumeBillingIapPurchase.
 */
package app.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import strings.StringDecoder;

import com.appsflyer.BillingIapUnconsumedItem;
import com.appsflyer.BillingItemDetails;
import com.appsflyer.BillingSubscriptionItem;
import com.appsflyer.GameSdk;
import com.appsflyer.AppContext;

import eventbus.EventBus;
import eventbus.EventListener;
import eventbus.EventType;

import message.ServerMessage;

import model.BillingConfig;
import model.StuffConfig;

import payloads.CountResponse;
import payloads.OrderRequest;
import payloads.PackageRequest;

import app.billing2.BillingFacade;
import app.billing2.BillingListener;

import com.google.gson.reflect.TypeToken;

import app.settings.ConfigManager;
import app.settings.StuffController;
import app.settings.UidManager;

import app.helper.AppUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager implements BillingListener, EventListener {
    private static BillingManager instance;
    private static String TAG = StringDecoder.decode(new byte[]{}, "");
    /**
     * Requests sent but not yet answered with status 200 or -1, keyed by a field of the purchase
     * JSON; a purchase whose JSON gives an empty key is sent but never stored here, so it is never
     * retried.
     */
    private Map<String, PackageRequest> pendingOrders = new HashMap<>();
    /**
     * Unexpired subscription items ordered from least to most recently touched; touchSubscription
     * moves an item to the tail and removeExpired drops items whose expireTime has passed.
     */
    private final List<StuffConfig.Item> subscriptionItems = new LinkedList<>();
    /**
     * Set only in refreshProducts when a config exists; onReady returns at once while this is
     * still null, so no product details are reported before a successful refresh.
     */
    public BillingConfig.SkuConfig skuConfig;

    public static BillingManager getInstance() {
        // Lazy creation: the first call builds the instance and every later call returns that same
        // object.
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * 核销一次性商品
     */
    public void consumeBillingIapPurchase(String label) {
        // A label found in the stored set is skipped; otherwise it is sent and recorded only when
        // send reports success, so a failed send leaves the label eligible for a later call.
        HashSet<String> purchaseInUds = loadPurchaseSet();
        if (purchaseInUds.contains(label)) {
            return;
        }
        CountResponse confirmRequest = new CountResponse();
        confirmRequest.data.label = label;

        boolean success = com.appsflyer.socket.SocketClient.getInstance().send(confirmRequest);
        if (success) {
            purchaseInUds.add(label);
            savePurchaseSet(purchaseInUds);
        }
    }

    /**
     * Reads the stored label set as JSON; an unreadable file, unparsable text or a null result
     * each yield a new empty set, so callers never get null.
     */
    private HashSet<String> loadPurchaseSet() {
        try {
            String purchaseJson = AppUtils.readFile(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
            // The anonymous TypeToken subclass keeps the generic Set<String> type available to
            // Gson at runtime.
            Set<String> objectHashSet = GameSdk.getGson().fromJson(purchaseJson, new TypeToken<Set<String>>() {
            }.getType());
            if (objectHashSet == null) {
                return new HashSet<>();
            }
            // If this cast fails, the catch below also returns an empty set.
            return (HashSet<String>) objectHashSet;
        } catch (Exception e) {
            return new HashSet<>();
        }
    }

    /**
     * Writes the set as Gson JSON and returns false instead of throwing when the write fails; both
     * callers in this class ignore the result.
     */
    private boolean savePurchaseSet(HashSet<String> purchasesInUds) {
        try {
            AppUtils.writeFile(
                    AppContext.getContext(),
                    StringDecoder.decode(new byte[]{}, ""),
                    GameSdk.getGson().toJson(purchasesInUds),
                    true);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void init() {
    }

    /**
     * Must run before purchases or events can reach this object: it hands this listener to
     * BillingFacade and subscribes to the three event types that onEvent dispatches.
     */
    public void attach(Activity activity) {
        BillingFacade.init(activity, this);
        EventBus.getInstance().register(this, EventType.SERVER_MESSAGE);
        EventBus.getInstance().register(this, EventType.SOCKET_STATE);
        EventBus.getInstance().register(this, EventType.SUBSCRIPTIONS_UPDATED);
    }

    public boolean isBillingInitSuccess() {
        return BillingFacade.isBillingInitSuccess();
    }

    public void onResume(Activity activity) {
        // putAll merges the saved queue into memory, so an in-memory entry with the same key is
        // replaced by the saved one.
        loadPendingOrders();
    }

    public void onPause(Activity activity) {
        // The queue is written to disk and emptied in memory, so onResume has to run again before
        // those orders can be retried.
        savePendingOrders();
    }

    private void touchSubscription(StuffConfig.Item item) {
        long now = TimeSync.getInstance().currentTimeMillis();
        // expireTime is in seconds and the clock in milliseconds: an item with expireTime 1700
        // expires at 1,700,000 ms, and at a clock of 1,800,000 it is only logged and stays where
        // it is.
        if (item.expireTime * 1000L < now) {
            com.appsflyer.SdkLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + item.id);
            return;
        }
        subscriptionItems.remove(item);
        subscriptionItems.add(item); // 移到队尾

        com.appsflyer.SdkLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + item.id);
    }

    @Override
    public void onPurchaseJson(String purchaseJson) {
        try {
            JSONObject json = new JSONObject(purchaseJson);
            // getString throws when the key is missing, which skips all handling below through the
            // catch.
            String id = json.getString(StringDecoder.decode(new byte[]{19, 19, 89, 83, 23, 87, 23, 40, 82}, ""));
            // A missing config or item list is treated like an empty list and sends every purchase
            // to verification.
            List<StuffConfig.Item> subscriptionProducts = StuffController.getInstance().stuffConfig != null && StuffController.getInstance().stuffConfig.items != null ? StuffController.getInstance().stuffConfig.items : null;
            if (subscriptionProducts == null || subscriptionProducts.size() == 0) {
                verifyPurchase(json);
            } else {
                StuffConfig.Item item = findSubscription(id);
                if (item == null) {
                    verifyPurchase(json);
                } else {
                    // An expired match is verified again, just like a purchase that matches no
                    // item.
                    if ((item.expireTime * 1000L) < TimeSync.getInstance().currentTimeMillis()) {
                        verifyPurchase(json);
                    } else {
                        touchSubscription(item);
                    }
                }
            }

            com.appsflyer.SdkLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + (subscriptionProducts == null || subscriptionProducts.size() == 0));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPurchase(String purchaseJson, String signature) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        queuePurchase(purchaseJson, signature);
    }

    @Override
    public void onError(int errorCode) {
    }

    @Override
    public void onReady() {
        if (skuConfig == null) {
            return;
        }
        if (skuConfig.inAppSkus != null) {
            List<BillingItemDetails> details = new LinkedList<>();
            for (BillingConfig.Sku sku : skuConfig.inAppSkus) {
                String price = BillingFacade.getSkuPrice(sku.productId);
                if (TextUtils.isEmpty(price)) {
                    continue;
                }
                BillingItemDetails item = new BillingItemDetails();
                item.id = sku.productId;
                item.price = price;
                item.originalPrice = BillingFacade.getSkuTitle(sku.productId);
                item.type = StringDecoder.decode(new byte[]{}, "");
                details.add(item);
            }

            com.appsflyer.plugin.GameCallbacks.getInstance().onBillingIapItemDetails(details);
        }

        if (skuConfig.subscriptionSkus != null) {
            List<BillingItemDetails> details = new LinkedList<>();
            for (BillingConfig.Sku sku : skuConfig.subscriptionSkus) {
                String price = BillingFacade.getSkuPrice(sku.productId);
                if (TextUtils.isEmpty(price)) {
                    continue;
                }
                BillingItemDetails item = new BillingItemDetails();
                item.id = sku.productId;
                item.price = price;
                item.originalPrice = BillingFacade.getSkuTitle(sku.productId);
                item.type = StringDecoder.decode(new byte[]{}, "");
                details.add(item);
            }

            com.appsflyer.plugin.GameCallbacks.getInstance().onBillingSubscribeItemDetails(details);
        }


    }

    private void handleSocketEvent(com.appsflyer.socket.SocketState.State event) {

        // Only the To state triggers a refresh; any other state is ignored.
        switch (event) {
            case To:
                refreshProducts();
                break;
        }
    }

    /**
     * Copies the configured product ids into two arrays for BillingFacade, then queries purchases
     * and resends queued orders even when no SKU config is present. Because skuConfig is only
     * overwritten when a config exists, a missing config keeps the previous one for onReady.
     */
    private void refreshProducts() {
        String subSkus[] = null;
        String onetimeSkus[] = null;
        BillingConfig.ConfigData config = ConfigManager.getInstance().getConfigData() != null ? ConfigManager.getInstance().getConfigData().payload : null;
        BillingConfig.SkuConfig currentSkus;
        if (config != null && config.billingSettings != null && config.billingSettings.skus != null) {
            currentSkus = config.billingSettings.skus;
            skuConfig = currentSkus;
        } else {
            currentSkus = null;
        }
        // A SKU kind with no list is passed to setSkus as null rather than as an empty array.
        if (currentSkus != null) {
            if (currentSkus.subscriptionSkus != null) {
                subSkus = new String[currentSkus.subscriptionSkus.size()];
                for (int i = 0; i < currentSkus.subscriptionSkus.size(); i++) {
                    subSkus[i] = currentSkus.subscriptionSkus.get(i).productId;
                }
            }

            if (currentSkus.inAppSkus != null) {
                onetimeSkus = new String[currentSkus.inAppSkus.size()];
                for (int i = 0; i < currentSkus.inAppSkus.size(); i++) {
                    onetimeSkus[i] = currentSkus.inAppSkus.get(i).productId;
                }
            }
            // The user id is set before the SKUs are handed over.
            BillingFacade.setUserId(UidManager.getInstance().getUserData().uid);
            BillingFacade.setSkus(onetimeSkus, subSkus);
        }
        BillingFacade.queryPurchases();
        // Runs after the purchase query on each To state, so orders left unanswered before a
        // reconnect, or restored by onResume, are sent again.
        retryPendingRequests();
    }

    /**
     * Copies four string fields of the purchase JSON into an OrderRequest, with empty strings for
     * absent keys. It tracks one event before sending and another only if send reports success.
     * Nothing is queued, so a failed send here is not retried.
     */
    private void verifyPurchase(JSONObject json) {
        com.appsflyer.events.EventTracker.trackIntEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
        OrderRequest orderMessage = new OrderRequest();
        orderMessage.data.orderId = json.optString(StringDecoder.decode(new byte[]{}, ""), "");
        orderMessage.data.packageName = json.optString(StringDecoder.decode(new byte[]{}, ""), "");
        orderMessage.data.orderNo = json.optString(StringDecoder.decode(new byte[]{}, ""), "");
        orderMessage.data.productId = json.optString(StringDecoder.decode(new byte[]{}, ""), "");
        boolean success = com.appsflyer.socket.SocketClient.getInstance().send(orderMessage);
        if (success) {
            com.appsflyer.events.EventTracker.trackIntEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
        }
    }

    private void queuePurchase(String purchaseToken, String signature) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        com.appsflyer.events.EventTracker.trackIntEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
        PackageRequest packageMessage = new PackageRequest();
        packageMessage.data.token = purchaseToken;
        packageMessage.data.sign = signature;
        packageMessage.data.packageName = AppContext.getContext().getPackageName();
        // The purchase JSON is parsed only to get the key; a parse failure still sends the message
        // but leaves it out of pendingOrders.
        try {
            JSONObject json = new JSONObject(packageMessage.data.token);
            String orderKey = json.optString(StringDecoder.decode(new byte[]{}, ""), "");
            // pending until the server confirms it
            if (!TextUtils.isEmpty(orderKey)) {
                pendingOrders.put(orderKey, packageMessage) ;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The entry was stored before this send and stays even if send fails, which is what lets
        // retryPendingRequests resend it later.
        boolean success = com.appsflyer.socket.SocketClient.getInstance().send(packageMessage);
        if (success) {
            com.appsflyer.events.EventTracker.trackIntEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
        }
    }

    /**
     * Linear search by id through the StuffController items that returns the first match, or null
     * when the list is missing, empty or has no match; TextUtils.equals treats two null ids as
     * equal.
     */
    StuffConfig.Item findSubscription(String id) {
        List<StuffConfig.Item> subscriptionProducts = StuffController.getInstance().stuffConfig != null && StuffController.getInstance().stuffConfig.items != null ? StuffController.getInstance().stuffConfig.items : null;
        if (subscriptionProducts == null || subscriptionProducts.size() == 0) {
            return null;
        }
        for (StuffConfig.Item sku : subscriptionProducts) {
            if (TextUtils.equals(sku.id, id)) {
                return sku;
            }
        }
        return null;
    }

    @Override
    public void onEvent(EventType type, Object data) {
        switch (type) {
            case SERVER_MESSAGE:
                handleMessage((ServerMessage) data);
                break;
            case SOCKET_STATE:
                handleSocketEvent((com.appsflyer.socket.SocketState.State) data);
                break;
            case SUBSCRIPTIONS_UPDATED:
                syncSubscriptions();
                break;
        }
    }

    /**
     * Splits the configured items by whether BillingFacade reports them purchased. Purchased ones
     * are reported as subscriptions with expiry in milliseconds and touched. The rest are reported
     * as unconsumed one-time orders unless their orderId is already in the stored confirmed set.
     * Both callbacks fire even with empty lists, but nothing happens when the item list is null.
     */
    private void syncSubscriptions() {
        List<StuffConfig.Item> subscriptionProducts = StuffController.getInstance().stuffConfig != null && StuffController.getInstance().stuffConfig.items != null ? StuffController.getInstance().stuffConfig.items : null;
        if (subscriptionProducts != null) {
            List<BillingSubscriptionItem> subResults = new LinkedList<>();
            List<BillingIapUnconsumedItem> iapUnconsumedItems = new LinkedList<>();
            HashSet<String> applyedInUds = loadPurchaseSet();
            Set<String> existedPurchasedSet = new HashSet<String>();
            for (StuffConfig.Item subscriptionProdct : subscriptionProducts) {
                if (BillingFacade.isPurchased(subscriptionProdct.id)) {
                    BillingSubscriptionItem subResult = new BillingSubscriptionItem();
                    subResult.id = subscriptionProdct.id;
                    subResult.expireTime = subscriptionProdct.expireTime * 1000L;
                    subResults.add(subResult);
                    touchSubscription(subscriptionProdct);
                } else {
                    // Every non-purchased orderId is kept here, confirmed or not, so the pruning
                    // below keeps confirmed ids that the config still lists.
                    existedPurchasedSet.add(subscriptionProdct.orderId);
                    if (!applyedInUds.contains(subscriptionProdct.orderId)) {
                        BillingIapUnconsumedItem subResult = new BillingIapUnconsumedItem();
                        subResult.id = subscriptionProdct.id;
                        subResult.orderId = subscriptionProdct.orderId;
                        iapUnconsumedItems.add(subResult);
                    }

                }

            }

            // forget consumed orders that are no longer reported
            Iterator<String> iterator = applyedInUds.iterator();
            // Example: a stored set {A, B}, with the config listing non-purchased orders A and C,
            // keeps A and drops B before the set is written back.
            while (iterator.hasNext()) {
                String s = iterator.next();
                if (!existedPurchasedSet.contains(s)) {
                    iterator.remove();
                }
            }
            savePurchaseSet(applyedInUds);

            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            com.appsflyer.plugin.GameCallbacks.getInstance().onBillingIapUnconsumedItemUpdated(iapUnconsumedItems);
            com.appsflyer.plugin.GameCallbacks.getInstance().onBillingSubscribeUpdated(subResults);
        }
    }

    /**
     * Compares message.type with four constant strings in turn; the first match decides the
     * handler, and a type matching none is ignored.
     */
    private void handleMessage(ServerMessage message) {
        String type = message.type;
        if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
            removeExpired(message.body);
        } else if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
            handleNoticeEvent(message);
        } else if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
            handleResultEvent(message);
        } else if (type.equals(StringDecoder.decode(new byte[]{}, ""))) {
            handleConfirmEvent(message);
        }
    }

    private void handleNoticeEvent(ServerMessage message) {
        try {
            JSONObject root = new JSONObject(message.body);
            if (root.has(StringDecoder.decode(new byte[]{}, ""))) {
                return;
            }

        } catch (JSONException e) {
        }
    }

    /**
     * Tracks an event only when the body holds the nested payload object with an integer field
     * equal to 0; malformed JSON or a non-integer field ends in the empty catch.
     */
    private void handleConfirmEvent(ServerMessage message) {
        try {
            JSONObject root = new JSONObject(message.body);
            if (root.has(StringDecoder.decode(new byte[]{}, ""))) {
                JSONObject payload = root.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                if (payload.has(StringDecoder.decode(new byte[]{}, ""))) {
                    if (payload.getInt(StringDecoder.decode(new byte[]{}, "")) == 0) {
                        com.appsflyer.events.EventTracker.trackIntEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
                    }
                }
            }

        } catch (JSONException e) {
        }
    }

    /**
     * Statuses 200 and -1 both remove the named order from pendingOrders and end its retries, and
     * 200 also tracks an event. Any other status is only logged and leaves the order queued for
     * the next retryPendingRequests.
     */
    private void handleResultEvent(ServerMessage message) {
        try {
            JSONObject root = new JSONObject(message.body);
            if (root.has(StringDecoder.decode(new byte[]{}, ""))) {
                JSONObject payload = root.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                if (payload.has(StringDecoder.decode(new byte[]{}, ""))) {
                    int status = payload.getInt(StringDecoder.decode(new byte[]{}, ""));
                    switch (status) {
                        case 200:
                            com.appsflyer.events.EventTracker.trackIntEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);
                            String orderKey = payload.optString(StringDecoder.decode(new byte[]{}, ""), "");
                            if (!TextUtils.isEmpty(orderKey)) {
                                Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + status);
                                pendingOrders.remove(orderKey);
                            }
                            break;
                        // A failed result also removes the order, so an order answered with -1 is
                        // not sent again.
                        case -1:
                            String failedKey = payload.optString(StringDecoder.decode(new byte[]{}, ""), "");
                            if (!TextUtils.isEmpty(failedKey)) {
                                Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + status);
                                pendingOrders.remove(failedKey);
                            }
                            break;
                        default:
                            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + status);
                            break;
                    }

                }
            }

        } catch (JSONException e) {
        }
    }

    /**
     * Iterates over a copy because queuePurchase puts each key back into pendingOrders while the
     * loop runs. Removing the key first means an entry whose token no longer yields a key is
     * dropped rather than kept.
     */
    private void retryPendingRequests() {
        if (pendingOrders == null || pendingOrders.isEmpty()) {
            return;
        }
        Map<String, PackageRequest> copyRequests = new HashMap<>(pendingOrders);
        Iterator<Map.Entry<String, PackageRequest>> iterator = copyRequests.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, PackageRequest> entry = iterator.next();
            String key = entry.getKey();
            pendingOrders.remove(key);
            PackageRequest msg = entry.getValue();
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            queuePurchase(msg.data.token, msg.data.sign);
            iterator.remove();
        }
    }

    /**
     * An empty or unreadable file leaves pendingOrders unchanged; parse errors are swallowed.
     */
    private void loadPendingOrders() {
        try {
            String requestJson = AppUtils.readFile(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
            if (TextUtils.isEmpty(requestJson)) {
                return;
            }
            HashMap<String, PackageRequest> requests = GameSdk.getGson().fromJson(requestJson, new TypeToken<HashMap<String, PackageRequest>>() {
            }.getType());
            if (requests != null && !requests.isEmpty()) {
                pendingOrders.putAll(requests);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gson renders even an empty map as {}, so the file is rewritten whenever serialization
     * succeeds. The queue is cleared only after writeFile returns without throwing, so a failed
     * write keeps the entries in memory.
     */
    private void savePendingOrders() {
        try {
            if (pendingOrders != null) {
                String requestJson = GameSdk.getGson().toJson(pendingOrders);
                if (!TextUtils.isEmpty(requestJson)) {
                    AppUtils.writeFile(
                            AppContext.getContext(),
                            StringDecoder.decode(new byte[]{}, ""),
                            requestJson,
                            true);
                    pendingOrders.clear();
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns early when the body is JSON containing a particular key; a body that is not JSON
     * falls through and prunes anyway. Items whose expireTime in seconds times 1000 is before the
     * synced clock are removed, and only when at least one was removed does it ask BillingFacade
     * to query purchases again.
     */
    private void removeExpired(String body) {
        try {
            JSONObject extra = new JSONObject(body);
            if (extra.has(StringDecoder.decode(new byte[]{}, ""))) {
                return;
            }
        } catch (JSONException e) {
        }

        boolean updated = false;
        Iterator<StuffConfig.Item> iterator = subscriptionItems.iterator();
        while (iterator.hasNext()) {
            StuffConfig.Item subscriptionItem = iterator.next();
            long expireTime = subscriptionItem.expireTime * 1000L;
            if (expireTime < TimeSync.getInstance().currentTimeMillis()) {
                iterator.remove();
                updated = true;
            }
        }

        if (updated) {
            BillingFacade.queryPurchases();
        }

    }


}
