/*
 * A username and password sign-in form. The sign-in button and the keyboard's Done action pass
 * both fields to a ProvisioningService, which reports back through the OnProvisioningListening
 * callbacks here. When a request starts, the progress indicator shows, the sign-in button is
 * disabled and the loading overlay covers the form. A failure undoes this and shows or logs the
 * message, while a successful sign-in hands the user session to the listener held by
 * GlobalConfiguration. The remember checkbox is stored through AccountManage and restored on each
 * resume.
 */
package org.alvalix.velvalin.provisioning.sdk.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alvalix.velvalin.api.sdk.utils.provider.Provider;

import org.alvalix.velvalin.provisioning.sdk.R;
import org.alvalix.velvalin.provisioning.sdk.app.VelvalinProvisioning;
import org.alvalix.velvalin.provisioning.sdk.screens.BaseActivity;
import org.alvalix.velvalin.provisioning.sdk.screens.ScreenRecoverPassword;
import org.alvalix.velvalin.provisioning.sdk.services.ProvisioningService;
import org.alvalix.velvalin.provisioning.sdk.utils.GlobalConfiguration;
import org.alvalix.velvalin.provisioning.sdk.utils.account.Account;
import org.alvalix.velvalin.provisioning.sdk.utils.account.AccountManage;
import org.alvalix.velvalin.provisioning.sdk.utils.account.User;
import org.alvalix.velvalin.provisioning.sdk.utils.delegate.OnProvisioningListening;
import org.velvaLin.common.utils.Logger;

public class FragmentSignInFields extends BaseFragment implements OnProvisioningListening{

    private final static String TAG = FragmentSignInFields.class.getCanonicalName();
    private TextView mForgotPassword;
    private CheckBox mRemember;
    private EditText mPassword;
    private EditText mUsername;
    private View mActionbarView;
    private View mVelvalin;
    private View mRootView;
    private FragmentDeemLoading mDeemLoading;
    private ProvisioningService mProvisioning;
    /**
     * Reads and writes the remember-username setting.
     */
    private Account mAccount;

    /**
     * Must run after mRootView is inflated, since every lookup goes through it.
     */
    @Override
    protected void init() {
        mVelvalin = mRootView.findViewById(R.id.fragment_sign_in_field_velvalin_signin);
        mForgotPassword = (TextView) mRootView.findViewById(R.id.fragment_sign_in_field_forgot_password_link);
        mUsername = (EditText) mRootView.findViewById(R.id.fragment_sign_in_field_username);
        mPassword = (EditText) mRootView.findViewById(R.id.fragment_sign_in_field_password);
        mRemember = (CheckBox) mRootView.findViewById(R.id.fragment_sign_in_field_checkbox);
        mDeemLoading = new FragmentDeemLoading();
        // The service is handed this fragment, which implements OnProvisioningListening, so its
        // results arrive in the onProvisioning methods below.
        mProvisioning = new ProvisioningService(this, this);
        mActionbarView = mRootView.findViewById(R.id.fragment_sign_in_fields_actionbar_height);
        mAccount = new AccountManage(getActivity());
    }

    private void showLoading(final boolean show) {
        // View changes are posted to the UI thread, so the provisioning callbacks can call this
        // from any thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(show);
                mVelvalin.setEnabled(!show);
                if (show) {
                    addFragment(R.id.fragment_sign_in_fields_root, mDeemLoading);
                } else {
                    removeFragment(mDeemLoading);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The listener on mRemember is set in onCreateView, which runs before this. When the state
        // changes, setChecked fires that listener and writes back the value just read.
        mRemember.setChecked(mAccount.isUsernameRememberedSet());
        // The stored username is filled in only when remembering is on, and the password is always
        // cleared on resume.
        mUsername.setText(mRemember.isChecked() ? new User(getActivity()).getUserName() : "");
        mPassword.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_sign_in_fields, container, false);
        init();
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ScreenRecoverPassword.class));
            }
        });

        mVelvalin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service receives the EditText views themselves, not their text. The keyboard
                // is hidden for both fields after the request is started.
                mProvisioning.signInUsingVelvalin(mUsername, mPassword);
                dismissKeyboardForField(mUsername);
                dismissKeyboardForField(mPassword);
            }
        });

        mRemember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mAccount.setRememberUsername(isChecked);
            }
        });

        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Returning false leaves the event unhandled, so the editor's default Done
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mProvisioning.signInUsingVelvalin(mUsername, mPassword);
                    dismissKeyboardForField(mUsername);
                    dismissKeyboardForField(mPassword);
                }
                return false;
            }
        });

        return mRootView;
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Activity results delivered to this fragment are passed on to the service.
        mProvisioning.onActivityResult(arg0, arg1, arg2);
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
        // A sign-in is forwarded only when it succeeded and a listener is registered, and the host
        // activity is cast to BaseActivity. The loading overlay stays in place on this path,
        // because only onProvisioningDidFail calls showLoading(false).
        if (succeed && GlobalConfiguration.getInstance().getProvisionListener()!= null) {
            GlobalConfiguration.getInstance().getProvisionListener().onProvisionSuccessfullySignIn(VelvalinProvisioning.getInstance().getUserSession(), (BaseActivity) getActivity());
        }
    }

    @Override
    public void onProvisioningDidFail(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE identifier, String message, boolean showDialog) {
        // The overlay is removed before the message is reported, so the form can be used again.
        // showDialog picks between a toast for the user and a debug log entry.
        showLoading(false);
        if (showDialog) {
            showToast(message);
        } else {
            Logger.d("", message);
        }
    }


}
