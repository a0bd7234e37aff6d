/*
 * Shows the license problem message with up to three buttons and forwards the user's choice to the
 * hosting DiaryDayLicenseActivity. The activity creates the dialog with newInstance, sets retry,
 * puts the message into the arguments and shows it. onCreateDialog reads both back when it builds
 * the AlertDialog, and cancelling the dialog counts as a retry.
 */
package com.obvolix.caloriepaid.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvolix.caloriepaid.R;
import com.obvolix.caloriepaid.activities.DiaryDayLicenseActivity;

public class LicenseProblemDF extends DialogFragment implements OnClickListener {
	public static final String TAG = "licenseProblemDF";
    public static final String BUNDLE_MESSAGE = "bundle.text";
	/**
	 * Defaults to true; when false the Retry button is left out. It is held in a field, not in the
	 * arguments bundle.
	 */
	boolean retry = true;

	/**
	 * Attaches an empty Bundle so callers can put BUNDLE_MESSAGE into getArguments() before
	 * showing the dialog.
	 */
	public static LicenseProblemDF newInstance() {
		LicenseProblemDF licenseProblemDF = new LicenseProblemDF();
		Bundle arguments = new Bundle();
		licenseProblemDF.setArguments(arguments);
		return licenseProblemDF;
	}

	
	@Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.TitleLicenseProblemDF));

        // Retry appears only when retry is true, while the store and exit buttons are added in
        // every case.
        if (retry) {
	        // Each listener casts the host activity, so this dialog works only when shown by
	        // DiaryDayLicenseActivity.
	        OnClickListener b = new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	((DiaryDayLicenseActivity) getActivity()).LicenseProblemRetry();
	            }
	        };

        	builder.setPositiveButton(getString(R.string.Repeat), b);
        }
        
        
        OnClickListener n = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	((DiaryDayLicenseActivity) getActivity()).LicenseProblemMarket();
            }
        };

        
        OnClickListener c = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	((DiaryDayLicenseActivity) getActivity()).LicenseProblemExit();
            }
        };

        builder.setNeutralButton(getString(R.string.Market), n);
        builder.setNegativeButton(R.string.Exit, c);

        LayoutInflater i = getActivity().getLayoutInflater();
        View v = i.inflate(R.layout.license_problem_dialog, null);
        builder.setView(v);

		TextView textView = (TextView) v.findViewById(R.id.textView1);
		// The body is the fixed notice, a newline, then the message; an empty or missing message
		// leaves only the notice.
		String message = getArguments().getString(BUNDLE_MESSAGE, "");
		textView.setText(getString(R.string.LicenseNotific) + "\n" +  message);
        builder.setCancelable(false);
        return builder.create();
    }

	
	public void setRetry(boolean retry) {
		this.retry = retry;
	}

	/**
	 * A cancel is handled like pressing Retry and starts another license check.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
    	((DiaryDayLicenseActivity) getActivity()).LicenseProblemRetry();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
}
