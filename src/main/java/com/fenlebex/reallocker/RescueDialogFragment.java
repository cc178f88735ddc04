/*
 * Builds an AlertDialog from the rescue_dialog layout and keeps references to its root layout,
 * edit text and title view. The OK button is wired to RescueKeyClickListener and the Cancel button
 * to RescueCancelClickListener, each given this fragment. onDestroyView passes the view tree to
 * VLockUtils.releaseViewTree and drops the references before the base class destroys the view.
 */
package com.fenlebex.reallocker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RescueDialogFragment extends DialogFragment {
	
	EditText editText;
    TextView titleView;
    LinearLayout rootLayout;
	/**
	 * These are read once, when the class initialises, so later changes to AppConfig.logLevel are
	 * not seen. For example, a logLevel of 1 gives debugLog true and verboseLog false.
	 */
	public static int logLevel = AppConfig.logLevel;
	/**
	 * A logLevel of 2 or more sets both flags, and 0 or less leaves both false.
	 */
	public static boolean verboseLog = logLevel > 1;
	public static boolean debugLog = logLevel > 0;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
		try {
          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	          
          LayoutInflater inflater = getActivity().getLayoutInflater();	 	    
          // The layout is inflated with no parent and handed to the builder. Its root must be a
          // LinearLayout, or the cast fails and no dialog is built.
          View layout = inflater.inflate(R.layout.rescue_dialog,null);
          rootLayout = (LinearLayout) layout; 
          editText = (EditText) layout.findViewById(R.id.rdialogEditText);
          titleView = (TextView) layout.findViewById(R.id.dTitle);
                    
          Button okButton = (Button) layout.findViewById(R.id.rdialogOK);                
          Button cancelButton = (Button) layout.findViewById(R.id.rdialogCancel);                
                              
          okButton.setOnClickListener(new RescueKeyClickListener(this));	                
          cancelButton.setOnClickListener(new RescueCancelClickListener(this));
                                    	         	                    
          builder.setView(layout);
          dialog = builder.create();
        } catch (Exception e) {
      		if (debugLog) e.printStackTrace();
        }						
	    // If any step above threw, dialog is still null here and null is returned.
	    return dialog;
	}
	
	// the Cancel button closes the dialog
	void onCancelClicked() {
		dismiss();
	}

	@Override
    public void onDestroyView() {
		try {
			// The references are released and cleared before super.onDestroyView, and a failure
			// here does not stop that call.
			VLockUtils.releaseViewTree(rootLayout);			
			editText = null;
    		titleView = null;
    		rootLayout = null;
    	} catch (Exception e) {
    		if (debugLog) e.printStackTrace();
        } 
		super.onDestroyView();
    }

}
