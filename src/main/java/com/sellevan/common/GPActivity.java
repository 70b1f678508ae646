/*
 * Base game activity that sets up Google Play and Firebase services around the engine's Activity.
 * A static block registers four platform extensions when the class loads, and onCreate creates the
 * Flurry and Firebase Analytics objects before the base onCreate runs. Once startWithGDPRAccepted
 * runs, it enables analytics, starts Flurry and launches a background advertising-id lookup whose
 * result getAdId exposes. The class also forwards events, the user id and consent to Firebase
 * Analytics, and runs the in-app review flow, reporting failures back to native code.
 */
package com.sellevan.common;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.DRATATIA.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.jalsatix.Activity;
import com.jalsatix.FirebasePNPlatformExtension;
import com.jalsatix.GPSPlatformExtension;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class GPActivity extends GPBaseActivity {
	static{
		Activity.registerPlatformExtension(new FirebasePNPlatformExtension());		//Firebase Push Notifications
		Activity.registerPlatformExtension(new GPSPlatformExtension());	//Google Play Services
		Activity.registerPlatformExtension(new IAPPlatformExtension());
		Activity.registerPlatformExtension(new FacebookPlatformExtension());
	}
	
	
//-------------------------------------------------------------
//Flurry	
	public FlurryApi m_flurry_api;	
	/**
	 * Subclasses supply the Flurry key used by both onCreate and create_FlurryApi.
	 */
	public abstract String get_Flurry_appKey();
	/**
	 * Creates the Flurry object only when none exists; onCreate already sets one, so after
	 * onCreate this returns that instance.
	 */
	public FlurryApi create_FlurryApi() {
		if(m_flurry_api == null) {
			m_flurry_api = new FlurryApi(get_Flurry_appKey());
		}
		return m_flurry_api;
	}

	private FirebaseAnalytics m_FirebaseAnalytics;
	/**
	 * Holds "pending" until the lookup task finishes, then the advertising id, or null if tracking
	 * is limited or the lookup failed.
	 */
	private String adv_id = "pending";

	public String getAdId() {
		return adv_id;
	}
	
//-------------------------------------------------------------
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The library load, Flurry setup and analytics setup come before super.onCreate, so they
		// are in place for anything the base onCreate reaches.
		ensureLoadLibrary();		
		m_flurry_api = new FlurryApi(get_Flurry_appKey()); 		//Init Flurry API 	
		m_FirebaseAnalytics = FirebaseAnalytics.getInstance(this); //Init Firebase Analytics
		super.onCreate(savedInstanceState);
	}

