/*
 * Shows one shared message dialog with a positive button and an optional negative button. The
 * dialog is kept in a static field so any caller can close it through dismiss(). show() builds a
 * new dialog from the custom_dialog layout only when none is on screen, so a second call made
 * while one is showing is ignored and its text and listeners are dropped.
 */
package org.alvalix.velvalin.provisioning.sdk.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import mehdi.sakout.fancybuttons.FancyButton;

import org.alvalix.velvalin.provisioning.sdk.R;
import org.velvaLin.common.utils.Validator;

public class CustomDialog {

	static Dialog dialog;
	
	public static void show(boolean isCancelable, Context c, String title, String message, String positiveTitle, View.OnClickListener positiveListener,String negativeTitle, View.OnClickListener negativeListener) 
	{
		if (dialog == null || !dialog.isShowing()) {
			dialog = new Dialog(c);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog);
			dialog.setCancelable(true);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			
			FancyButton positiveButton = (FancyButton) dialog.findViewById(R.id.custom_dialog_positive_button);
			FancyButton negativeButton = (FancyButton) dialog.findViewById(R.id.custom_dialog_negative_button);
			TextView text = (TextView) dialog.findViewById(R.id.custom_dialog_text);
			TextView _title = (TextView) dialog.findViewById(R.id.custom_dialog_title);
			
			text.setText(message);
			positiveButton.setText(positiveTitle);
			positiveButton.setOnClickListener(positiveListener);
			// The negative button is shown only when it has both non-empty text and a listener;
			// otherwise it is removed from the layout with GONE.
			if (!Validator.isNullOrEmpty(negativeTitle)&& negativeListener != null) {
				negativeButton.setText(negativeTitle);
				negativeButton.setOnClickListener(negativeListener);	
			}else {
				negativeButton.setVisibility(View.GONE);
			}
			_title.setText(title);
			
			// This sets the final cancel behaviour and replaces the true set while the dialog was
			// being built.
			dialog.setCancelable(isCancelable);
			dialog.show();
		}	
		
		
	}
	
	public static void dismiss(){
		if (dialog != null) 
			dialog.dismiss();
	}

	
}
