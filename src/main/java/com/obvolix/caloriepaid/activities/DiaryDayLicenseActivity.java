/*
 * Runs a license check when the diary screen is created and shows a dialog when access is refused
 * or the check fails. onCreate starts GetUserLicenseTask, which looks up the advertising ID in the
 * background. Its onPostExecute builds a LicenseChecker keyed to that ID, or to the Android ID,
 * and hands it CalorieLicenseCheckerCallback. The callback records the outcome in
 * bHaveSubscription and, on refusal or error, posts a LicenseProblemDF through mHandler. The
 * dialog's buttons call back into LicenseProblemRetry, LicenseProblemMarket or LicenseProblemExit,
 * while the menu handler opens the graph, profile, totals and export screens.
 */
package com.obvolix.caloriepaid.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obvolix.caloriecount.activities.DiaryDayActivity;
import com.obvolix.caloriecount.activities.ExportDataActivity;
import com.obvolix.caloriecount.activities.GraphicActivity;
import com.obvolix.caloriecount.activities.ProfileActivity;
import com.obvolix.caloriecount.activities.TotalActivity;
import com.obvolix.caloriecount.adapter.DayFragmentPagerAdapter;
import com.obvolix.caloriecount.fragment.DayFragment;
import com.obvolix.caloriepaid.R;
import com.obvolix.caloriepaid.dialog.LicenseProblemDF;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

import java.io.IOException;

public class DiaryDayLicenseActivity extends DiaryDayActivity {
	
    /**
     * Receives the license result; each method returns early when the activity is finishing, so no
     * dialog is posted to a screen that is closing.
     */
    private class CalorieLicenseCheckerCallback implements LicenseCheckerCallback {

    	public void allow(int policyReason) {
    		if (isFinishing()) {
    			return;
    		}
    		// Should allow user access.
    		// Add premium options

    		setHaveSubscription(true);
    	}

        public void dontAllow(int policyReason) {
                if (isFinishing()) {
                        return;
                }
                String Message = "";
               if ((policyReason == Policy.RETRY) || (policyReason == Policy.NOT_LICENSED)) {
                       // If the reason received is Policy.RETRY, it is because the quota was
            	   // exceeded or the check encountered a network error.
            	   // These are "retry" errors.
            	   String serverReply = "Ответ сервера: " + Integer.toString(policyReason);
                }
               
               // The Retry button is offered only when the reason is Policy.RETRY; for
               // NOT_LICENSED or any other reason the dialog shows only the store and exit
               // choices.
               displayDialog(policyReason == Policy.RETRY, Message);
               setHaveSubscription(false);
        }

        /**
         * An error in the check itself is treated as retryable, so the dialog keeps its Retry
         * button, while access is still marked as not granted.
         */
        public void applicationError(int errorCode) {
                if (isFinishing()) {
                        return;
                }
                String Message = "";

                displayDialog(true, Message);
                setHaveSubscription(false);
        }
    }

    /**
     * Created in onCreate on the main thread, so Runnables posted to it run on the UI thread even
     * when the license callback arrives on another thread.
     */
    private Handler mHandler;
   
    // The LicenseChecker used for the license check.
    private LicenseChecker licenseChecker;
    // A reference to the callback that does the processing of the license check server response.
    private LicenseCheckerCallback licenseCheckerCallback;

    // Generate 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[] { 
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
 
    /**
     * Handed to LicenseChecker, which uses it to verify the signature on license responses.
     */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    /**
     * Starts false and stays false until allow() runs; it is read only by the export menu item, so
     * exporting before the check completes passes false.
     */
    private boolean bHaveSubscription = false;

