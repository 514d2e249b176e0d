/*
 * Wraps the Play Billing client for one activity: it connects on construction, caches SKU details
 * fetched by querySkuDetails, launches purchase flows, and sends purchase results from
 * onPurchasesUpdated into handlePurchase. handlePurchase acknowledges subscriptions or consumes
 * other items before reporting them to the BillingCallback and to revenue tracking. Calls that
 * need the service go through executeWhenReady, which runs them at once when connected, or else
 * starts a connection and runs them from the setup callback. Restored and history purchases are
 * replayed through processPurchases into the same update path. The skuDetails map is the shared
 * lookup for prices, types and revenue, and is guarded by its own monitor.
 */
package app.billing2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.json.JsonPayload;
import strings.StringDecoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registers itself as the client's listener in the constructor, so the outcome of every launched
 * billing flow arrives at onPurchasesUpdated.
 */
public class BillingManager2 implements PurchasesUpdatedListener {

	private static String TAG = StringDecoder.decode(new byte[]{}, "");
	private static final String EMPTY = StringDecoder.decode(new byte[]{}, "");

	/**
	 * Value of connectionState before any setup callback has stored a response code; real codes
	 * are 0 for OK or a non-zero error.
	 */
	public static final int UNSET = -1;

	public interface ResultCallback {
		public void onSetupResult(int resultCode);
	}

	/**
	 * onResponseCode gets each update code before any other handling, onPurchased fires after
	 * acknowledge or consume, onConsumed reports results of consume(), and onReady fires after a
	 * successful initial connection.
	 */
	public interface BillingCallback {
		public void onResponseCode(int responseCode);

		public void onPurchased(Purchase purchase);

		public void onConsumed(String token, int resultCode);

		public void onReady();
	}

	private com.android.billingclient.api.BillingClient billingClient;

	private final Activity mActivity;
	private final BillingCallback callback;

	/**
	 * Tokens passed to consume(); created on first use, and a token already present makes a later
	 * consume call for it return without a request.
	 */
	private Set<String> pendingConsumes;

	/**
	 * Set true by a successful setup and false on disconnect; executeWhenReady reads it to decide
	 * whether to reconnect first.
	 */
	private boolean connected;

	/**
	 * Filled only by querySkuDetails and keyed by SKU string; every read and write synchronizes on
	 * this map.
	 */
	private final Map<String, SkuDetails> skuDetails = new HashMap<>();
	/**
	 * Purchases recorded after a successful acknowledge or consume; processPurchases clears it
	 * before replaying a query result.
	 */
	private final Set<Purchase> purchases = new HashSet<>();
	/**
	 * Written after onConnected has run, so code inside onConnected still sees the previous value;
	 * a disconnect does not reset it.
	 */
	private int connectionState = UNSET;

	/**
	 * The client is built with pending purchases enabled and connects immediately; onReady runs
	 * only if setup returns 0.
	 */
	public BillingManager2(Activity activity, final BillingCallback callback) {
		DebugLog.logDebug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
		mActivity = activity;
		this.callback = callback;
		billingClient = com.android.billingclient.api.BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();

		DebugLog.logDebug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
		startConnection(new Runnable() {
			@Override
			public void run() {
				callback.onReady();
				DebugLog.logDebug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
			}
		});
	}

	/**
	 * True once setup has stored 0, and it stays true after a disconnect because only connected is
	 * cleared then.
	 */
	boolean isReady() {
		return connectionState == 0;
	}

	/**
	 * Returns an empty string when querySkuDetails has not loaded the SKU, or when it maps to
	 * null.
	 */
	public String getPrice(String sku) {
		synchronized (skuDetails) {
			if (!skuDetails.containsKey(sku)) {
				return "";
			}
			SkuDetails skuDetails = this.skuDetails.get(sku);
			return skuDetails != null ? skuDetails.getPrice() : "";
		}
	}

