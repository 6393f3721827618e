/*
 * Connects native code to the in-app billing helper. The static FromJNI entry points forward to
 * the single _instance, which sets up the helper, looks up product details, launches purchase
 * flows, restores owned items and consumes them. Product and purchase data are kept in an
 * InventoryCache guarded by _mutex, and lookups query the helper only when a requested SKU is
 * missing from the cache. Outcomes flow through _eventHandler, whose default forwards them to
 * native callbacks only once a nonzero _callback is registered. initialize must run and its
 * asynchronous setup must succeed before lookups, purchases or refreshes work, since each of them
 * checks _isReady first.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bradero.ghsdk.vending.IabException;
import com.bradero.ghsdk.vending.IabHelper;
import com.bradero.ghsdk.vending.IabResult;
import com.bradero.ghsdk.vending.Inventory;
import com.bradero.ghsdk.vending.Purchase;
import com.bradero.ghsdk.vending.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class InAppPurchase {
	private static final String _tag = "iap";
	/**
	 * Set by the constructor, so the most recently constructed object is the one that instance()
	 * and every static entry point use.
	 */
	protected static InAppPurchase _instance = null;
	
	/**
	 * _inited turns true as soon as initialize starts setup, even if setup later fails. _iabInited
	 * turns true only when the asynchronous setup reports success.
	 */
	private boolean _inited = false;
	private boolean _iabInited = false;
	/**
	 * Native handles stored by _setInAppPurchaseEventHandlerFromJNI. Zero means no handler is
	 * registered, and the default event handler then drops every event.
	 */
	private long _callback = 0;
	private long _callbackParam = 0;
	/**
	 * Raised after a successful purchase and kept set until native code clears it through
	 * _resetPurchasesChangedFromJNI.
	 */
	private boolean _purchasesChanged = false;
	private boolean _anyPurchase = false;
	/**
	 * Guards _iabInited, the two callback handles and every access to _inventoryCache.
	 */
	private final Object _mutex = new Object();
	
	protected IabHelper _iabHelper = null;
	/**
	 * Request code passed to both purchase flows launched in _purchaseProduct.
	 */
	final static int RC_REQUEST = 10001;

	private InventoryCache _inventoryCache = new InventoryCache();


	/**
	 * Result handed to OnPurchaseFinishedListener. token is empty when the purchase returned no
	 * purchase info.
	 */
	public static class IapResult {
		public int errorCode;
		public String message;
		public String token;
		public boolean success;

		/**
		 * Copies all four fields from p. A null p leaves this object unchanged.
		 */
		void copy(IapResult p)
		{
			if (p != null)
			{
				token = p.token;
				success = p.success;
				errorCode = p.errorCode;
				message = p.message;
			}
		}
	}
	
	public interface OnPurchaseFinishedListener {
		void onPurchaseFinished(IapResult result);
	}

	/**
	 * _purchases and _details record which SKUs have a purchase or details stored in _inventory,
	 * and hasPurchase and hasDetails read only these sets. clear empties only the sets, so those
	 * checks report nothing while _inventory keeps its entries.
	 */
	public static class InventoryCache
	{
        Set<String> _purchases = new HashSet<String>();
		Set<String> _details = new HashSet<String>();
		Inventory _inventory = new Inventory();

		void clear()
		{
			_purchases.clear();
			_details.clear();
		}

		void erasePurchase(String sku)
		{
			_purchases.remove(sku);
			_details.remove(sku);
            _inventory.erasePurchase(sku);
        }

		/**
		 * Union of both sets, so a SKU that has both a purchase and details appears once. The
		 * order follows the HashSet and is unspecified.
		 */
		List<String> getAllSkus()
		{
			Set<String> result = new HashSet<>();
			result.addAll(_purchases);
			result.addAll(_details);
			return new ArrayList<String>(result);
		}

		/**
		 * With null skus, every tracked SKU is used. Each SKU copies only what _inventory holds,
		 * so an unknown SKU is simply absent from the result.
		 */
		Inventory getInventory(Collection<String> skus)
		{
			Inventory result = new Inventory();
			Set<String> skuSet = new HashSet<>();
			if (skus == null)
			{
				skuSet.addAll(_purchases);
                skuSet.addAll(_details);
            }
            else
				skuSet.addAll(skus);
			for (String sku : skuSet)
			{
				if (_inventory.hasPurchase(sku))
					result.addPurchase(_inventory.getPurchase(sku));
				if (_inventory.hasDetails(sku))
					result.addSkuDetails(_inventory.getSkuDetails(sku));
			}
			return result;
		}

		Purchase getPurchase(String sku)
		{
			return _inventory.getPurchase(sku);
		}

		SkuDetails getSkuDetails(String sku)
		{
			return _inventory.getSkuDetails(sku);
		}

		boolean hasDetails(String sku)
		{
			return _details.contains(sku);
		}

		boolean hasPurchase(String sku)
		{
			return _purchases.contains(sku);
		}

		boolean isEmpty()
		{
			return _purchases.isEmpty() && _details.isEmpty();
		}

		/**
		 * Copies purchases and details for the chosen SKUs from inventory into the cache and marks
		 * them in the sets. Nothing is removed, so a SKU that inventory lacks keeps its cached
		 * data. With null skus, the candidates are the cached SKUs plus every SKU that inventory
		 * owns: for example, a query that reports owned SKU a merges a even into an empty cache.
		 */
		void merge(Inventory inventory, Collection<String> skus)
		{
			Set<String> skuSet = new HashSet<>();
			if (skus == null)
			{
				skuSet.addAll(_purchases);
				skuSet.addAll(_details);
                skuSet.addAll(inventory.getAllOwnedSkus());
            }
            else
				skuSet.addAll(skus);

			for (String sku : skuSet)
			{
				if (inventory.hasPurchase(sku))
				{
					_inventory.addPurchase(inventory.getPurchase(sku));
                    _purchases.add(sku);
                }
                if (inventory.hasDetails(sku))
				{
					_inventory.addSkuDetails(inventory.getSkuDetails(sku));
					_details.add(sku);
				}
			}
		}
	}

	/**
	 * Registers the new object as _instance, replacing any earlier one.
	 */
	public InAppPurchase() {
		super();
		_instance = this;
	}

	/**
	 * Serves the result from the cache when every requested SKU has a cached purchase or cached
	 * details. Otherwise it queries the helper with skus as the second argument, merges the
	 * result, queries again with the SKUs still lacking details as the third argument, and returns
	 * the cache's view. The blocking helper calls run outside _mutex. Throws when setup has not
	 * succeeded.
	 */
	private Inventory _getInventory(List<String> skus) throws Exception{
		// Make sure the helper is ready.
		if (!_isReady()){
			Logger.error(_tag, "_getInventory error: In App Billing not initialized");
			throw new Exception("In App billing not initialized");
		}

		Inventory inv;

		//has the cache all necessary info?
		int items_cached = 0;
		synchronized (_mutex)
		{
			// Counts the cached prefix of skus and stops at the first miss. For example, skus [a,
			// b, c] with b uncached gives items_cached 1, so the method falls through to a query.
			while (items_cached < skus.size())
			{
				String sku = skus.get(items_cached);

				if (_inventoryCache.hasPurchase(sku) ||
						_inventoryCache.hasDetails(sku))
					items_cached++;
				else
					break;
			}

			// An empty skus list gives 0 == 0 here, so an empty inventory is returned without any
			// query.
			if (items_cached == skus.size())
			{
				inv = _inventoryCache.getInventory(skus);
				return inv;
			}
		}

		//cache did not have all necessary info: query from google
		inv = _iabHelper.queryInventory(true, skus, null);
		synchronized (_mutex)
		{
			_inventoryCache.merge(inv, skus);
		}

		// Checked against the fresh query result, not the cache, so a SKU this query left without
		// details is queried again even if the cache already has its details.
		List<String> skusNoDetails = new ArrayList<>();
		for (String sku : skus)
		{
			if (inv.getSkuDetails(sku) == null)
				skusNoDetails.add(sku);
		}

		//we found skus without details, query for details
		if (skusNoDetails.size() > 0)
		{
			Inventory detailsInv = _iabHelper.queryInventory(true, null, skusNoDetails);
			synchronized (_mutex)
			{
				_inventoryCache.merge(detailsInv, skusNoDetails);
			}
		}

		//returning extracted inventory from cache
		synchronized (_mutex)
		{
			// Reading back through the cache makes the result combine both queries' data for skus.
			inv = _inventoryCache.getInventory(skus);
		}
		return inv;
	}

	/**
	 * Returns null when setup has not succeeded, when the query throws, or when the SKU has no
	 * details. Errors are logged, not thrown.
	 */
	private SkuDetails _getProductDetails(String productId) {
		// run query on iab
		List<String> products = new ArrayList<String>();
		products.add(productId);
		try {
			Inventory inv = _getInventory(products);
			if (inv != null)
				return inv.getSkuDetails(productId);
		} catch (Exception ex) { //ignore in case of exception and return null
			Logger.error(_tag, ex);
		}

		return null;
	}

	/**
	 * Builds one JSON object per requested id, in input order. An id without details carries only
	 * its id. price converts micros to units: for example, 1990000 micros gives 1.99.
	 */
	private JSONArray _getProductInformation(List<String> productIds) throws Exception {
		Logger.info(_tag, "getting product info for: " + Arrays.toString(productIds.toArray()));

		//
		// Run query on iab
		//
		Inventory inv = _getInventory(productIds);
		JSONArray ret = null;
		if (inv != null) {
			ret = new JSONArray();
			for (int i = 0; i < productIds.size(); ++i) {
				JSONObject product = new JSONObject();
				SkuDetails details = inv.getSkuDetails(productIds.get(i));
				product.put("id", productIds.get(i));
				if (details != null){
					product.put("title", details.getTitle());
					product.put("description", details.getDescription());
					product.put("localizedPrice", details.getPrice());
					product.put("price", details.getPriceAmountMicros() / 1e6);
					product.put("currencyCode", details.getPriceCurrencyCode());
				}
				ret.put(product);
			}
			Logger.info(_tag, "received product info: " + ret.toString());
		} else
			Logger.error(_tag, "received product info: error - inventory is null");
		return ret;
	}

	/**
	 * Expects a JSON array of id strings. Any parse, lookup or JSON error, including a null
	 * _instance, produces the fixed error object instead of an exception.
	 */
	private static String _getProductInformationFromJNI(String jsonProductIds) {
		String ret_json = null;

		try {
			JSONObject ret = new JSONObject();
			JSONArray products = new JSONArray(jsonProductIds);
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < products.length(); ++i) {
				ids.add(products.getString(i));
			}
			JSONArray productsInfo = _instance._getProductInformation(ids);
			ret.put("products", productsInfo);
			ret.put("error", "");
			ret_json = ret.toString();
		} catch (Exception e) {
			Logger.error(_tag, e);
			ret_json = "{\"error\":\"IAP error\"}";
		}

		return ret_json;
	}

	private static String _getStoreCurrencyFromJNI() {
		// Goes through instance(), so unlike the other entry points it creates an object when none
		// exists.
		return instance().getStoreCurrency();
	}

	private static boolean _initializeFromJNI(String key) {
		// Returns false when no object exists. Otherwise returns initialize's result, which is
		// true once setup has started, even if setup later fails.
		return _instance != null? _instance.initialize(Util.getMainActivity(), key) : false;
	}

	private boolean _isReady() {
		boolean ret = false;

		synchronized (_mutex){
			ret = _iabInited;
		}

		return ret;
	}

	private static boolean _isReadyFromJNI() {
		return _instance != null ? _instance._isReady() : false ;
	}

	/**
	 * Throws before any event fires when setup has not succeeded or the product has no details.
	 * Otherwise it fires the started event and launches the flow, and the outcome arrives later
	 * through purchaseFinishedListener.
	 */
	private void _purchaseProduct(final String productId, final OnPurchaseFinishedListener listener) throws Exception {
		Logger.info(_tag, "starting to purchase product: " + productId);
		// Make sure the helper is ready.
		if (!_isReady())
			throw new Exception("In App Billing not initialized");

		// keep the product id for the failure notification.
		final List<String> productIdContainer = new ArrayList<String>();
		productIdContainer.add(productId);

		// Get product info.
		final SkuDetails productInfo = _getProductDetails(productId);
		if (productInfo == null)
			throw new Exception("The product " + productId + " does not exist");

		// Prepare to receive the purchase notification.
		// Compose a listener to notify the iab object.
		IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			// Both branches fire their event first and then call listener. On success the whole
			// cache is cleared and a full refresh starts, so ownership is re-read rather than
			// patched.
			public void onIabPurchaseFinished(IabResult result, Purchase info) {
				if (result.isSuccess() && info != null) {
					Logger.info(_tag, "purchase status: succeeded");
					_purchasesChanged = true;
					if (_eventHandler != null) {
						_eventHandler.onPurchaseSucceeded(
								info.getSku(),
								productInfo != null ? productInfo.getPriceAmountMicros() / 1e6 : 0.0,
								productInfo != null ? productInfo.getPriceCurrencyCode() : ""
						);
					}
					synchronized (_mutex)
					{
						// With the sets emptied, the next _getInventory finds no SKU cached and
						// queries again, instead of serving data from before the purchase.
						_inventoryCache.clear();
					}
					_refreshInventory();
				}
				else {
					Logger.info(_tag, "purchase status: failed (code=" + result.getResponse() + ", description=" + result.getMessage() + (info == null?", info=null" : "") + ")");

					String product = new String(productIdContainer.get(0));
					if (_eventHandler != null) {
						_eventHandler.onPurchaseFailed(product,
								productInfo != null ? productInfo.getPriceAmountMicros() / 1e6 : 0.0,
								productInfo != null ? productInfo.getPriceCurrencyCode() : "",
								result.getResponse());
					}
				}
				if (listener != null) {
					IapResult res = new IapResult();
					res.success = result.isSuccess();
					// Empty token when the helper returned no purchase info.
					res.token = info != null? info.getToken() : "";
					res.errorCode = result.getResponse();
					res.message = result.getMessage();
					listener.onPurchaseFinished(res);
				}
			}
		};

		// Notify that the purchase has started.
		if (_eventHandler != null) {
			_eventHandler.onPurchaseStarted(productId,
					productInfo != null ? productInfo.getPriceAmountMicros() / 1e6 : 0.0,
					productInfo != null ? productInfo.getPriceCurrencyCode() : "");
		}

		// Reports the initiated checkout with the same price and currency as the started event.
		AppsFlyer.trackInitiatedCheckout(productId, productInfo != null ? productInfo.getPriceAmountMicros() / 1e6 : 0.0, productInfo != null? productInfo.getPriceCurrencyCode() : "");

		// Launch the purchase flow in the billing api.
		Activity activity = Util.getMainActivity();
		// A details type of "inapp" uses the one-time flow; any other type uses the subscription
		// flow.
		if (productInfo.getType().equals("inapp"))
			_iabHelper.launchPurchaseFlow(activity, productId, RC_REQUEST, purchaseFinishedListener, "");
		else
			_iabHelper.launchSubscriptionPurchaseFlow(activity, productId, RC_REQUEST, purchaseFinishedListener, "");
	}

	/**
	 * Details are looked up here and again inside _purchaseProduct. The second lookup is served
	 * from the cache, because the first one merged the details. Returns true only when the flow
	 * was launched. The native callback later receives success, code and message, but not the
	 * token.
	 */
	private static boolean _purchaseProductFromJNI(final String productId, final long fCallback, final long fCallbackData) {
		boolean ok = false;
		if (_instance != null) {
			try {
				if (_instance._getProductDetails(productId) != null)
				{
					_instance._purchaseProduct(productId, new OnPurchaseFinishedListener() {
						@Override
						public void onPurchaseFinished(IapResult result) {
							BradeRoSdkLib.InAppPurchasePurchasedProductCallback(fCallback, fCallbackData, result.success, result.errorCode, result.message);
						}
					});
					ok = true;
				}
			} catch (Exception ex) {
				Logger.error(_tag, ex);
			}
		}
		return ok;
	}

	private static boolean _purchasesChangedFromJNI() {
		return _instance != null ? _instance._purchasesChanged : false ;
	}

	/**
	 * Asynchronously reloads all owned purchases into the cache, emits one restored event per
	 * purchase, then a completion event. If setup has not succeeded, or a query is already
	 * running, a restore-failed event is emitted with a fixed code instead.
	 */
	private void _refreshInventory() {
		Logger.info(_tag, "start to refresh inventory");

		// Check if we are ready
		if (!_isReady()) {
			Logger.error(_tag, "inventory refresh aborted because IAP has not been initialized yet");
			if (_eventHandler != null)
				_eventHandler.onPurchaseRestoreFailed(268435456);
			return;
		}

		try {
			// Callback when the inventory query finishes
			IabHelper.QueryInventoryFinishedListener queryListener = new IabHelper.QueryInventoryFinishedListener() {
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					if (result.isSuccess()) {

						synchronized (_mutex)
						{
							//update cache
							_inventoryCache.merge(inv, null);
						}

						// queried correctly
						List<Purchase> purchases = inv.getAllPurchases();
						for (int i = 0; i < purchases.size(); ++i) {
							String productId = purchases.get(i).getSku();
							// Each purchase triggers a details lookup, which may query the helper
							// synchronously inside this callback. Missing details give price 0 and
							// an empty currency.
							SkuDetails details = _getProductDetails(productId);

							double price = details != null ? details.getPriceAmountMicros() / 1e6 : 0.0;
							String currencyCode = details != null ? details.getPriceCurrencyCode(): "";

							if (_eventHandler != null)
								_eventHandler.onPurchaseProductRestored(productId, price, currencyCode, purchases.get(i).getToken());
							Logger.debug(_tag, "refreshing inventory: [" + productId + ", " + price + ", " + currencyCode + "]");
						}

						Logger.info(_tag, "refresh inventory finished correctly");
						if (_eventHandler != null) {
							_eventHandler.onPurchaseRestoreCompleted();
						}
					} else {
						// error retrieving the inventory
						Logger.error(_tag, "error while refreshing the inventory (code=" + result.getResponse() + ", description=" + result.getMessage() + ")");
						if (_eventHandler != null)
							_eventHandler.onPurchaseRestoreFailed(result.getResponse());
					}
				}
			};

			// let's refresh the inventory
			_iabHelper.queryInventoryAsync(true, null, null, queryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Logger.error(_tag, e);

			// inventory refresh didn't start
			if (_eventHandler != null) {
				_eventHandler.onPurchaseRestoreFailed(268435457);
			}
		}
	}

	/**
	 * Returns kUninitialized when no object exists or initialize never ran. Otherwise it posts the
	 * refresh to the main thread and returns kNoError at once, before the refresh's outcome is
	 * known.
	 */
	private static int _refreshInventoryFromJNI() {
		if (_instance == null)
			return Types.ErrorCode.kUninitialized.toInt();

		if (!_instance._inited)
			return Types.ErrorCode.kUninitialized.toInt();

		// post the refresh operation
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				_instance._refreshInventory();
			}
		});
		return Types.ErrorCode.kNoError.toInt();
	}

	private static void _resetPurchasesChangedFromJNI() {
		if (_instance != null) {
			_instance._purchasesChanged = false;
		}
	}

	/**
	 * Returns kNoError as soon as resetPurchases returns; the reset itself runs later on the main
	 * thread.
	 */
	private static int _resetPurchasesFromJNI() {
		if (_instance == null)
			return Types.ErrorCode.kUninitialized.toInt();

		_instance.resetPurchases();
		return Types.ErrorCode.kNoError.toInt();
	}

	/**
	 * Stores the handles under _mutex so the default handler sees them. If setup has already
	 * succeeded, a refresh is posted now, because the setup callback refreshes only when a handle
	 * was already present.
	 */
	private static void _setInAppPurchaseEventHandlerFromJNI(long callback, long callbackParam) {
		if (_instance != null) {
			synchronized (_instance._mutex) {
				_instance._callback = callback;
				_instance._callbackParam = callbackParam;
			}
			if (_instance._isReady())
				_refreshInventoryFromJNI();
		}
	}

	/**
	 * Creates the object lazily. The constructor also stores it into _instance.
	 */
	public static InAppPurchase instance() {
		if (_instance == null) {
			_instance = new InAppPurchase();
		}
		return _instance;
	}
	
	public JSONArray getProductInformation(List<String> productIds) {
		try {
			return _getProductInformation(productIds);
		} catch (Exception ex) {
			Logger.error(_tag, ex);
		}
		return null;
	}
	
	/**
	 * Returns the currency code of the first SKU with details, in HashSet order, or an empty
	 * string when the cache holds no details.
	 */
	public String getStoreCurrency() {
		String ret = "";

		synchronized(_mutex) {
			List<String> list = _inventoryCache.getAllSkus();
			for (String sku : list)
			{
				if (!_inventoryCache.hasDetails(sku))
					continue;

				ret = _inventoryCache.getSkuDetails(sku).getPriceCurrencyCode();
				if (ret != "")
					break;
			}
		}

		return ret;
	}
	
	/**
	 * Only the first call does any work. Later calls return true without retrying, even if setup
	 * failed. An existing helper is reused.
	 */
	public boolean initialize(Activity activity, String key) {
		if (!_inited){
			_inited = true;
			
			if (_iabHelper == null) {
				_iabHelper = new IabHelper(activity, key);
			}

			// Disable helper debug logging when SDK logging is off.
			if (Logger.getLogLevel() == Types.LogLevel.kLogLevelNone)
				_iabHelper.enableDebugLogging(false);
			
			try {
				_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						Logger.info(_tag, "startSetup result: " + result.getMessage());
						boolean refreshInventory = false;

						// Setup success and the presence of a handle are read together under
						// _mutex, pairing with _setInAppPurchaseEventHandlerFromJNI: whichever of
						// the two runs second starts the initial refresh.
						synchronized (_mutex){
							_iabInited = result.isSuccess();
							refreshInventory = _callback != 0 && _iabInited;
						}

						// Refresh inventory on callback
						if (refreshInventory)
							_refreshInventory();	
					}
				});
			} catch (IllegalStateException ex) {
				Logger.error(_tag, ex);
			}
		}		
		
		return _inited;
	}

    /**
     * Disposes of the helper and drops the reference, so onActivityResult returns false
     * afterwards.
     */
    public void onActivityDestroy(){
		if (_iabHelper != null){
			_iabHelper.disposeWhenFinished();
			_iabHelper = null;
		}
	}
	
	/**
	 * Returns false when there is no helper. Otherwise returns whatever the helper reports for
	 * this result.
	 */
	public boolean onActivityResult(int rC, int rsC, Intent data) {
		if (_iabHelper == null) {
			return false;
		}
		return _iabHelper.handleActivityResult(rC, rsC, data);
	}
	
	/**
	 * Returns true once the flow has been launched. The outcome arrives through listener.
	 */
	public boolean purchaseProduct(String productId, final OnPurchaseFinishedListener listener) {
		boolean ret = false;

		try {
			_purchaseProduct(productId, listener);
			ret = true;
		} catch (Exception ex) {
			Logger.error(_tag, ex);
		}
		return ret;
	}
	/**
	 * Does nothing before initialize. Otherwise it posts to the main thread a blocking query of
	 * owned SKUs, then consumption of all of them. When consumption finishes, their purchases are
	 * erased from the cache and their data is re-queried and merged back.
	 */
	public void resetPurchases(){
		if (_inited){
			
			// post the reset operation
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					try{
						Inventory inv = _iabHelper.queryInventory(true, null, null);
						List<String> productIds = inv.getAllOwnedSkus();
						
						List<Purchase> purchases = new ArrayList<Purchase>();
						
						for (int i = 0; i < productIds.size(); i++) {
							purchases.add(i, inv.getPurchase(productIds.get(i)));
						}
						

						try{
							_iabHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
								
								public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
									Logger.debug(_tag, "Consume finished");
									
									synchronized (_mutex){
										// Erases every owned SKU, whatever each entry in results
										// reports.
										for (String sku : productIds)
											_inventoryCache.erasePurchase(sku);
									}

									try {
										Inventory detailsInv = _iabHelper.queryInventory(true, productIds, null);
										synchronized(_mutex) {
											_inventoryCache.merge(detailsInv, productIds);
										}
									}
									catch (IabException iE) {
										Logger.error(_tag, iE);
									}
								}
							});
						}
						catch (Exception ex){
							Logger.error(_tag, ex);
						}
					}
					catch (Exception ex){
						Logger.error(_tag, ex);
					}
					
				}
			});
			
		}
	}

    ///////////////////////////////////////////////////////////////////////
    //
    // Event Handler related
    //
    ///////////////////////////////////////////////////////////////////////
	private Types.InAppPurchaseEventCallback _eventHandlerDefault = new Types.InAppPurchaseEventCallback() {
		// Each method of the default handler checks _callback under _mutex and returns while it is
		// zero. The native call itself runs outside the lock.
		public void onPurchaseStarted(String productId, double price, String currencyCode) {
			synchronized (_mutex){
				if ( _callback == 0)
					return;
			}
			BradeRoSdkLib.InAppPurchaseOnPurchaseStarted(_callback, _callbackParam, productId, price, currencyCode);	
		}
		
		public void onPurchaseSucceeded(String productId, double price, String currencyCode) {
			synchronized (_mutex){
				if ( _callback == 0)
					return;
			}
			BradeRoSdkLib.InAppPurchaseOnPurchaseSucceeded(_callback, _callbackParam, productId, price, currencyCode);	
		}
		
		public void onPurchaseFailed(String productId, double price, String currencyCode, int errorCode) {
			synchronized (_mutex){
				if ( _callback == 0)
					return;
			}
			BradeRoSdkLib.InAppPurchaseOnPurchaseFailed(_callback, _callbackParam, productId, price, currencyCode, errorCode);	
		}

		public void onPurchaseRestoreCompleted() {
			synchronized (_mutex){
				if ( _callback == 0)
					return;
			}
			BradeRoSdkLib.InAppPurchaseOnRestoreCompleted(_callback, _callbackParam);					
		}

		public void onPurchaseRestoreFailed(int errorCode) {
			synchronized (_mutex){
				if ( _callback == 0)
					return;
			}
			BradeRoSdkLib.InAppPurchaseOnRestoreFailed(_callback, _callbackParam, errorCode);
		}

		public void onPurchaseProductRestored(String productId, double price, String currencyCode, String transactionId) {
			synchronized (_mutex){
				if ( _callback == 0)
					return;
			}
			BradeRoSdkLib.InAppPurchaseOnProductRestored(_callback, _callbackParam, productId, price, currencyCode, transactionId);					
		}
		
	};
	    
    /**
     * All events go through this field, so setInternalInAppPurchaseEventHandler can swap in
     * another handler and restoreInternalInAppPurchaseEventHandler can bring the default back.
     */
    private Types.InAppPurchaseEventCallback _eventHandler = _eventHandlerDefault;
	
    protected void restoreInternalInAppPurchaseEventHandler() {
        _eventHandler = _eventHandlerDefault;
    }

    protected void setInternalInAppPurchaseEventHandler(Types.InAppPurchaseEventCallback callback) {
        _eventHandler = callback;
    }

}
