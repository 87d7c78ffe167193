package org.alvalix.velvalin.provisioning.sdk.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.alvalix.velvalin.provisioning.sdk.R;
import org.velvaLin.common.utils.Validator;

/**
 * Each instance owns one dialog whose views are looked up once, so calling show() again on the
 * same instance reuses those views and keeps their earlier state.
 */
public class CustomEditTextDialog {

	private TextView				mTitleTv;
	private TextView				mTextAbove;
	private TextView				mTextBelow;
	private Button					mYes;
	private Button					mNo;
	private EditText				mEditText;
	private Dialog					mDialog;
	
	public CustomEditTextDialog(Context context) {
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.custom_edit_text_dialog);
		mDialog.setCancelable(true);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		
		mYes = (Button) mDialog.findViewById(R.id.custom_edit_text_dialog_yes_button);
		mNo = (Button) mDialog.findViewById(R.id.custom_edit_text_dialog_no_button);
		mTitleTv = (TextView) mDialog.findViewById(R.id.custom_edit_text_dialog_title);
		mTextAbove = (TextView) mDialog.findViewById(R.id.custom_edit_text_dialog_text_above);
		mTextBelow = (TextView) mDialog.findViewById(R.id.custom_edit_text_dialog_text_below);
		mEditText = (EditText) mDialog.findViewById(R.id.custom_edit_text_dialog_edit_text);
	}
	
	public void setError(String error){
		mEditText.setError(error);
	}
	
	public boolean isFieldEmpty(){
		return Validator.isNullOrEmpty(mEditText.getText().toString().trim());
	}
	
	/**
	 * The text is trimmed here, and isFieldEmpty() checks the trimmed text as well, so
	 * whitespace-only input counts as empty.
	 */
	public String getFieldText() {
		return mEditText.getText().toString().trim();
	}
	
	public void setFieldType(TransformationMethod transformationMethod){
		mEditText.setTransformationMethod(transformationMethod);	
	}
	
	public void show(String title, String editTextHint, String bodyAbove, String bodyBelow, String okButton, View.OnClickListener okBtnListener, 
			String cancelButton, View.OnClickListener cancelBtnListener){
		
		if (mDialog != null) {
			mTitleTv.setText(title);
			mEditText.setHint(editTextHint);
			mYes.setText(okButton);
			mYes.setOnClickListener(okBtnListener);
			
			// The cancel button is hidden only when its text or listener is null; an empty title
			// still shows it. It is made visible again when both are given, so a reused instance
			// does not keep it hidden.
			if (cancelBtnListener == null || cancelButton == null) {
				mNo.setVisibility(View.GONE);
				mYes.setText(okButton);
			} else {
				mNo.setVisibility(View.VISIBLE);
				mNo.setText(cancelButton);
				mNo.setOnClickListener(cancelBtnListener);	
			}
			
			// The body texts are made visible when given and hidden otherwise. On a reused
			// instance, text from an earlier call is hidden when a later call passes an empty value.
			if(!Validator.isNullOrEmpty(bodyAbove)){
				mTextAbove.setVisibility(View.VISIBLE);
				mTextAbove.setText(bodyAbove);
			} else {
				mTextAbove.setVisibility(View.GONE);
			}
			if(!Validator.isNullOrEmpty(bodyBelow)){
				mTextBelow.setVisibility(View.VISIBLE);
				mTextBelow.setText(bodyBelow);
			} else {
				mTextBelow.setVisibility(View.GONE);
			}
			mDialog.show();
		}
	}
	
	public void dismiss(){
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
}
