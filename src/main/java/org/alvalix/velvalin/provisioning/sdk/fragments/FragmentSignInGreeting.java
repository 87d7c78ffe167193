/*
 * The entry page of sign-in, with a log-in link, a sign-up button, and Google and Facebook
 * sign-in. The log-in link moves ScreenSignIn's static pager to item 1, and sign-up starts
 * ScreenSignUp. The two provider buttons start requests through a ProvisioningService, which
 * reports back through the OnProvisioningListening callbacks here. While a request runs, every
 * button is disabled and the loading overlay covers the page. A failure restores them, and a
 * successful sign-in passes the user session to the listener held by GlobalConfiguration.
 */
package org.alvalix.velvalin.provisioning.sdk.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvalix.velvalin.api.sdk.utils.provider.Provider;

import org.alvalix.velvalin.provisioning.sdk.R;
import org.alvalix.velvalin.provisioning.sdk.app.VelvalinProvisioning;
import org.alvalix.velvalin.provisioning.sdk.screens.BaseActivity;
import org.alvalix.velvalin.provisioning.sdk.screens.ScreenSignIn;
import org.alvalix.velvalin.provisioning.sdk.screens.ScreenSignUp;
import org.alvalix.velvalin.provisioning.sdk.services.ProvisioningService;
import org.alvalix.velvalin.provisioning.sdk.utils.GlobalConfiguration;
import org.alvalix.velvalin.provisioning.sdk.utils.delegate.OnProvisioningListening;
import org.velvaLin.common.utils.Logger;

public class FragmentSignInGreeting extends BaseFragment implements OnProvisioningListening {

	private TextView		mSignIn;
	private View			mSignUp;
	private View			mSignInGoogle;
	private View			mSignInFacebook;
	private View			mRootView;
	private FragmentDeemLoading mDeemLoading;
	private ProvisioningService 	mProvisioning;
	
	/**
	 * Runs from onCreateView after mRootView is inflated, since every lookup goes through it.
	 */
	@Override
	protected void init() {
		mSignIn 		= (TextView) mRootView.findViewById(R.id.fragment_sign_in_greeting_login);
		mSignUp 		= mRootView.findViewById(R.id.fragment_sign_in_greeting_signup_button);
		mSignInGoogle 	= mRootView.findViewById(R.id.fragment_sign_in_greeting_google_signin);
		mSignInFacebook = mRootView.findViewById(R.id.fragment_sign_in_greeting_facebook_signin);
		mDeemLoading 	= new FragmentDeemLoading();
		mProvisioning 	= new ProvisioningService(this, this);
		
		// The text is parsed as HTML so the bold heading renders inside the TextView.
		mSignIn.setText(Html.fromHtml("Already have an account? <H5><b>Log in</b></H5>"));
	}
	
	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Activity results delivered to this fragment are handed on to the service.
		mProvisioning.onActivityResult(arg0, arg1, arg2);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_sign_in_greeting, container, false);
		init();
		mSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The second argument asks for a smooth scroll to the page.
				ScreenSignIn.viewPager.setCurrentItem(1, true);
			}
		});
		
		mSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ScreenSignUp.class));
			}
		});
		
		mSignInGoogle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mProvisioning.signInUsingGoogle();
			}
		});
		
		mSignInFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mProvisioning.signInUsingFacebook();
			}
		});
		
		
		return mRootView;
	}
	
	private void showLoading(final boolean show) {
		// Skipped when the fragment is no longer attached, so a late callback does nothing instead
		// of failing on a null activity.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgress(show);
					mSignInFacebook.setEnabled(!show);
					mSignInGoogle.setEnabled(!show);
					mSignUp.setEnabled(!show);
					mSignIn.setEnabled(!show);
					
					// The overlay is tracked by BaseFragment's flag, so repeated show or hide
					// calls add or remove it at most once.
					if (show) {
						addFragment(R.id.fragment_sign_in_greeting_root, mDeemLoading);
					} else {
						removeFragment(mDeemLoading);
					}
				}
			});
		}
	}

	@Override
	public void onProvisioningRequestStarted(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE identifier) {
		showLoading(true);
	}

	@Override
	public void onProvisioningRequestFinished(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE identifier) {

	}

	@Override
	public void onProvisioningDidCreatedAccount(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE identifier, boolean status, Object object) {

	}

	@Override
	public void onProvisioningDidSignIn(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE identifier, boolean succeed, Object object) {
		// Forwarded only on success and only when a listener is registered. The current session
		// comes from the VelvalinProvisioning singleton.
		if (succeed && GlobalConfiguration.getInstance().getProvisionListener()!= null) {
			GlobalConfiguration.getInstance().getProvisionListener().onProvisionSuccessfullySignIn(VelvalinProvisioning.getInstance().getUserSession(), (BaseActivity) getActivity());
		}
	}

	@Override
	public void onProvisioningDidFail(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE identifier, String message, boolean showDialog) {
		showLoading(false);
		
		// showDialog decides whether the user sees the message as a toast or it only goes to the
		// debug log.
		if (showDialog) {
			showToast(message);
		} else {
			Logger.d("", message);
		}
	}
}