	/**
	 * Kept so onDestroy can cancel it; checkLicense replaces it with a new task on every call.
	 */
	private GetUserLicenseTask userLicenseTask;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Handler has to exist before the check starts because every dialog is posted through
        // it.
        mHandler = new Handler();
        checkLicense();
    	super.onCreate(savedInstanceState);
    	
    }

    @Override
    protected void onStop() {
    	super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    
    
    private void checkLicense() {
    	// An AsyncTask instance can run only once, so each check, including a retry from the
    	// dialog, creates a new task.
    	userLicenseTask = new GetUserLicenseTask();
        
    	userLicenseTask.execute();
	}
    
	private class GetUserLicenseTask extends AsyncTask<String, Integer, String>{
		
		@Override
		protected String doInBackground(String... arg0) {
			AdvertisingIdClient.Info idInfo = null;
			try {
				// The advertising ID lookup blocks, which is why it runs in doInBackground rather
				// than on the main thread.
				idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
				// When the user limits ad tracking, the ID is not used and the empty result makes
				// onPostExecute fall back to the Android ID.
				if (idInfo.isLimitAdTrackingEnabled()) {
				    return "";
				}
			} catch (IOException e2) {
			    // On any of these failures idInfo stays null, so the method returns an empty
			    // string.
			    e2.printStackTrace();
			} catch (GooglePlayServicesNotAvailableException e2) {
			    e2.printStackTrace();
			} catch (GooglePlayServicesRepairableException e2) {
			    e2.printStackTrace();
			}
			String DevId;
			if (idInfo == null) DevId = ""; else DevId = idInfo.getId();
			return DevId;
		}

	    /**
	     * Notification that Task is complete.
	     * @param adId advertising id, or empty if unavailable
	     */
	    protected void onPostExecute(String adId) {
			if (adId.isEmpty()) adId = Settings.Secure.getString(getContentResolver(),
		              Settings.Secure.ANDROID_ID);
			
	        AESObfuscator aesObf = new AESObfuscator(SALT, getPackageName(), adId);
	        ServerManagedPolicy serverManagedPolicy = new ServerManagedPolicy(getApplicationContext(),aesObf); 
			licenseChecker = new LicenseChecker(getApplicationContext(), serverManagedPolicy, BASE64_PUBLIC_KEY);
	        licenseCheckerCallback = new CalorieLicenseCheckerCallback();
	        // The outcome arrives later in one of CalorieLicenseCheckerCallback's three methods.
	        licenseChecker.checkAccess(licenseCheckerCallback);
	    }
	}

    // We're going to display a message to the user on the UI thread, but we don't want
    // to interrupt the UI thread to display it, so use a message to wake the handler.
    // Handlers are used because this can be called in a background thread.
    private void displayDialog(final boolean retry, final String message) {
        mHandler.post(new Runnable() {
            public void run() {
            	// The fragment is built inside the Runnable so that creating and showing it both
            	// happen on the UI thread.
            	LicenseProblemDF licenseProblemDF = LicenseProblemDF.newInstance();
        		licenseProblemDF.setRetry(retry);
        		// getArguments is not null here because newInstance attaches an empty Bundle.
        		Bundle arguments = licenseProblemDF.getArguments();
        		arguments.putString(LicenseProblemDF.BUNDLE_MESSAGE, message);
        		licenseProblemDF.show(getFragmentManager(), LicenseProblemDF.TAG);
            }
        });
    }

    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Cancel the license task if it is still running
    	if (userLicenseTask != null)
	    	if (userLicenseTask.getStatus() == AsyncTask.Status.RUNNING) userLicenseTask.cancel(false);
    	// Stop any ongoing license checks
    	if (licenseChecker != null) {
    		// Releases the checker's connection to the licensing service.
    		licenseChecker.onDestroy();
    	}
    }

	/**
	 * Called from the dialog's Retry button and when the dialog is cancelled; it starts a fresh
	 * task, which builds a new checker.
	 */
	public void LicenseProblemRetry() {
		checkLicense();
	}

	/**
	 * Opens the store page for this package, then closes the diary.
	 */
	public void LicenseProblemMarket() {
		startActivity(new Intent(Intent.ACTION_VIEW, 
				  Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
		finish();
	}

	public void LicenseProblemExit() {
        finish();
	}
	

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.graphic_m:
            Intent i = new Intent(this, GraphicActivity.class);
            startActivityForResult(i, 3);
    		break;	

            
     	case R.id.profile_m: 
     		Intent itot = new Intent(this, ProfileActivity.class);
     		startActivityForResult(itot, 1);
     		break;

     	case R.id.totalbgu_m: 
     		// Reads the totals of the day page currently shown in the pager, asking the adapter
     		// for the fragment at the current position.
     		ViewPager vp = (ViewPager) findViewById(R.id.pager);
     		DayFragmentPagerAdapter adapter = (DayFragmentPagerAdapter) vp.getAdapter();
     		DayFragment tf = (DayFragment) adapter.instantiateItem(vp, vp.getCurrentItem());
     		
     		WeightTotal = tf.getWeightTotal();
     		ProteinTotal = tf.getProteinTotal();
     		FatTotal = tf.getFatTotal();
     		UglevodTotal = tf.getUglevodTotal();
     		PoluchenoCalorie = tf.getPoluchenoCalorie();
     		PotrachenoCalorie = tf.getPotrachenoCalorie();
     		NormaCalorie = tf.getNormaCalorie();
     		WaterTotal = tf.getWaterTotal();
     		long timeInMillis = tf.getTime();
   		
    		
     		// The totals screen opens only with positive received calories and at least one
     		// positive nutrient total; for example, PoluchenoCalorie 500 with ProteinTotal,
     		// FatTotal and UglevodTotal all 0 opens nothing, yet the item still counts as handled.
     		if ((PoluchenoCalorie > 0) && ((UglevodTotal > 0) || (ProteinTotal > 0) || (FatTotal > 0))) {
     		// refresh totals graphic
	 			Intent it = new Intent(this, TotalActivity.class);
	 			it.putExtra("weight.total", WeightTotal);
	 			it.putExtra("protein.total", ProteinTotal);
	 			it.putExtra("fat.total", FatTotal);
	 			it.putExtra("uglevod.total", UglevodTotal);
	 			it.putExtra("polucheno.calorie", PoluchenoCalorie);
	 			it.putExtra("potracheno.calorie", PotrachenoCalorie);
	 			it.putExtra("norma.calorie", NormaCalorie);
	 			it.putExtra("water.total", WaterTotal);
	 			it.putExtra("time.in.milliseconds", timeInMillis);
	 			startActivity(it);
     		}
     		break;

     	case R.id.export_csv_m:
     		Intent iData = new Intent(this, ExportDataActivity.class);
            // Hands over the current license flag, which is false until a check has allowed
            // access.
            iData.putExtra("subscription", isHaveSubscription());
            startActivityForResult(iData, 15);
     		break;
        default:
        	// Items not handled here go to DiaryDayActivity.
        	return super.onOptionsItemSelected(item);
        }
        return true;
    }


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflates the shared diary menu, then drops six entries that this screen does not offer.
        inflater.inflate(R.menu.diary_menu, menu);
        menu.removeItem(R.id.diary_m);
        menu.removeItem(R.id.myproduct_m);
        menu.removeItem(R.id.import_m);
        menu.removeItem(R.id.export_m);
        menu.removeItem(R.id.subscription_m);
        menu.removeItem(R.id.mysport_m);
        return true;
	}

	
	private boolean isHaveSubscription() {
		return bHaveSubscription;
	}

	private void setHaveSubscription(boolean isHaveSubscription) {
		this.bHaveSubscription = isHaveSubscription;
	}
}