//-------------------------------------------------------------
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() { 
		super.onStop(); 
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public void registerFirebaseUser(String userId) {
		try {
			m_FirebaseAnalytics.setUserId(userId);
		} catch(Exception e) {
			Log.e("fb", e.toString());
		}
	}

	/**
	 * Only String, Integer, Long, Boolean and Double values are copied; nested objects, arrays and
	 * JSON null are dropped. Example: {"level":3,"mode":"hard","items":[1]} logs level as an int
	 * and mode as a string, without items. Bad JSON is logged and no event is sent.
	 */
	public void sendFirebaseEvent(String eventName, String parameterJSON) {
		try {
			JSONObject jobj = new JSONObject(parameterJSON);
			Bundle bundle = new Bundle();
			for (Iterator<String> iter = jobj.keys(); iter.hasNext();) {
				String key = iter.next();
				Object value = jobj.get(key);
				if (value instanceof String) {
					bundle.putString(key, (String) value);
				} else
				if (value instanceof Integer) {
					bundle.putInt(key, (Integer) value);
				} else
				if (value instanceof Long) {
					bundle.putLong(key, (Long) value);
				} else
				if (value instanceof Boolean) {
					bundle.putBoolean(key, (Boolean) value);
				} else
				if (value instanceof Double) {
					bundle.putDouble(key, (Double) value);
				}
			}
			m_FirebaseAnalytics.logEvent(eventName, bundle);
		} catch(Exception e) {
			Log.e("fb", e.toString());
		}
	}
	
	public void setFirebaseConsent(Map<ConsentType, ConsentStatus> consents) {
		// Returns without effect if called before onCreate has created the analytics instance.
		if (m_FirebaseAnalytics == null)
			return;
		Log.i("Firebase", "consent updated");
		m_FirebaseAnalytics.setConsent(consents);
	}
	
	/**
	 * bAnalytics sets only analytics storage, while bAds sets ad storage, ad user data and ad
	 * personalization together.
	 */
	public void updateFirebaseConsentByGoogle(boolean bAds, boolean bAnalytics) {
		ConsentStatus analyticsStatus = bAnalytics?ConsentStatus.GRANTED:ConsentStatus.DENIED;
		ConsentStatus adsStatus = bAds?ConsentStatus.GRANTED:ConsentStatus.DENIED;

		EnumMap<ConsentType , ConsentStatus> initialConsent = new EnumMap<>(ConsentType.class);
		initialConsent.put(ConsentType.ANALYTICS_STORAGE, analyticsStatus);
		initialConsent.put(ConsentType.AD_STORAGE, adsStatus);
		initialConsent.put(ConsentType.AD_USER_DATA, adsStatus);
		initialConsent.put(ConsentType.AD_PERSONALIZATION, adsStatus);

		setFirebaseConsent(initialConsent);
	}

	/**
	 * Returns true once the review request is queued, not when a review is shown. Only failures
	 * reach native code: a failed request or a failed launch calls onShowAppReviewFailed with
	 * delegate on the game thread, and success reports nothing.
	 */
	public boolean showAppReview(long delegate) {
		Log.i("review", "showAppRewiew");
		try {
			final ReviewManager manager = ReviewManagerFactory.create(this);
			Task<ReviewInfo> request = manager.requestReviewFlow();
			request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
				public void onComplete(Task<ReviewInfo> request) {
					if (request.isSuccessful()) {
						Log.i("review", "requestReviewFlow success");
						final ReviewInfo reviewInfo = request.getResult();
						// The review flow is launched on the UI thread, with this activity as
						// host.
						runOnUiThread(new Runnable() {
							public void run() {
								Task<Void> flow = manager.launchReviewFlow(GPActivity.this, reviewInfo);
								Log.i("review", "reviewInfo: " + reviewInfo.toString());
								flow.addOnCompleteListener(new OnCompleteListener<Void>() {
									public void onComplete(Task<Void> task) {
										if (task.isSuccessful()) {
											Log.i("review", "launchReviewFlow complete success");
										} else {
											Log.i("review", "launchReviewFlow complete failed");
											runOnGameThread(new Runnable() {
												public void run() {
													onShowAppReviewFailed(delegate);
												}
											});
										}
									}
								});
							}
						});
					} else {
						Log.i("review", "requestReviewFlow failed: " + request.getException().toString());
						runOnGameThread(new Runnable() {
							public void run() {
								onShowAppReviewFailed(delegate);
							}
						});
					}
				}
			});
			return true;
		} catch(Exception e) {
			Log.e("review", "showAppRewiew failed: " + e.toString());
			return false;
		}
	}
	
	/**
	 * accepted is passed only to the base class; the analytics, Flurry and ad-id steps below run
	 * for either value.
	 */
	@Override
	public void startWithGDPRAccepted(boolean accepted) {
		Log.i("activity", "GP startWithGDPRAccepted");
		super.startWithGDPRAccepted(accepted);

		m_FirebaseAnalytics.setAnalyticsCollectionEnabled(true); // if it was disabled by default
		create_FlurryApi().onActivityCreate(this);
		// Looks up the ad id off the main thread; getAdId returns "pending" until the lookup
		// completes.
		new GetGAIDTask().execute();
	}

	/**
	 * Implemented natively; delegate is passed back unchanged so native code can match the failure
	 * to its request.
	 */
	private static native void onShowAppReviewFailed(long delegate);

	/**
	 * An inner class, so onPostExecute can write this activity's adv_id.
	 */
	public class GetGAIDTask extends AsyncTask<String, Integer, String> {
		private GetGAIDTask() {}

		@Override
		public String doInBackground(String... arg0) {
			String id = null;
			try {
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
				// With limited ad tracking the id is not read and null is returned.
				if (adInfo.isLimitAdTrackingEnabled())
					return id;
				id = adInfo.getId();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e) {
				e.printStackTrace();
			} catch (GooglePlayServicesRepairableException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every failure path leaves id null, and onPostExecute stores that null.
			Log.d("Ad", (id==null) ? "AdId: null" : "AdId: "+id);
			return id;

		}

		@Override
		public void onPostExecute(String result) {
			// Runs on the main thread after doInBackground and replaces "pending" with the id or
			// null.
			adv_id = result;
			Log.d("Ad", "result "+((adv_id==null) ? "AdId: null" : "AdId: "+adv_id));
		}
	}

}
