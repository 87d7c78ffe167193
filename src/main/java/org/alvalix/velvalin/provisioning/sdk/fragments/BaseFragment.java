/*
 * Base class for the SDK's fragments with shared UI helpers: an OK-only message dialog, toasts,
 * spinner filling, keyboard hiding, a progress indicator from the host activity, and adding or
 * removing one child fragment. Subclasses inflate their view in onCreateView and then call init()
 * to bind it. The dialog and toast helpers post their work to the UI thread, so they can be called
 * from any thread.
 */
package org.alvalix.velvalin.provisioning.sdk.fragments;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import org.alvalix.velvalin.provisioning.sdk.R;
import org.alvalix.velvalin.provisioning.sdk.dialogs.CustomDialog;
import org.alvalix.velvalin.provisioning.sdk.screens.BaseActivity;

public abstract class BaseFragment extends Fragment {

	/**
	 * True while a child added by addFragment has not yet been removed. There is one flag per
	 * instance, so only one such child is managed at a time.
	 */
	private boolean mIsFragmentAdded;

	/**
	 * This method get called to initiate fragment elements and other functions.
	 */
	protected abstract void init();
	
	@Override
	public abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState);

	protected void showOkDialog(final String title, final String message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Passing null for the negative title and listener makes CustomDialog hide its
				// second button.
				CustomDialog.show(true, getActivity(), title, message,
						getResources().getString(R.string.dialog_compose_ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								CustomDialog.dismiss();
							}
						}, null, null);
			}
		});

	}

	protected void loadSpinnerArray(Spinner spinner, String[] array) {
		ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, array);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		aa.notifyDataSetChanged();
		spinner.setAdapter(aa);
	}

	protected void removeFragment(Fragment fragment) {
		// Repeated calls do nothing. Remove runs only while the flag is set and add only while it
		// is clear, so showing the overlay twice still adds it once.
		if (mIsFragmentAdded) {
			getFragmentManager().beginTransaction().remove(fragment)
					.commitAllowingStateLoss();
			mIsFragmentAdded = false;
		}
	}

	protected void addFragment(int rootLayout, Fragment fragment) {
		if (!mIsFragmentAdded) {
			getFragmentManager().beginTransaction()
					.add(rootLayout, fragment).commitAllowingStateLoss();
			mIsFragmentAdded = true;
		}
	}
	protected void dismissFragment() {
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}
	/**
	 * The hosting activity must be a BaseActivity, or the cast throws.
	 */
	protected void showProgress(boolean show) {
		((BaseActivity) getActivity()).showProgress(show);
	}

	protected void showToast(final String message) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}
		});

	}
	
	protected void dismissKeyboardForField(EditText field) {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void startActivity(Intent intent) {
		// From Lollipop on, the activity starts the intent with a scene transition animation.
		// Older versions fall back to the plain fragment start.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getActivity().startActivity(intent, ActivityOptions
					.makeSceneTransitionAnimation(getActivity()).toBundle());
		} else {
			super.startActivity(intent);
		}
	}
}
