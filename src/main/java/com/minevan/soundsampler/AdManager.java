/*
 * Runs the app's banner ad, the consent flow of Google's User Messaging Platform, and a rewarded
 * full-screen ad whose reward sets a static flag that resumeBanner and updateMenuItems read. The
 * constructor counts app starts in default shared preferences. Once the count reaches
 * startThreshold, it shows the banner and starts the consent checks, whose callbacks end in
 * loadAds, which sets up MobileAds and requests the banner. Consent results are read back from the
 * IAB TCF strings in default shared preferences through isBitSet and its two helpers. Most steps
 * catch and ignore their own exceptions, so a failure usually leaves the banner and fields as they
 * were.
 */
package com.minevan.soundsampler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class AdManager 
{
	public Context context;

	AdView bannerAd;
	AdRequest adRequest;

	ConsentForm consentForm;

	/**
	 * Set by the consent request methods, or lazily by checkConsentStatus. While it is null,
	 * isConsentObtained returns false, and the status checks that use it throw into their own
	 * catch blocks.
	 */
	ConsentInformation consentInformation=null;
	/**
	 * Number of recorded starts needed before ads appear; the trace in the constructor shows that
	 * with 2 the banner first shows on the third start.
	 */
	int startThreshold=2;
	/**
	 * Static, so it keeps its value across instances in the same process; the constructor
	 * refreshes it from preferences only when adsEnabled is true.
	 */
	static int startCount;
	int adCount=0;
	int retryLimit=10;
	/**
	 * Set only in the constructor, when the start threshold is reached and a non-empty ad unit id
	 * was passed; it gates the remove-ads menu item.
	 */
	boolean hasCustomAdUnit=false;

	/**
	 * When true, loadAds registers testDeviceId with MobileAds and showRewardedAd replaces
	 * adUnitId with testAdUnitId.
	 */
	boolean isTestDevice=false;
	String testDeviceId="YOUR_TEST_DEVICE_ID";
	String testAdUnitId="ca-app-pub-3940256099942544/5354046379";

	String adUnitId="";
	boolean adsEnabled=true;
	/**
	 * Static and never written to preferences, so a reward hides ads only until the process ends.
	 */
	static boolean adsHidden=false;
	/**
	 * Holds the rewarded ad from its load until it is dismissed or fails to show; each of those
	 * callbacks sets it back to null.
	 */
	private RewardedInterstitialAd interstitialAd;
	private String logTag="MainActivity";
	/**
	 * The same object as context, cast in the constructor; consent requests, the consent form and
	 * the rewarded ad all need an Activity.
	 */
	Activity activity = null;

	//-------------------------------------------------
	
	// Checks the 1-based position in a consent bit string; errors count as set
	private boolean isBitSet(String bitString,int index)
	{
		// Only the exact character "1" counts as set; "0" or any other character at that position
		// gives false.
		boolean returnValue=true;
		
		try
		{	
			// A string shorter than the index gives false, so a missing TCF string stored as ""
			// reads as all bits unset. Example with "1011": index 5 gives false, index 2 reads "0"
			// and gives false, index 3 reads "1" and gives true.
			if(bitString.length()<index)
				return false;
			
			if(!bitString.substring(index-1, index).equals("1"))
				return false;
		}
		catch(Exception ex)
		{
			// An index of 0 or less makes substring throw, and that case also comes back here as
			// true.
			return returnValue;
		}
		
		return true;
	}
	
	//-------------------------------------------------
	
	private boolean allPurposesConsented(List<Integer> purposeIds,String purposeConsents,boolean customVendorConsent)
	{
		// Returns true only when every listed purpose bit is set in purposeConsents and the vendor
		// consent flag is true; with an empty list the result rests on the flag alone.
		boolean returnValue=true;
		
		try
		{	
			for (Integer purposeId : purposeIds) 
			{				
				if(!isBitSet(purposeConsents,purposeId))
					return false;
			}
			
			if(!customVendorConsent)
				return false;
		}
		catch(Exception ex)
		{
			return returnValue;
		}
		
		return true;
	}
	
	//-------------------------------------------------
	
	// Allowed by purpose consent or by legitimate interest
	private boolean vendorsAllowed(List<Integer> vendorIds,String purposeConsents,String purposeLegitimateInterests,boolean customVendorConsent,boolean customVendorLegitimateInterest)
	{
		// Each id in vendorIds is looked up as a position in the two purpose strings. The vendor's
		// own consent and legitimate-interest flags arrive as the two booleans.
		boolean purposeConsentOk;
		boolean legitimateInterestOk;
		
		boolean returnValue=true;
		
		try
		{
			purposeConsentOk=true;
			
			// Stops at the first unset position; purposeConsentOk stays true only if every listed
			// position holds "1".
			for (Integer vendorId : vendorIds) 
			{				
				if(!isBitSet(purposeConsents,vendorId))
				{
					purposeConsentOk=false;
					break;
				}
			}
			
			legitimateInterestOk=true;
			
			for (Integer vendorId : vendorIds) 
			{				
				if(!isBitSet(purposeLegitimateInterests,vendorId))
				{
					legitimateInterestOk=false;
					break;
				}
			}		
			
			// The legitimate-interest route is tried first, and either route alone is enough.
			// Example: purpose consents all "1", legitimate interests all "0" and
			// customVendorConsent true fail this check but pass the next one.
			if(legitimateInterestOk && customVendorLegitimateInterest)
				return true;
			
			if(purposeConsentOk && customVendorConsent)
				return true;
			
			return false;
		}
		catch(Exception ex)
		{
			return returnValue;
		}
	}
	
	//-------------------------------------------------
	
	void showPreferencesHint()
	{
		try
		{
			// Same condition as isOptedOutOfAllAds: status 3, and the stored TCF strings allow
			// neither personalized nor non-personalized ads.
			if(isConsentObtained() && consentInformation.getConsentStatus()==3 && !canShowPersonalizedAds() && !canShowNonPersonalizedAds())
			{
				// randomInRange(1,2) returns 1 or 2 with equal odds, so the hint shows on about
				// half of the calls that meet the condition.
				if(randomInRange(1,2)==2)
				{
					Toast.makeText(context,
			                "Allow ads in [MENU - Ads preferences] to use all features.", Toast.LENGTH_LONG).show();
				}
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	//-------------------------------------------------
	
	void checkConsentStatus()
	{
		try
		{
			// Fetched on first use, so the status check below has an object even when no consent
			// request has run yet.
			if(consentInformation==null)
				consentInformation=UserMessagingPlatform.getConsentInformation(context);
			
			// Loads ads for every status except 0 and 2; for those two it leaves the loading to
			// the consent flow, whose callbacks can call loadAds themselves.
			if(consentInformation.getConsentStatus()!=2 && consentInformation.getConsentStatus()!=0)
				loadAds(); // Load banner and other ads
		}
		catch(Exception ex)
		{
			// Any exception here still loads ads rather than leaving the banner empty.
			loadAds();
		}
	}
	
	//-------------------------------------------------
	
	boolean isOptedOutOfAllAds()
	{		
		try
		{
			// An unset consentInformation makes isConsentObtained return false, so this method
			// returns false.
			if(isConsentObtained() && consentInformation.getConsentStatus()==3 && !canShowPersonalizedAds() && !canShowNonPersonalizedAds())
				return true;
		}
		catch(Exception ex)
		{
			
		}
		
		return false;
	}
	
	//-------------------------------------------------	
	
	void showAdsPreferencesDialog()
	{
		try
		{
			// Stays empty if the preference checks below throw, so the dialog still opens with
			// only the question.
			String infoString="";
			
			try
			{
				infoString="Current ads preferences:\n"+
                            "Show Personalized Ads: "+String.valueOf(canShowPersonalizedAds()).toUpperCase()+
                            "\nShow Non Personalized Ads: "+String.valueOf(canShowNonPersonalizedAds()).toUpperCase();
			}
			catch(Exception ex)
			{
				
			}
			
			try
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
			    // Not cancelable, so the user must answer YES or NO; YES calls
			    // requestConsentUpdate, which reloads and shows the consent form.
			    builder.setMessage(infoString+"\n\nDo you want to edit your ads preferences?")
			           .setCancelable(false)
			           .setPositiveButton("YES", new DialogInterface.OnClickListener() {
			               public void onClick(final DialogInterface dialog, final int id) 
			               {
									requestConsentUpdate();
			               	   }})
			               .setNegativeButton("NO", new DialogInterface.OnClickListener() {
			               public void onClick(final DialogInterface dialog, final int id) {
			                    dialog.cancel();
			               	}
			           });
			    final AlertDialog alert = builder.create();
			    alert.show();
			}
			catch(Exception ex)
			{
				
			}
		}
		catch(Exception ex)
		{
			
		}
	}
	
	//-------------------------------------------------
	
	void pauseBanner()
	{
		try
		{
			// A missing banner view throws here and the exception is ignored, so callers need no
			// null check.
			bannerAd.pause();
		}
		catch(Exception ex)
		{
			
		}
	}
	
	//-------------------------------------------------
	
	void destroyBanner()
	{
		try
		{
			// MainActivity calls this on exit and in onDestroy
			bannerAd.destroy();
		}
		catch(Exception ex)
		{
			
		}
	}
	
	//-------------------------------------------------
	
	void resumeBanner()
	{
		try
		{
			// While ads are hidden, the banner is removed from layout and given the same call
			// pauseBanner uses, instead of being resumed.
			if(!adsHidden)
				bannerAd.resume();
			else 
			{
				bannerAd.setVisibility(View.GONE);
				bannerAd.pause();
			}
		}
		catch(Exception ex)
		{
			
		}
	}

	//-------------------------------------------------
	
	void loadAds()
	{
		// Three steps, each in its own try, so a failure in one does not stop the next: register
		// test devices, start MobileAds, then request a banner.
		try
		{
			try
			{
				// Set before the banner request below, so that request is built under the test
				// configuration.
				if(isTestDevice)
				{
					Toast.makeText(context,"Test device", Toast.LENGTH_SHORT).show();
					
					List<String> testDeviceIds = Arrays.asList(testDeviceId);
					MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration()
									.toBuilder()
									.setTestDeviceIds(testDeviceIds)
									.build());
				}
			}
			catch(Exception ex2)
			{

			}

			try
			{
				// The completion listener is empty, and the banner request below does not wait for
				// initialization to finish.
				MobileAds.initialize(context, new OnInitializationCompleteListener() {
					@Override
					public void onInitializationComplete(InitializationStatus initializationStatus) { }
				});
			}
			catch(Exception ax)
			{

			}
			
			try
			{
				// A new request is built on each call and kept in adRequest.
				adRequest = new AdRequest.Builder().build();
				bannerAd.loadAd(adRequest);
			}
			catch(Exception ex2)
			{

			}
		}
		catch(Exception ex5)
		{

		}
	}
	
	//-------------------------------------------------
	
	void loadBannerAd()
	{
		try
		{
			// Same as the last step of loadAds, without test-device setup or MobileAds
			// initialization. The constructor uses it when ads are disabled and startCount is at
			// or above the threshold.
			adRequest = new AdRequest.Builder().build();
			bannerAd.loadAd(adRequest);
		}
		catch(Exception ex)
		{

		}
	}
	
	//-------------------------------------------------
	

	void showRemoveAdsDialog()
	{
		try
		{
			// Cancelable, unlike the preferences dialog. YES calls showRewardedAd, whose reward
			// listener sets adsHidden.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
		    builder.setMessage("REMOVE ADS?\n\n"+
		    		"You will see an ad and after this all ads will be removed for this app session. Do you want to remove ads?")
		           .setCancelable(true)
		           .setPositiveButton("YES", new DialogInterface.OnClickListener() {
		               public void onClick(final DialogInterface dialog, final int id) 
		               {
		            	   try
		            	   {
		            		   showRewardedAd();
		            	   }
		            	   catch(Exception ex)
		            	   {
		            		   
		            	   }
		               	   }})
		               .setNegativeButton("NO", new DialogInterface.OnClickListener() {
		               public void onClick(final DialogInterface dialog, final int id) {
		                    dialog.cancel();
		               	}
		           });
		    final AlertDialog alert = builder.create();
		    alert.show();
		}
		catch(Exception ex)
		{
			
		}
	}
	
	//-------------------------------------------------
	
	void requestConsentUpdate()
	{
		try
		{
			// Hides the banner while consent is requested again. Only the dismissal listener of
			// the form makes it visible again, so when the update fails or no form is available,
			// the banner stays hidden.
			bannerAd.pause();
			bannerAd.setVisibility(View.GONE);
		}
		catch(Exception ex)
		{
			
		}
			
		try
		{
			ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				    .setTagForUnderAgeOfConsent(false)
				    .build();
			
			// Replaces the stored consent information, so later status checks in this class read
			// this object.
			consentInformation = UserMessagingPlatform.getConsentInformation(context);
			consentInformation.requestConsentInfoUpdate(
			    		activity,
			   		params,
			   		new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
			   			    @Override
			   			    public void onConsentInfoUpdateSuccess() {
						       // The form is loaded and shown only when one is available; otherwise
						       // nothing more happens here.
						       if (consentInformation.isConsentFormAvailable()) {
						           // Load and show the consent form.
						           UserMessagingPlatform.loadConsentForm(context,
			                                   new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
			                                       // Called when a consent form is loaded.
			                                       @Override
			                                       public void onConsentFormLoadSuccess(ConsentForm form) {
			                                              // Kept in consentForm and shown at once over the
			                                              // activity.
			                                              consentForm = form;				                                         
			                                         	  consentForm.show(activity,
				                                                   new ConsentForm.OnConsentFormDismissedListener() {
				                                                	   @Override
				                                                       public void onConsentFormDismissed(FormError formError) {
				                                                		   try
				                                                		   {
				                                                			   bannerAd.setVisibility(View.VISIBLE);
				                                                		   }
				                                                		   catch(Exception ex)
				                                                		   {
				                                                			   
				                                                		   }
				                                                		   
				                                                		   // Reports both flags after the user's choice; when
				                                                		   // both are false, the opt-out message is shown
				                                                		   // instead.
				                                                		   String infoString="Personalized Ads: "+String.valueOf(canShowPersonalizedAds()).toUpperCase()+
				                                                				   "\nNon Personalized Ads: "+String.valueOf(canShowNonPersonalizedAds()).toUpperCase();
				                                                		   
				                                                		   if(!canShowPersonalizedAds() && !canShowNonPersonalizedAds())
				                                                			   infoString="You opted out of all ads. Some app features might not work.";
				                                                		   
				                                                		   Toast.makeText(context, infoString, Toast.LENGTH_LONG).show();	
				                                                		   
				                                                		   // Ads load after every dismissal, whatever the user
				                                                		   // chose; loadAds itself does not check consent.
				                                                		   loadAds();
				                                                	   }
				                                                	   
				                                                	   });
			                                       }
			                                   },
			                                   new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
			                                       // Called when the consent form could not be loaded.
			                                       @Override
			                                       public void onConsentFormLoadFailure(FormError formError) {
			                                       }
			                                   }
			           );
						   }					       
			   		}
				},
		   			new ConsentInformation.OnConsentInfoUpdateFailureListener() {
		   			    @Override
		   			    public void onConsentInfoUpdateFailure(FormError requestError) {
		   			    }
		   			}
		   	  );
		}
		catch(Exception ex3)
		{
			
		}
	}
	
	//-------------------------------------------------
	
	void updateMenuItems(Menu menu)
	{
		try
		{
			// The remove-ads item needs the start threshold reached, a non-empty ad unit from the
			// constructor, and ads not yet hidden. Example: startCount 2, a unit set and adsHidden
			// false show it; after a reward, the next call hides it.
			if(startCount>=startThreshold && hasCustomAdUnit && !adsHidden)
				menu.findItem(R.id.menuMain_WatchVideoToRemoveAds).setVisible(true);
			else
				menu.findItem(R.id.menuMain_WatchVideoToRemoveAds).setVisible(false);
		}
		catch(Exception ex)
		{
			
		}
		
		try
		{
			// The settings item is only ever made visible here; when canRemoveAds is false, its
			// visibility stays as the menu defined it.
			if (canRemoveAds()) 
				menu.findItem(R.id.action_settings).setVisible(true);
		}
		catch(Exception ex)
		{
			
		}
	}
	
	//-------------------------------------------------	
	
	void checkConsentOnStart()
	{			
		try
		{
			// Same parameters as requestConsentUpdate: the request is not tagged as under the age
			// of consent.
			ConsentRequestParameters params = new ConsentRequestParameters.Builder()
				    .setTagForUnderAgeOfConsent(false)
				    .build();
			
			consentInformation = UserMessagingPlatform.getConsentInformation(context);
			consentInformation.requestConsentInfoUpdate(
			    		activity,
			   		params,
			   		new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
			   			    @Override
			   			    public void onConsentInfoUpdateSuccess() {
							       try
								   {
								       // With a form available, the form decides when ads load. Otherwise
								       // only status 0 loads here, and the other statuses are left
								       // to checkConsentStatus.
								       if (consentInformation.isConsentFormAvailable()) 
								       {
												showConsentDialog();
								       }	
								       else if(consentInformation.getConsentStatus()==0)
								       {
								    	   loadAds();
								       }
								   }
								   catch(Exception ex)
								   {
									   
								   }					       
			   			    }
						},
			   			new ConsentInformation.OnConsentInfoUpdateFailureListener() {
			   				@Override
			   			    public void onConsentInfoUpdateFailure(FormError requestError) {
							    try
							    {
								    // Only error code 3 falls back to loading ads; any other
								    // failure loads nothing from here.
								    if(requestError.getErrorCode()==3)
								    {
								    	loadAds();
								    } 
							    }
				   		    	catch(Exception ex)
				   		    	{
				   					 
				   		    	}
			   			}
			   	     }
			   	  );
		}
		catch(Exception ex2)
		{
				
		}
	}
	
	//-------------------------------------------------
	
	// Reads the stored IAB TCF strings; 755 is the vendor id of AdMob
	boolean canShowNonPersonalizedAds()
	{
		boolean returnValue=false;
		
		try
		{
			// A key that is absent yields "", so every bit reads as unset and the result is false.
			SharedPreferences prefData=PreferenceManager.getDefaultSharedPreferences(context);
			
			String purposeConsents=prefData.getString("IABTCF_PurposeConsents", "");
			String vendorConsents=prefData.getString("IABTCF_VendorConsents", "");
			String vendorLegitimateInterests=prefData.getString("IABTCF_VendorLegitimateInterests", "");
			String purposeLegitimateInterests=prefData.getString("IABTCF_PurposeLegitimateInterests", "");
			
			boolean customVendorConsent=isBitSet(vendorConsents,755);
			boolean customVendorLegitimateInterest=isBitSet(vendorLegitimateInterests,755);
			
			// Needs purpose 1 with vendor consent, and positions 2, 7, 9 and 10 allowed by either
			// route. allPurposesConsented already requires the vendor consent flag, so a vendor
			// with only legitimate interest set still yields false.
			if(allPurposesConsented(Arrays.asList(1),purposeConsents,customVendorConsent)
					&& vendorsAllowed(Arrays.asList(2,7,9,10),purposeConsents,purposeLegitimateInterests,customVendorConsent,customVendorLegitimateInterest))
				returnValue=true;
			
			return returnValue;
		}
		catch(Exception ex)
		{
			// An exception while reading reports true rather than false.
			return true;
		}
	}
	
	//-------------------------------------------------
	
	boolean canShowPersonalizedAds()
	{
		boolean returnValue=false;
		
		try
		{
			SharedPreferences prefData=PreferenceManager.getDefaultSharedPreferences(context);
			
			String purposeConsents=prefData.getString("IABTCF_PurposeConsents", "");
			String vendorConsents=prefData.getString("IABTCF_VendorConsents", "");
			String vendorLegitimateInterests=prefData.getString("IABTCF_VendorLegitimateInterests", "");
			String purposeLegitimateInterests=prefData.getString("IABTCF_PurposeLegitimateInterests", "");
			
			boolean customVendorConsent=isBitSet(vendorConsents,755);
			boolean customVendorLegitimateInterest=isBitSet(vendorLegitimateInterests,755);
			
			// Same reading as canShowNonPersonalizedAds, but purposes 3 and 4 must also be
			// consented, so when neither method throws, true here implies true there.
			if(allPurposesConsented(Arrays.asList(1,3,4),purposeConsents,customVendorConsent)
					&& vendorsAllowed(Arrays.asList(2,7,9,10),purposeConsents,purposeLegitimateInterests,customVendorConsent,customVendorLegitimateInterest))
				returnValue=true;
			
			return returnValue;
		}
		catch(Exception ex)
		{
			return true;
		}
	}
	
	//-------------------------------------------------
	
	public AdManager(Context ctx,boolean adsEnabled,String adUnitId)
	{
		this.context=ctx;
		this.adsEnabled=adsEnabled;
		this.adUnitId=adUnitId;
		
		// ctx must be an Activity. This cast is outside any try, so any other Context makes the
		// constructor throw.
		activity=(Activity) context;
		
		try
		{
			// The banner comes from the activity's layout, so its content view must already be
			// set. Without R.id.adView, bannerAd stays null and later banner calls fail inside
			// their own try blocks.
			bannerAd = (AdView) activity.findViewById(R.id.adView);
		}
		catch(Exception ex)
		{
			
		}
		
		try
		{
			// Every callback of this listener is empty, so banner events trigger no action here.
			bannerAd.setAdListener(new AdListener() {
			    @Override
			    public void onAdClicked() {
			    	try
					{
						
					}
					catch(Exception ex)
					{
						
					}
			    }
			   
			    @Override
			    public void onAdClosed() {
			    	try
					{
						
					}
					catch(Exception ex)
					{
						
					}
			    }
			    
			    @Override
			    public void onAdFailedToLoad(LoadAdError errorCode) {
			    	try
					{
			    		
					}
					catch(Exception ex)
					{
						
					}
			    }
			    
			    @Override
			    public void onAdImpression() {
			    	try
					{		
			    		
					}
					catch(Exception ex)
					{
						
					}
			    }
			    
			    @Override
			    public void onAdLoaded() {
			    	try
					{
						
					}
					catch(Exception ex)
					{
						
					}
			    }
			    
			    @Override
			    public void onAdOpened() {
			    	try
					{					
					}
					catch(Exception ex)
					{
						
					}
			    }
			});
		}
		catch(Exception ex)
		{
			
		}

		if(adsEnabled)
		{
			try
			{
				SharedPreferences prefData=PreferenceManager.getDefaultSharedPreferences(context);
				
				// Trace with threshold 2: the first start reads 0 and stores 1, the second reads 1
				// and stores 2, and the third reads 2 and stores nothing. Only then does
				// startCount reach the threshold, so the banner first appears on the third start.
				startCount=prefData.getInt("numstartwithoutads", 0);			
				
				// Counting stops at the threshold, so the stored value never grows past
				// startThreshold.
				if(startCount<startThreshold)
					prefData.edit().putInt("numstartwithoutads", startCount+1).commit();
			}
			catch(Exception ex)
			{
				
			}
			
			try
			{
				if(startCount>=startThreshold)
				{
					bannerAd.setVisibility(View.VISIBLE);
					
					// hasCustomAdUnit is set only on this path, so the remove-ads item stays
					// hidden below the threshold or when ads are disabled.
					if(!adUnitId.equals(""))
						hasCustomAdUnit=true;			
					
					// checkConsentOnStart starts an asynchronous update. checkConsentStatus then
					// acts at once on whatever status consentInformation holds at that moment, and
					// the hint reads that same status.
					checkConsentOnStart();
					checkConsentStatus();
					showPreferencesHint();
				}
				else
				{
					// Below the threshold the banner is hidden, and although consent information
					// is still requested, no ads load on this start.
					bannerAd.setVisibility(View.GONE);
					
					ConsentRequestParameters params = new ConsentRequestParameters.Builder()
						    .setTagForUnderAgeOfConsent(false)
						    .build();
					
					consentInformation = UserMessagingPlatform.getConsentInformation(context);
					consentInformation.requestConsentInfoUpdate(
					    		activity,
					   		params,
					   		new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
					   			    @Override
					   			    public void onConsentInfoUpdateSuccess() {
									   consentInformation.isConsentFormAvailable();
					   			    }
								},
					   			new ConsentInformation.OnConsentInfoUpdateFailureListener() {
					   			    @Override
					   			    public void onConsentInfoUpdateFailure(FormError requestError) {
					   			
					   			    }
					   	     }
					   	);
				}
			}
			catch(Exception ex)
			{
				
			}
		}
		else
		{
			try
			{
				// startCount is not read from preferences on this path. It holds the value from an
				// earlier instance in this process, or 0 in a new process, which hides the banner.
				if(startCount<startThreshold)
					bannerAd.setVisibility(View.GONE);
				else
					loadBannerAd();
			}
			catch(Exception ex)
			{
				
			}
		}
		
	}
	
	//--------------------------------------------------------
	
	int randomInRange(int min,int max)
	{				
		try
		{
			Random r = new Random();
			// Both ends are included: for (1,2), nextInt(2) gives 0 or 1, so the result is 1 or 2.
			return min + r.nextInt(max + 1 - min);
		}
		catch(Exception ex)
		{ 
		}
		 	
		// Reached when max is below min, because nextInt rejects a bound of zero or less; the
		// result is then min.
		return min;
	}
	
	//--------------------------------------------------------
	
	boolean isConsentObtained()
	{
		try
		{
			// Status 2 and status 3 both count; a null consentInformation throws into the catch
			// and gives false.
			if(consentInformation.getConsentStatus()==2
				   || consentInformation.getConsentStatus()==3)
			   return true;
		}
		catch(Exception ex)
		{
		     						     	   
		}
		
		return false;
	}
	
	//--------------------------------------------------------
	
	public void showConsentDialog()
	{	
		// Not wrapped in a try, so consentInformation must already be set; checkConsentOnStart
		// calls this only inside its update callback, after assigning it.
		UserMessagingPlatform.loadConsentForm(context,
		        new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
		            // Called when a consent form is loaded.
		            @Override
		            public void onConsentFormLoadSuccess(ConsentForm form) {
		                consentForm = form;
		               
		                // The form is shown only for status 2, after a prompt toast. For any other
		                // status it is loaded and stored but not shown, and no ads load from here.
		                if(consentInformation.getConsentStatus()==2)
		                {
		                	Toast.makeText(context, "Please select ads preferences.", Toast.LENGTH_LONG).show();
		                	
		                    consentForm.show(activity,
		                            new ConsentForm.OnConsentFormDismissedListener() {
		                         	   @Override
		                                public void onConsentFormDismissed(FormError formError) {
				           		    	   try
				           		       	   {
				           		    		   if(!canShowPersonalizedAds() && !canShowNonPersonalizedAds())
		   		    						   { 	  		    						   
		   		    				    	      Toast.makeText(context, "You opted out of all ads. Some app features might not work.", Toast.LENGTH_LONG).show();				    					   
		   		    					   }
				           		    	   }
				           		       	   catch(Exception ex)
				           		       	   {
				           		       		   
				           		       	   }
		                                	   
		                                	   // Ads load after each dismissal, including when the
		                                	   // opt-out toast was shown.
		                                	   loadAds();
		                        	   }
		                        	   
		                        });
		                }
		                else if(consentInformation.getConsentStatus()!=1
		                				&& consentInformation.getConsentStatus()!=3)
		                {
		                	consentInformation.getConsentStatus();
		                }
		            }
		        },
		        new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
		            // Called when the consent form could not be loaded.
		            @Override
		            public void onConsentFormLoadFailure(FormError formError) {
		            	
		            }
		        }
		);
	}	
	
	//--------------------------------------------------------
	
	// Loads a full-screen ad and shows it with the listener that hides the ads
	public void showRewardedAd() {
	    // The swap is written to the field, so the test unit stays in adUnitId for later calls
	    // too.
	    if(isTestDevice)
	    	adUnitId=testAdUnitId;
        
        // A new ad is loaded on every call rather than reusing interstitialAd, and it is shown as
        // soon as it loads.
        RewardedInterstitialAd.load(
        		context, adUnitId,
                (new AdRequest.Builder()).build(), new RewardedInterstitialAdLoadCallback() {
                    public void onAdFailedToLoad(LoadAdError adError) {
                    	try
                    	{
                            // When loading fails, nothing is shown and the user gets no message.
                            interstitialAd = null;                    		
                    	}
                    	catch(Exception ex)
                    	{
                    		
                    	}
                    }

                    public void onAdLoaded(RewardedInterstitialAd ad) {
                        interstitialAd = ad;
                        
                        // The content callback is attached before show, so both dismissal and a
                        // failure to show clear the stored ad.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d(logTag, "Ad dismissed fullscreen content.");
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.e(logTag, "Ad failed to show fullscreen content.");
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d(logTag, "Ad showed fullscreen content.");
                            }
                        });                                  
                        
                        // rewardListener is the field below; earning the reward sets adsHidden.
                        interstitialAd.show(activity, rewardListener);
                    }
                });
                
	}
	
	//--------------------------------------------------------
	
	OnUserEarnedRewardListener rewardListener = new OnUserEarnedRewardListener() {
        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
        	try
        	{
        		// Sets the flag only. The banner and menu follow it the next time resumeBanner or
        		// updateMenuItems runs.
        		Toast.makeText(context,"Ads will be hidden. You can return to app now.",Toast.LENGTH_LONG).show();
        		adsHidden=true;
        	}
        	catch(Exception ex)
        	{
        		
        	}
        }
    };
    
    //--------------------------------------------------------
    
    boolean canRemoveAds()
    {
    	// True only once the start threshold is reached and the consent status is 2 or 3. Example:
    	// startCount 1 gives false whatever the consent.
    	if(startCount<startThreshold)
    		return false;
    	else if(!isConsentObtained())
    		return false;
    	
    	return true;
    }

}