	/**
	 * Same cached lookup as getPrice, but reads getOriginalPrice from the details.
	 */
	public String getPriceCurrencyCode(String sku) {
		synchronized (skuDetails) {
			if (!skuDetails.containsKey(sku)) {
				return "";
			}
			SkuDetails skuDetails = this.skuDetails.get(sku);
			return skuDetails != null ? skuDetails.getOriginalPrice() : "";
		}
	}

	/**
	 * Null means the SKU was never loaded; trackRevenue relies on this to skip reporting.
	 */
	public SkuDetails getSkuDetails(String sku) {
		synchronized (skuDetails) {
			if (!skuDetails.containsKey(sku)) {
				return null;
			}
			return this.skuDetails.get(sku);
		}
	}

	/**
	 * Code 0 with a list sends each purchase to handlePurchase, code 1 (user cancelled) logs and
	 * shows a short toast, and any other code logs the code with the debug message.
	 * processPurchases also calls this with a built OK result.
	 */
	@Override
	public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, @Nullable List<Purchase> purchases) {
		int responseCode = billingResult.getResponseCode();
		callback.onResponseCode(responseCode);
		if (responseCode == 0 && purchases != null) {
			for (Purchase purchase : purchases) {
				handlePurchase(purchase);
			}
		} else if (responseCode == 1) {
			DebugLog.logDebug(TAG, StringDecoder.decode(new byte[]{}, ""));
			Toast.makeText(mActivity, StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
		} else {
			DebugLog.logDebug(TAG, StringDecoder.decode(new byte[]{}, "")+responseCode+billingResult.getDebugMessage());
		}
	}


	/**
	 * For a cached SKU this delegates to purchase, so the result says whether a billing flow
	 * launched; SKUs that are not cached give false without contacting the client.
	 */
	public boolean isPurchased(String sku) {
		synchronized (skuDetails) {
			boolean containsKey = skuDetails.containsKey(sku);
			if (!containsKey) {
				return false;
			}
			return purchase(skuDetails.get(sku));
		}
	}

	/**
	 * Returns false without launching unless isReady; true only means the flow started, because
	 * the purchase itself is reported later through onPurchasesUpdated.
	 */
	public boolean purchase(final SkuDetails skuDetails) {
		if (!isReady()) {
			return false;
		}
		BillingFlowParams flowParams = BillingFlowParams.newBuilder()
				.setSkuDetails(skuDetails)
				.build();
		return billingClient.launchBillingFlow(mActivity, flowParams).getResponseCode() == 0;
	}

	public Context getContext() {
		return mActivity;
	}

	/**
	 * The connection is ended and the reference dropped only when the client reports ready;
	 * otherwise the client is kept.
	 */
	public void destroy() {
		DebugLog.logDebug(TAG, StringDecoder.decode(new byte[]{}, ""));
		if (billingClient != null && billingClient.isReady()) {
			billingClient.endConnection();
			billingClient = null;
		}
	}

	/**
	 * Successful details are cached before the caller's listener runs, so the listener can already
	 * use getPrice or isSubscriptionSku. The listener is called for every response, including
	 * failures with a null list.
	 */
	public void querySkuDetails(final String type, final List<String> skus, final SkuDetailsResponseListener listener) {
		executeWhenReady(new Runnable() {
			@Override
			public void run() {
				SkuDetailsParams.Builder params =
						SkuDetailsParams.newBuilder();
				params.setSkusList(skus).setType(type);
				billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
					@Override
					public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult, List<SkuDetails> skuDetailsList) {
						if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
							synchronized (skuDetails) {
								for (SkuDetails skuDetail : skuDetailsList) {

									DebugLog.logDebug(StringDecoder.decode(new byte[]{}, ""),
											StringDecoder.decode(new byte[]{}, "")+skuDetail);
									skuDetails.put(skuDetail.getSku(), skuDetail);
								}
							}
						}
						listener.onSkuDetailsResponse(billingResult, skuDetailsList);
					}
				});
			}
		});
	}

	/**
	 * Duplicate tokens are filtered here, before any connection work; the response goes to
	 * callback.onConsumed with the code Play Billing returned.
	 */
	public void consume(final String token, final String sku) {
		if (pendingConsumes == null) {
			pendingConsumes = new HashSet<>();
		} else if (pendingConsumes.contains(token)) {
			DebugLog.logVerbose(TAG, StringDecoder.decode(new byte[]{}, ""));
			return;
		}
		pendingConsumes.add(token);
		final ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String purchaseToken) {
				callback.onConsumed(purchaseToken, billingResult.getResponseCode());
			}
		};
		executeWhenReady(new Runnable() {
			@Override
			public void run() {
				ConsumeParams.Builder params = ConsumeParams.newBuilder();
				params.setPurchaseToken(token);
				billingClient.consumeAsync(params.build(), listener);
			}
		});
	}

	public int getConnectionState() {
		return connectionState;
	}

	/**
	 * Only purchases in state 1 (purchased) go on, so pending ones are ignored. Subscriptions are
	 * acknowledged and then recorded and reported on any acknowledge response. Other items are
	 * consumed and recorded only when consume returns 0.
	 */
	private void handlePurchase(final Purchase purchase) {

		JsonPayload payload = new JsonPayload();
		payload.uid = BillingState.userId;
		payload.fingerprint =  purchase.getSku();

		DebugLog.logDebug(TAG, String.format(StringDecoder.decode(new byte[]{}, ""), purchase.getPurchaseTime(), purchase.getPurchaseState(), purchase.getOriginalJson()));

		if (purchase.getPurchaseState() != 1) {
			return;
		}
		if (isSubscription(purchase)) {

			AcknowledgePurchaseParams params =
					AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken()).build();
			billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
				@Override
				public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {
					purchases.add(purchase);
					callback.onPurchased(purchase);

					// Revenue for acknowledged subscriptions is tracked only when the purchase has
					// a non-empty order id.
					if (purchase != null && !TextUtils.isEmpty(purchase.getOrderId())) {
						trackRevenue(purchase, StringDecoder.decode(new byte[]{}, ""));
					}
				}
			});
		} else {
			ConsumeParams params = ConsumeParams.newBuilder()
					.setPurchaseToken(purchase.getPurchaseToken()).build();
			billingClient.consumeAsync(params, new ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String purchaseToken) {
					if (billingResult.getResponseCode() == 0) {
						purchases.add(purchase);
						callback.onPurchased(purchase);
						// Consumed items track revenue without the order id check used in the
						// subscription branch.
						trackRevenue(purchase, StringDecoder.decode(new byte[]{}, ""));
					}
				}
			});
		}
		DebugLog.logDebug(TAG, StringDecoder.decode(new byte[]{}, "") + purchase + StringDecoder.decode(new byte[]{}, "")
				+ purchase.getSignature() + purchase.isAcknowledged());
	}

	// Falls back to the SKU prefix when no details have been loaded for it
	public boolean isSubscription(Purchase purchase) {
		synchronized (skuDetails) {
			if (skuDetails.containsKey(purchase.getSku())) {
				// Once querySkuDetails has loaded a SKU, its cached type decides the answer
				// instead of the prefix rule.
				return TextUtils.equals(skuDetails.get(purchase.getSku()).getType(), StringDecoder.decode(new byte[]{}, ""));
			} else {
				return purchase.getSku().startsWith(StringDecoder.decode(new byte[]{}, ""));
			}
		}
	}

	/**
	 * Applies the same rule as isSubscription to a bare SKU string, so both methods must change
	 * together.
	 */
	public boolean isSubscriptionSku(String sku) {
		synchronized (skuDetails) {
			if (skuDetails.containsKey(sku)) {
				return TextUtils.equals(skuDetails.get(sku).getType(), StringDecoder.decode(new byte[]{}, ""));
			} else {
				return sku.startsWith(StringDecoder.decode(new byte[]{}, ""));
			}
		}
	}

	/**
	 * On an OK result with a live client, the recorded set is cleared and the list is replayed
	 * through onPurchasesUpdated, so the callback sees onResponseCode(0) and each purchase passes
	 * through handlePurchase.
	 */
	private void processPurchases(Purchase.PurchasesResult purchases) {

		if (billingClient != null && purchases.getResponseCode() == 0) {
			DebugLog.logDebug(TAG, StringDecoder.decode(new byte[]{}, ""));

			this.purchases.clear();
			// Feed the queried purchases through the regular update path with an OK result
			com.android.billingclient.api.BillingResult.Builder builder =
					com.android.billingclient.api.BillingResult.newBuilder();
			onPurchasesUpdated(builder.setResponseCode(0).build(), purchases.getPurchasesList());
		} else {
			DebugLog.logDebug(TAG, StringDecoder.decode(new byte[]{}, "") + purchases.getResponseCode()+StringDecoder.decode(new byte[]{}, ""));
		}

	}

	/**
	 * True only when isFeatureSupported returns 0; any other code is logged and gives false.
	 */
	public boolean checkSubscriptionSupported() {
		com.android.billingclient.api.BillingResult responseCode =
				billingClient.isFeatureSupported(StringDecoder.decode(new byte[]{}, ""));
		if (responseCode.getResponseCode() != 0) {
			DebugLog.logDebug(TAG, StringDecoder.decode(new byte[]{}, "") + responseCode.getResponseCode());
		}
		return responseCode.getResponseCode() == 0;
	}

	/**
	 * Runs a synchronous query, then, if the feature is supported, a second query whose list is
	 * appended to the first on success. The combined result keeps the first query's response code,
	 * so processPurchases drops everything when the first query failed, even if the second
	 * succeeded.
	 */
	public void restorePurchases() {
		executeWhenReady(new Runnable() {
			@Override
			public void run() {

				// Start time for the elapsed milliseconds logged after each query.
				long start = System.currentTimeMillis();
				final Purchase.PurchasesResult purchasesResult =
						billingClient.queryPurchases(StringDecoder.decode(new byte[]{}, ""));

				DebugLog.logVerbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")+(System.currentTimeMillis() - start)
						+StringDecoder.decode(new byte[]{}, ""));
				if (checkSubscriptionSupported()) {
					Purchase.PurchasesResult subscriptionResult =
							billingClient.queryPurchases(StringDecoder.decode(new byte[]{}, ""));
					DebugLog.logVerbose(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + (System.currentTimeMillis() - start) + StringDecoder.decode(new byte[]{}, ""));
					DebugLog.logVerbose(StringDecoder.decode(new byte[]{}, ""),
							StringDecoder.decode(new byte[]{}, "")+subscriptionResult.getResponseCode()+StringDecoder.decode(new byte[]{}, "")+subscriptionResult.getPurchasesList().size());
					if (subscriptionResult.getResponseCode() == 0) {
						purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
					} else {
						DebugLog.logError(StringDecoder.decode(new byte[]{}, ""),
								StringDecoder.decode(new byte[]{}, ""));
					}
				} else if (purchasesResult.getResponseCode() == 0) {
					DebugLog.logVerbose(StringDecoder.decode(new byte[]{}, ""),
							StringDecoder.decode(new byte[]{}, ""));
				} else {
					DebugLog.logDebug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")+purchasesResult.getResponseCode());
				}
				processPurchases(purchasesResult);
			}
		});
	}

	/**
	 * Uses purchase history instead of the owned-purchases query, turning each record into a
	 * Purchase from its JSON and signature before the shared processPurchases path. For one type
	 * string it returns early when subscriptions are not supported.
	 */
	public void queryPurchasesAsync(final String skuType) {
		executeWhenReady(new Runnable() {
			@Override
			public void run() {
				if (skuType.equals(StringDecoder.decode(new byte[]{}, "")) && !checkSubscriptionSupported()) {
					return;
				}
				billingClient.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
					@Override
					public void onPurchaseHistoryResponse(com.android.billingclient.api.BillingResult billingResult, List<PurchaseHistoryRecord> list) {
						// Any exception in the history callback, such as from a null list, is
						// printed and swallowed, so nothing is processed for that response.
						try{
						if (billingResult.getResponseCode() == 0) {
							List<Purchase> purchases = new ArrayList<>();
							for (PurchaseHistoryRecord p : list) {
								purchases.add(new Purchase(p.getOriginalJson(), p.getSignature()));
							}
							Purchase.PurchasesResult purchasesResult =
									new Purchase.PurchasesResult(billingResult, purchases);

							DebugLog.logDebug(StringDecoder.decode(new byte[]{}, ""),
									StringDecoder.decode(new byte[]{}, "")+billingResult+StringDecoder.decode(new byte[]{}, "")+purchasesResult.getPurchasesList());
							processPurchases(purchasesResult);
						} else {
							Log.d(StringDecoder.decode(new byte[]{}, ""),
									String.format(StringDecoder.decode(new byte[]{}, ""), billingResult.getResponseCode(), billingResult.getDebugMessage()));
						}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	/**
	 * Only code 0 marks the manager connected and runs onConnected; on any other code the runnable
	 * is neither run nor kept for a retry.
	 */
	public void startConnection(final Runnable onConnected) {

		billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {

				int responseCode = billingResult.getResponseCode();
				DebugLog.logDebug(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")+responseCode);
				if (responseCode == 0) {
					connected = true;
					if (onConnected != null) {
						onConnected.run();
					}
				}
				connectionState = responseCode;
			}

			@Override
			public void onBillingServiceDisconnected() {

				connected = false;
			}
		});
	}


	/**
	 * While disconnected, each call starts its own connection attempt with the action as the
	 * success callback, so the action is lost if setup fails.
	 */
	private void executeWhenReady(Runnable action) {
		if (connected) {
			action.run();
		} else {
			startConnection(action);
		}
	}

	/**
	 * Returns early for a null purchase or a SKU without cached details, so purchases made before
	 * querySkuDetails loaded them are not reported.
	 */
	private void trackRevenue(Purchase purchase, final String state) {

		if (purchase == null) {
			return;
		}

		SkuDetails skuDetails = getSkuDetails(purchase.getSku());
		if (skuDetails == null) {
			return;
		}

		String eventName = StringDecoder.decode(new byte[]{}, "");
		if(TextUtils.equals(state, StringDecoder.decode(new byte[]{}, ""))){
			eventName = StringDecoder.decode(new byte[]{}, "");
		}

		// Prices come in micros; for example, 1990000 micros divided by 1000000 gives 1.99.
		double revenue = skuDetails.getPriceAmountMicros() / 1000000d;
		String currency = skuDetails.getPriceCurrencyCode();
		String transactionId = purchase.getOrderId();
		// A failure in the attribution library call is printed and ignored, so purchase handling
		// continues.
		try {

			com.appsflyer.Attribution.trackRevenue(eventName, revenue, currency, transactionId);
		} catch (Exception e) {
			e.printStackTrace();

		}
		try {
			// Looks up a static method taking a Context and two Strings by reflection; a missing
			// class or method only prints a stack trace.
			Class<?> appMetrics = Class.forName(StringDecoder.decode(new byte[]{}, ""));

			Method method = appMetrics.getMethod(StringDecoder.decode(new byte[]{}, ""), Context.class, String.class, String.class);

			try {
				// Uses the application context of BillingState.activity rather than mActivity, and
				// sends the price, currency and micros joined into one string.
				method.invoke(null, BillingState.activity.getApplicationContext(), eventName, skuDetails.getPrice()+StringDecoder.decode(new byte[]{}, "")+currency+StringDecoder.decode(new byte[]{}, "")+skuDetails.getPriceAmountMicros());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
