/*
 * Keeps one process-wide holder of ad SDK settings, first rebuilt from JSON saved in preferences
 * and then refreshed from a server once the saved expiry time has passed. Callers read settings
 * through getAdsSettings, which re-reads an "isAlive" preference flag at most once per minute and
 * starts a refresh only while that flag is true. A refresh gets the advertising ID (on a
 * background AsyncTask when it is not cached), builds a request with device and app query
 * parameters, and hands it to the shared request pool. The listener parses the reply, replaces the
 * current model, and saves both the raw JSON and its expiry. An atomic flag allows only one
 * refresh at a time, and a saved failure count picks between the server-supplied settings URL and
 * the built-in default.
 */
package com.zalteza.zapr.basesdk.adsettings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalteza.zapr.basesdk.Log;
import com.zalteza.zapr.basesdk.Util;
import com.zalteza.zapr.basesdk.net.GenericHttpRequest;
import com.zalteza.zapr.basesdk.net.GenericHttpResponse;
import com.zalteza.zapr.basesdk.net.NetworkError;
import com.zalteza.zapr.basesdk.net.NetworkRequestListener;
import com.zalteza.zapr.basesdk.net.NetworkRequestWorker;
import com.zalteza.zapr.basesdk.net.RequestPoolExecutor;

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseSettingsManager {

	/**
	 * Volatile so that the double-checked locking in getInstance never lets another thread see a
	 * reference to a partly constructed object.
	 */
	private static volatile BaseSettingsManager mBaseSettingsManager;

	private static String TAG = BaseSettingsManager.class.getSimpleName();
	/**
	 * Lock taken only while the first instance is created; later calls skip it once the instance
	 * is set.
	 */
	private static Object mutex = new Object();

	private BaseSettingsManagerModel mBaseSettingsManagerModel;
	private BaseSettingsManagerPrefs mBaseSettingsManagerPrefs;
	/**
	 * Scratch model shared by parseAdSettingsJSON, which fills and returns it, and the network
	 * listener, which assigns the parsed result to it before copying it into the live model.
	 */
	private BaseSettingsManagerModel tempBaseSettingsManagerModel;

	private Context mContext;
	/**
	 * True from the moment requestForNewSettings starts a refresh until one of the listener
	 * callbacks clears it; while true, further refresh attempts return at once.
	 */
	private AtomicBoolean requestAlreadyInProcess;

	/**
	 * In-memory copy of the saved count of HTTP 4xx/5xx settings failures; it is reloaded from
	 * preferences before every request and drives the URL choice.
	 */
	private int failedRequestCount;

	/**
	 * Static cache of the "isAlive" preference and the time it was last read, so that preferences
	 * are re-read at most once per CHECK_ALIVE_TIMEOUT (60,000 ms).
	 */
	private static boolean isSdkAlive = false;
	private static long lastAliveCheckTime = 0l;
	private static final long CHECK_ALIVE_TIMEOUT = 60 * 1000;

	/**
	 * Only the first call creates the instance, so the context passed then is kept for the process
	 * lifetime and contexts from later calls are ignored. The alive flag is seeded once, at that
	 * same point.
	 */
	public static BaseSettingsManager getInstance(Context context) {

		if (mBaseSettingsManager == null) {
			synchronized (mutex) {
				if (mBaseSettingsManager == null) {
					mBaseSettingsManager = new BaseSettingsManager(context);
					try {
						// store only once
						isSdkAlive = context.getSharedPreferences(
								"ZaprPreferences",
								Context.MODE_PRIVATE).getBoolean(
								"isAlive", false);
						// Stamping the read time here means a getAdsSettings call within the next
						// 60 seconds reuses this value instead of reading preferences again.
						lastAliveCheckTime = System.currentTimeMillis();
					} catch (Exception e) {
						Log.printStackTrace(e);
					}
				}
			}
		}
		return mBaseSettingsManager;
	}

	/**
	 * Rebuilds the model from the JSON saved under "settings_data" in the "SettingsManager"
	 * preferences. If nothing is saved or parsing fails, an empty model is used, so getAdsSettings
	 * never returns null.
	 */
	private BaseSettingsManager(Context context) {
		mContext = context;
		requestAlreadyInProcess = new AtomicBoolean();

		mBaseSettingsManagerPrefs = BaseSettingsManagerPrefs.getInstance(
				mContext, "SettingsManager");
		String stringModel = mBaseSettingsManagerPrefs
				.getData("settings_data");

		if (stringModel != null) {
			mBaseSettingsManagerModel = parseAdSettingsJSON(stringModel);
		}

		// This is to avoid NPE in future, if something goes wrong in parsing up
		// settings ( NW / bad JSON )
		if (mBaseSettingsManagerModel == null) {
			mBaseSettingsManagerModel = new BaseSettingsManagerModel();
		}
	}

	/**
	 * Returns the current model at once; any refresh it starts is asynchronous, so this call and
	 * others return the old settings until the server reply is parsed. Example: if the flag was
	 * last read at 1,000,000 ms, a call at 1,060,001 ms reads it again.
	 */
	public synchronized BaseSettingsManagerModel getAdsSettings() {

		// refresh flag value every 60 sec
		if ((lastAliveCheckTime + CHECK_ALIVE_TIMEOUT) < System
				.currentTimeMillis()) {
			try {
				isSdkAlive = mContext.getSharedPreferences(
						"ZaprPreferences",
						Context.MODE_PRIVATE).getBoolean(
						"isAlive", false);
				lastAliveCheckTime = System.currentTimeMillis();
			} catch (Exception e) {
				Log.printStackTrace(e);
			}
		}

		// Download new settings only if the SDK is alive
		if (isSdkAlive) {
			Log.v(TAG, "Get Settings");
			// The saved TTL is an absolute expiry time in milliseconds (parseAdSettingsJSON adds
			// the seconds to the current time), so a value below now means the settings have
			// expired.
			if (mBaseSettingsManagerPrefs != null
					&& mBaseSettingsManagerPrefs
							.getTTL("ttl") < System
							.currentTimeMillis()) {
				requestForNewSettings();
			}
		}
		return mBaseSettingsManagerModel;
	}

	/**
	 * Synchronized on the same monitor as getAdsSettings and parseAdSettingsJSON, so the check of
	 * the in-progress flag and the setting of it cannot interleave between threads.
	 */
	private synchronized void requestForNewSettings() {
		if (requestAlreadyInProcess != null && requestAlreadyInProcess.get()) {
			Log.v(TAG, "Request already in progress");
			return;
		} else {
			// Mark the request as in progress
			requestAlreadyInProcess.compareAndSet(false, true);
			checkForAdvertisingIdAndMakeSettingsRequest();
		}
	}

	/**
	 * If the advertising ID is already cached, the request is made straight away on this thread;
	 * otherwise the ID fetch runs first on a background task. The application context is passed so
	 * no activity context is held by the request path.
	 */
	private void checkForAdvertisingIdAndMakeSettingsRequest() {
		try {
			// check if advtId exists in local cache or not
			if (TextUtils.isEmpty(Util.getAdvtIdFromCache(mContext))) {
				// advtId doesn't exist in cache, so we should fetch it.
				// Running a background task here for GPlay Services to fetch
				// advtId because fetching is a heavy call which can cause loss
				// of frames
				GetAdvertisingIdAndMakeAdSettingsRequest getAdvtIdTask = new GetAdvertisingIdAndMakeAdSettingsRequest(
						mContext.getApplicationContext());
				getAdvtIdTask.execute();
			} else {
				makeAdSettingsRequest(mContext.getApplicationContext());
			}
		} catch (Exception | Error e) {
			Log.printStackTrace(e);
		}
	}

	/**
	 * Inner (non-static) task, so it can call makeAdSettingsRequest on the enclosing manager; the
	 * context is held only weakly.
	 */
	class GetAdvertisingIdAndMakeAdSettingsRequest extends
			AsyncTask<Void, Void, String> {

		WeakReference<Context> weakContext;
		String advtId = null;
		boolean dnt = false;

		GetAdvertisingIdAndMakeAdSettingsRequest(Context context) {
			weakContext = new WeakReference<Context>(context);
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				if (weakContext != null) {
					Context context = weakContext.get();
					if (context != null) {
						// Fetch AdvertisingId, Limit tracking option, and
						// store this into SDK cache
						AdvertisingIdClient.Info info = AdvertisingIdClient
								.getAdvertisingIdInfo(context);
						advtId = info.getId();
						dnt = info.isLimitAdTrackingEnabled();

						// store this into SDK cache
						if (advtId != null) {
							Util.setAdvertisingIdInfo(context, advtId, dnt);
						}
					}
				}
			} catch (Exception | Error e) {
				Log.e(TAG,
						"Error in fetching AdvtId. " + e.getLocalizedMessage());
				Log.printStackTrace(e);
			}
			return advtId;
		}

		@Override
		protected void onPostExecute(String al) {
			super.onPostExecute(al);
			try {
				if (weakContext != null) {
					Context context = weakContext.get();
					if (context != null) {
						makeAdSettingsRequest(context);
					}
				}
			} catch (Exception | Error e) {
				Log.printStackTrace(e);
			}
		}
	}

	/**
	 * Chooses the base URL from the failure count, adds the device and app query parameters, and
	 * submits a worker whose result comes back through mNetworkListener.
	 */
	private void makeAdSettingsRequest(Context context) {
		Log.i(TAG, "Downloading new settings from server");

		GenericHttpRequest httpRequest = new GenericHttpRequest();

		if (mBaseSettingsManagerPrefs != null) {
			failedRequestCount = mBaseSettingsManagerPrefs
					.getRequestFailedCount("failed_request_count");
			// Resetting at Integer.MAX_VALUE keeps the next increment in the error callback from
			// wrapping to a negative count.
			if (failedRequestCount == Integer.MAX_VALUE) {
				failedRequestCount = 0;
			}
		}

		// Integer division groups failures in blocks of ten: a count of 7 gives 0 (even,
		// configured URL), 15 gives 1 (odd, default URL), and 23 gives 2 (even, configured URL
		// again).
		if (((failedRequestCount / 10) % 2 == 0)) {
			// fetch url from settings for 0 - 10 and 20 - 30 api fails
			String requestUrl = "https://sdk.settings-host.example/settings";

			// The server-supplied settingsUrl is used only when URLUtil.isNetworkUrl accepts it as
			// an http or https URL; a null, empty or other value keeps the default.
			if (mBaseSettingsManagerModel != null
					&& URLUtil.isNetworkUrl(mBaseSettingsManagerModel.settingsUrl)) {
				requestUrl = mBaseSettingsManagerModel.settingsUrl;
			}
			httpRequest.requestBaseUrl = requestUrl;
		} else {
			// Use default URL 10 - 20 and 30 - 40 fails
			httpRequest.requestBaseUrl = "https://sdk.settings-host.example/settings";
		}

		httpRequest.addRequestQueryParameter("bundle", String.valueOf(Util
				.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.APP_BUNDLE)));
		// Sends the platform ANDROID_ID from secure settings as the device identifier.
		httpRequest.addRequestQueryParameter("deviceId",
				Settings.Secure.getString(mContext.getContentResolver(),
						Settings.Secure.ANDROID_ID));

		// The advertising ID is read through the context passed in, which on the AsyncTask path is
		// the task's context; the other parameters use mContext.
		String advertisingId = Util.getAdvtIdFromCache(context);
		if (!TextUtils.isEmpty(advertisingId)) {
			httpRequest.addRequestQueryParameter("ifa",
					advertisingId);
		}

		httpRequest.addRequestQueryParameter("model", String.valueOf(Util
				.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.MODEL)));
		httpRequest.addRequestQueryParameter("osVer",
				String.valueOf(Build.VERSION.SDK_INT));
		httpRequest.addRequestQueryParameter("appVer", String.valueOf(Util
				.getDeviceInfo(mContext, Util.DEVICE_INFO_TYPE.APP_VERSION)));
		// The SDK version is a fixed literal here and must be changed by hand when the version
		// changes.
		httpRequest.addRequestQueryParameter("sdkVer",
				"3.2.1");
		httpRequest.addRequestQueryParameter("country",
				Util.getDeviceCounty(mContext));

		// The cast requires RequestPoolExecutor.getExecutor() to return a
		// ScheduledThreadPoolExecutor.
		ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) RequestPoolExecutor
				.getExecutor();
		NetworkRequestWorker networkRequestTask = new NetworkRequestWorker(
				httpRequest, mNetworkListener);

		// When the pool has been shut down nothing is submitted, and neither listener callback
		// runs for this request.
		if (!executor.isShutdown()) {
			executor.submit(networkRequestTask);
		}
	}

	/**
	 * Both callbacks end by clearing the in-progress flag, and only then can the next expired-TTL
	 * read start another refresh.
	 */
	private NetworkRequestListener mNetworkListener = new NetworkRequestListener() {

		@Override
		public void onNetworkRequestComplete(
				GenericHttpResponse httpResponse,
				GenericHttpRequest originalHttpRequest) {

			// A reply that is unsuccessful or has null data skips the whole block: the old model,
			// the saved JSON and the failure count stay as they were.
			if (httpResponse != null) {
				if (httpResponse.isRequestSuccessful
						&& httpResponse.responseData != null) {

					// request success - so reset failed count
					failedRequestCount = 0;

					if (mBaseSettingsManagerPrefs != null) {
						mBaseSettingsManagerPrefs.setRequestFailedCount(
								"failed_request_count",
								failedRequestCount);
					}

					// Null comes back only when the JSON itself is malformed; other parse
					// exceptions still return a partly filled model, which is then installed and
					// saved.
					tempBaseSettingsManagerModel = parseAdSettingsJSON(httpResponse.responseData);

					if (tempBaseSettingsManagerModel != null) {
						mBaseSettingsManagerModel = tempBaseSettingsManagerModel;

						if (mBaseSettingsManagerPrefs != null) {
							// ttlInMillis is already absolute, so saving it directly gives
							// getAdsSettings its expiry comparison.
							mBaseSettingsManagerPrefs.saveTTL(
									"ttl",
									mBaseSettingsManagerModel.ttlInMillis);
							// The raw reply is saved rather than the model, so the constructor can
							// parse it again on the next process start.
							mBaseSettingsManagerPrefs.saveData(
									"settings_data",
									httpResponse.responseData);
						} else if (mContext != null) {
							// Used only when the prefs field is null; it writes to the same
							// "SettingsManager" store and keys, so the constructor finds the data
							// either way.
							BaseSettingsManagerPrefs baseSettingsManagerPrefs = BaseSettingsManagerPrefs
									.getInstance(
											mContext,
											"SettingsManager");
							baseSettingsManagerPrefs
									.saveTTL(
											"ttl",
											mBaseSettingsManagerModel.ttlInMillis);
							baseSettingsManagerPrefs.saveData(
									"settings_data",
									httpResponse.responseData);
						}
						Log.i(TAG, "Settings stored");
					}
				}
			}

			if (requestAlreadyInProcess != null) {
				// compareAndSet(true, false) clears the flag and does nothing if it is already
				// false.
				requestAlreadyInProcess.compareAndSet(true, false);
			}
		}

		@Override
		public void onNetworkErrorOccurred(NetworkError error,
				GenericHttpRequest originalHttpRequest) {

			if (error != null && !TextUtils.isEmpty(error.errorMessage)) {

				try {
					if (error.errorMessage
							.contains("HTTP Error Code:")) {
						// parsing HTTP error code
						Pattern pattern = Pattern.compile("\\d+");
						Matcher matcher = pattern.matcher(error.errorMessage);

						// The first run of digits anywhere in the message is taken as the code. If
						// the message has no digits, group() throws; the catch below logs it and
						// the count is not changed.
						matcher.find();
						int errorCode = Integer.valueOf(matcher.group());
						Log.e(TAG, "ERROR CODE: " + errorCode);

						// check for erroneous http code
						if ((errorCode >= 400) && (errorCode < 600)) {
							failedRequestCount++;

							if (mBaseSettingsManagerPrefs != null) {
								mBaseSettingsManagerPrefs
										.setRequestFailedCount(
												"failed_request_count",
												failedRequestCount);
							}
						}
					}
				} catch (Exception | Error e) {
					Log.e(TAG, "Error while parsing http error code: "
							+ error.errorMessage);
				}

				// Logged for every error that has a non-empty message, whether or not it was
				// counted.
				Log.e(TAG, "Error in fetching adSettings, errorCode: "
						+ error.errorCode + ", errorMessage: "
						+ error.errorMessage);
			}

			if (requestAlreadyInProcess != null) {
				requestAlreadyInProcess.compareAndSet(true, false);
			}
		}
	};

	/**
	 * Builds a fresh model on each call and sets a field only when its key is present, so absent
	 * keys keep the model's defaults. The org.json opt getters return 0, false or an empty string
	 * when a present value has the wrong type.
	 */
	private synchronized BaseSettingsManagerModel parseAdSettingsJSON(
			String responseData) {

		// Parse into a separate object
		tempBaseSettingsManagerModel = new BaseSettingsManagerModel();

		try {
			JSONObject rootObject = new JSONObject(responseData);

			// TTL
			long ttlInSeconds = rootObject.optLong("ttlInSec");
			// Example: ttlInSec 3600 parsed at 1,000,000 ms gives 1,000,000 + 3,600,000 =
			// 4,600,000. A missing, zero or negative value keeps the model's default.
			if (ttlInSeconds > 0) {
				tempBaseSettingsManagerModel.ttlInMillis = System
						.currentTimeMillis()
						+ (ttlInSeconds * 1000); // sec to milli sec
			}

			// LOG_LEVEL
			if (rootObject.has("logLevel")) {
				tempBaseSettingsManagerModel.logLevel = rootObject
						.optString("logLevel");
			}

			/*
			 * adsSDK
			 */
			if (rootObject.has("adSdk")) {

				// The raw adSdk object is kept, and its fields are copied out only when it is a
				// non-empty JSON object.
				tempBaseSettingsManagerModel.adSdk = rootObject
						.optJSONObject("adSdk");

				// Parse adSDK model
				if (tempBaseSettingsManagerModel.adSdk != null
						&& tempBaseSettingsManagerModel.adSdk.length() > 0) {

					// CONNECTION_TIMEOUT
					if (tempBaseSettingsManagerModel.adSdk
							.has("connectionTimeoutInMs")) {
						tempBaseSettingsManagerModel.connectionTimeoutInMs = tempBaseSettingsManagerModel.adSdk
								.optInt("connectionTimeoutInMs");
					}

					// READ_TIMEOUT
					if (tempBaseSettingsManagerModel.adSdk
							.has("readTimeoutInMs")) {
						tempBaseSettingsManagerModel.readTimeoutInMs = tempBaseSettingsManagerModel.adSdk
								.optInt("readTimeoutInMs");
					}

					// GZIP_FOR_UPLOAD
					if (tempBaseSettingsManagerModel.adSdk
							.has("gzipForUpload")) {
						tempBaseSettingsManagerModel.gzipForUpload = tempBaseSettingsManagerModel.adSdk
								.optBoolean("gzipForUpload");
					}

					// EXTRA_HEADERS
					if (tempBaseSettingsManagerModel.adSdk
							.has("extraHeaders")) {
						JSONArray extraHeaders = tempBaseSettingsManagerModel.adSdk
								.optJSONArray("extraHeaders");
						// Each entry must be a non-empty object with a non-empty "key"; entries
						// that fail this are skipped, and a missing "value" becomes an empty
						// string.
						if (extraHeaders != null && extraHeaders.length() > 0) {
							JSONObject jsonObject;
							String key, value;
							for (int i = 0; i < extraHeaders.length(); i++) {
								jsonObject = extraHeaders.optJSONObject(i);
								if (jsonObject != null
										&& jsonObject.length() > 0) {
									key = jsonObject
											.optString("key");
									value = jsonObject
											.optString("value");

									if (!TextUtils.isEmpty(key)) {
										tempBaseSettingsManagerModel.extraHeaderMap
												.put(key, value);
									}
								}
							}
						}
					}

					// DETECT_LOCATION
					if (tempBaseSettingsManagerModel.adSdk
							.has("detectLocation")) {
						tempBaseSettingsManagerModel.detectLocation = tempBaseSettingsManagerModel.adSdk
								.optBoolean("detectLocation");
					}

					// RequestStatus
					if (tempBaseSettingsManagerModel.adSdk
							.has("requestStatus")) {
						// The -1 fallback applies when the key is present but its value cannot be
						// read as an int.
						tempBaseSettingsManagerModel.requestStatus = tempBaseSettingsManagerModel.adSdk
								.optInt("requestStatus", -1);
					}

					// adServerUrl param
					if (tempBaseSettingsManagerModel.adSdk
							.has("adServerUrl")) {
						tempBaseSettingsManagerModel.adServerUrl = tempBaseSettingsManagerModel.adSdk
								.optString("adServerUrl");
					}

					// videoAdCacheItemCount
					if (tempBaseSettingsManagerModel.adSdk
							.has("videoAdCacheItemCount")) {
						tempBaseSettingsManagerModel.videoAdCacheItemCount = tempBaseSettingsManagerModel.adSdk
								.optInt("videoAdCacheItemCount");
					}

					// cachingTimeoutInMs
					if (tempBaseSettingsManagerModel.adSdk
							.has("cachingTimeoutInMs")) {
						tempBaseSettingsManagerModel.cachingTimeoutInMs = tempBaseSettingsManagerModel.adSdk
								.optInt("cachingTimeoutInMs");
					}

					// isPreCachingEnabled
					if (tempBaseSettingsManagerModel.adSdk
							.has("isPreCachingEnabled")) {
						tempBaseSettingsManagerModel.isPreCachingEnabled = tempBaseSettingsManagerModel.adSdk
								.optBoolean("isPreCachingEnabled");
					}
					
					// displayClose
					if (tempBaseSettingsManagerModel.adSdk
							.has("displayClose")) {
						tempBaseSettingsManagerModel.displayClose = tempBaseSettingsManagerModel.adSdk
								.optBoolean("displayClose");
					}
					
					// enable skippable ads
					if (tempBaseSettingsManagerModel.adSdk
							.has("enableSkippableAds")) {
						tempBaseSettingsManagerModel.enableSkippableAds = tempBaseSettingsManagerModel.adSdk
								.optBoolean("enableSkippableAds");
					}
					
					// auto refresh time
					if (tempBaseSettingsManagerModel.adSdk
							.has("autoRefreshTimeInSec")) {
						tempBaseSettingsManagerModel.autoRefreshTimeInSec = tempBaseSettingsManagerModel.adSdk
								.optInt("autoRefreshTimeInSec");
					}
					
					// closeButtonDelayInSec
					if (tempBaseSettingsManagerModel.adSdk
							.has("closeButtonDelayInSec")) {
						tempBaseSettingsManagerModel.closeButtonDelayInSec = tempBaseSettingsManagerModel.adSdk
								.optInt("closeButtonDelayInSec");
					}
					
					// nextAdRequestTimeInSec
					if (tempBaseSettingsManagerModel.adSdk
							.has("nextAdRequestTimeInSec")) {
						tempBaseSettingsManagerModel.nextAdRequestTimeInSec = tempBaseSettingsManagerModel.adSdk
								.optInt("nextAdRequestTimeInSec");
					}
					
					// blockAdRequestTimeInSecForNwError
					if (tempBaseSettingsManagerModel.adSdk
							.has("blockAdRequestTimeInSecForNwError")) {
						tempBaseSettingsManagerModel.blockAdRequestTimeInSecForNwError = tempBaseSettingsManagerModel.adSdk
								.optInt("blockAdRequestTimeInSecForNwError");
					}

					// adUnits
					if (tempBaseSettingsManagerModel.adSdk
							.has("adunits")) {
						tempBaseSettingsManagerModel.adunits = tempBaseSettingsManagerModel.adSdk
								.optJSONArray("adunits");

						// Parse adUnit model
						if (tempBaseSettingsManagerModel.adunits != null
								&& tempBaseSettingsManagerModel.adunits.length() > 0) {
							JSONObject jsonObject;
							AdUnitsModel adUnitsModel;

							// Each non-empty object in the array becomes an AdUnitsModel, added in
							// array order; the raw array is also kept on the model. A missing "id"
							// becomes an empty string.
							for (int i = 0; i < tempBaseSettingsManagerModel.adunits
									.length(); i++) {
								jsonObject = tempBaseSettingsManagerModel.adunits
										.optJSONObject(i);

								if (jsonObject != null
										&& jsonObject.length() > 0) {

									adUnitsModel = new AdUnitsModel();
									adUnitsModel.id = jsonObject.optString("id");

									// RequestStatus
									if (jsonObject.has("requestStatus")) {
										adUnitsModel.requestStatus = jsonObject.optInt("requestStatus", -1);
									}

									// CONNECTION_TIMEOUT
									if (jsonObject.has("connectionTimeoutInMs")) {
										adUnitsModel.connectionTimeoutInMs = jsonObject.optInt("connectionTimeoutInMs");
									}
									
									// cachingTimeoutInMs
									if (jsonObject.has("cachingTimeoutInMs")) {
										adUnitsModel.cachingTimeoutInMs = jsonObject.optInt("cachingTimeoutInMs");
									}
									
									// isPreCachingEnabled
									if (jsonObject.has("isPreCachingEnabled")) {
										adUnitsModel.isPreCachingEnabled = jsonObject.optBoolean("isPreCachingEnabled");
									}
									
									// displayClose
									if (jsonObject.has("displayClose")) {
										adUnitsModel.displayClose = jsonObject.optBoolean("displayClose");
									}
									
									// enable skippable ads
									if (jsonObject.has("enableSkippableAds")) {
										adUnitsModel.enableSkippableAds = jsonObject.optBoolean("enableSkippableAds");
									}
									
									// autoRefreshTimeInSec
									if (jsonObject.has("autoRefreshTimeInSec")) {
										adUnitsModel.autoRefreshTimeInSec = jsonObject.optInt("autoRefreshTimeInSec");
									}
									
									// READ_TIMEOUT
									if (jsonObject.has("readTimeoutInMs")) {
										adUnitsModel.readTimeoutInMs = jsonObject.optInt("readTimeoutInMs");
									}
									
									// adServerUrl param
									if (jsonObject.has("adServerUrl")) {
										adUnitsModel.adServerUrl = jsonObject.optString("adServerUrl");
									}
									
									// closeButtonDelayInSec
									if (jsonObject.has("closeButtonDelayInSec")) {
										adUnitsModel.closeButtonDelayInSec = jsonObject.optInt("closeButtonDelayInSec");
									}
									
									// videoAdCacheItemCount
									if (jsonObject.has("videoAdCacheItemCount")) {
										adUnitsModel.videoAdCacheItemCount = jsonObject.optInt("videoAdCacheItemCount");
									}
									
									// GZIP_FOR_UPLOAD
									if (jsonObject.has("gzipForUpload")) {
										adUnitsModel.gZipForUpload = jsonObject.optBoolean("gzipForUpload");
									}

									// EXTRA_HEADERS
									if (jsonObject.has("extraHeaders")) {
										// Same per-entry rules as the top-level extra headers:
										// only non-empty objects with a non-empty "key" are added.
										JSONArray extraHeaders = jsonObject.optJSONArray("extraHeaders");
										if (extraHeaders != null && extraHeaders.length() > 0) {
											JSONObject extraHeaderJsonObject;
											String key, value;
											for (int j = 0; j < extraHeaders
													.length(); j++) {
												extraHeaderJsonObject = extraHeaders
														.optJSONObject(j);
												if (extraHeaderJsonObject != null
														&& extraHeaderJsonObject
																.length() > 0) {
													key = extraHeaderJsonObject
															.optString("key");
													value = extraHeaderJsonObject
															.optString("value");

													if (!TextUtils
															.isEmpty(key)) {
														adUnitsModel.extraHeaders
																.put(key,
																		value);
													}
												}
											}
										}
									}
									
									// nextAdRequestTimeInSec
									if (jsonObject.has("nextAdRequestTimeInSec")) {
										adUnitsModel.nextAdRequestTimeInSec = jsonObject.optInt("nextAdRequestTimeInSec");
									}
									
									// blockAdRequestTimeInSecForNwError
									if (jsonObject.has("blockAdRequestTimeInSecForNwError")) {
										adUnitsModel.blockAdRequestTimeInSecForNwError = jsonObject.optInt("blockAdRequestTimeInSecForNwError");
									}

									// Added only after all its fields are set, so the list never
									// holds a unit that is partly parsed.
									tempBaseSettingsManagerModel.adUnitsModelList
											.add(adUnitsModel);
								}
							}
						}
					}
				}
			}

			// SETTINGS_URL
			if (rootObject.has("settingsUrl")) {
				// makeAdSettingsRequest uses this URL while the failure count divided by 10 is
				// even and the URL passes URLUtil.isNetworkUrl.
				tempBaseSettingsManagerModel.settingsUrl = rootObject
						.optString("settingsUrl");
			}

			/*
			 * Debug Events
			 */
			tempBaseSettingsManagerModel.debugEvents = rootObject
					.optJSONObject("debugEvents");

			// Parse debugEvents model
			if (tempBaseSettingsManagerModel.debugEvents != null
					&& tempBaseSettingsManagerModel.debugEvents.length() > 0) {

				// optJSONObject leaves debugEvents null when the key is absent or not an object,
				// and in that case none of these fields is set.
				if (tempBaseSettingsManagerModel.debugEvents
						.has("status")) {
					tempBaseSettingsManagerModel.debugEventsStatus = tempBaseSettingsManagerModel.debugEvents
							.optBoolean("status");
				}

				if (tempBaseSettingsManagerModel.debugEvents
						.has("url")) {
					tempBaseSettingsManagerModel.debugEventsUrl = tempBaseSettingsManagerModel.debugEvents
							.optString("url");
				}

				if (tempBaseSettingsManagerModel.debugEvents
						.has("batchSize")) {
					tempBaseSettingsManagerModel.debugEventsBatchSize = tempBaseSettingsManagerModel.debugEvents
							.optInt("batchSize");
				}
				
				if (tempBaseSettingsManagerModel.debugEvents
						.has("maxDebugRecords")) {
					tempBaseSettingsManagerModel.maxDebugRecords = tempBaseSettingsManagerModel.debugEvents
							.optInt("maxDebugRecords");
				}

				if (tempBaseSettingsManagerModel.debugEvents
						.has("gzipForUpload")) {
					tempBaseSettingsManagerModel.debugEventsGzipForUpload = tempBaseSettingsManagerModel.debugEvents
							.optBoolean("gzipForUpload");
				}
			}

			/*
			 * Crash Events
			 */
			tempBaseSettingsManagerModel.crashEvents = rootObject
					.optJSONObject("crashEvents");

			// Parse crashEvents model
			if (tempBaseSettingsManagerModel.crashEvents != null
					&& tempBaseSettingsManagerModel.crashEvents.length() > 0) {

				// Mirrors the debug-events block with the same keys, except maxCrashRecords, and
				// stores results into the crash-event fields.
				if (tempBaseSettingsManagerModel.crashEvents
						.has("status")) {
					tempBaseSettingsManagerModel.crashEventsStatus = tempBaseSettingsManagerModel.crashEvents
							.optBoolean("status");
				}

				if (tempBaseSettingsManagerModel.crashEvents
						.has("url")) {
					tempBaseSettingsManagerModel.crashEventsUrl = tempBaseSettingsManagerModel.crashEvents
							.optString("url");
				}

				if (tempBaseSettingsManagerModel.crashEvents
						.has("batchSize")) {
					tempBaseSettingsManagerModel.crashEventsBatchSize = tempBaseSettingsManagerModel.crashEvents
							.optInt("batchSize");
				}
				
				if (tempBaseSettingsManagerModel.crashEvents
						.has("maxCrashRecords")) {
					tempBaseSettingsManagerModel.maxCrashRecords = tempBaseSettingsManagerModel.crashEvents
							.optInt("maxCrashRecords");
				}

				if (tempBaseSettingsManagerModel.crashEvents
						.has("gzipForUpload")) {
					tempBaseSettingsManagerModel.crashEventsGzipForUpload = tempBaseSettingsManagerModel.crashEvents
							.optBoolean("gzipForUpload");
				}
			}

		} catch (JSONException e) {
			// A null result tells callers to keep their previous model; the constructor then falls
			// back to an empty one.
			tempBaseSettingsManagerModel = null;
			e.printStackTrace();
			Log.printStackTrace(e);
		} catch (Exception | Error e) {
			// Other failures keep whatever fields were parsed before the failure, and that partial
			// model is returned.
			Log.printStackTrace(e);
		}

		return tempBaseSettingsManagerModel;
	}
}
