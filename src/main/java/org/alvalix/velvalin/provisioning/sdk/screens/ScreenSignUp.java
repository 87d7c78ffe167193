/*
 * Sign-up screen that collects first name, last name, email and a password typed twice, checks
 * them into a NewAccountData, and hands the email to a ConfirmationService. onCreate sets the
 * layout, runs init to bind the views, then wires the submit view and the repeat field's Done key
 * to executeVelvalinNextStep. That method calls Confirm only after checkRequiredFields passes. The
 * listener callbacks hide progress and, on the UI thread, open ScreenSignUpMore with mRequestData
 * or show a dialog or toast. The static helpers work on compound password views, each holding an
 * edit field, a show/hide image and a message view.
 */
package org.alvalix.velvalin.provisioning.sdk.screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvalix.velvalin.api.sdk.utils.delegates.OnHttpRequestListener;
import com.alvalix.velvalin.api.sdk.utils.provider.Provider;

import org.alvalix.velvalin.provisioning.sdk.R;
import org.alvalix.velvalin.provisioning.sdk.dialogs.CustomDialog;
import org.alvalix.velvalin.provisioning.sdk.services.ConfirmationService;
import org.alvalix.velvalin.provisioning.sdk.utils.delegate.OnConfirmationServiceListener;
import org.alvalix.velvalin.provisioning.sdk.utils.json.NewAccountData;
import org.json.JSONObject;
import org.velvaLin.common.utils.Validator;
import org.velvaLin.common.utils.exceptions.EmailValidationException;
import org.velvaLin.common.utils.exceptions.NameValidationException;
import org.velvaLin.common.utils.exceptions.PasswordValidationException;

public class ScreenSignUp extends BaseActivity implements OnHttpRequestListener, OnConfirmationServiceListener{

	private final static String TAG = ScreenSignUp.class.getCanonicalName();
	
	private Provider mProvider;
	
	private View mVelvalinSignup;	
	private EditText mName;
	private EditText mLastName;
	private EditText mEmail;
	
	/**
	 * Compound password views, not EditTexts: the helpers below reach the inner field through
	 * R.id.view_password_item_field.
	 */
	private View mPassword;
	private View mRePassword;
	
	private CheckBox mTermsOfService;
	
	private TextView mSignInLink;
	
	/**
	 * Replaced with a fresh instance on every checkRequiredFields call; the result callbacks add
	 * the token or confirmation code to whichever instance is current.
	 */
	private NewAccountData mRequestData;
	
	
	@Override
	protected void init(){
		
		// Must run after setContentView in onCreate, because findViewById looks these ids up in
		// that layout.
		mVelvalinSignup = findViewById( R.id.screen_sign_up_fields_velvalin_signup );
		mName = (EditText) findViewById( R.id.screen_sign_up_fields_name );
		mLastName = (EditText) findViewById( R.id.screen_sign_up_fields_lname );
		mEmail = (EditText) findViewById( R.id.screen_sign_up_fields_email );
		mPassword = findViewById( R.id.screen_sign_up_fields_password );
		mRePassword = findViewById( R.id.screen_sign_up_fields_repassword );
		((EditText)mRePassword.findViewById( R.id.view_password_item_field )).setHint( getResources().getString( R.string.string_repassword ) );

		mTermsOfService = (CheckBox) findViewById(R.id.screen_sign_up_fields_terms_of_service);
		mSignInLink = (TextView) findViewById(R.id.screen_sign_up_fields_sign_in_link);

		// The terms text is HTML built from a format string that takes the company name and a link
		// built from the terms URL and label; LinkMovementMethod below makes that anchor
		// clickable.
		mTermsOfService.setText( Html.fromHtml( getResources().getString( R.string.string_agree_with_terms_of_service, 
				getResources().getString(R.string.company_name), 
				getResources().getString(R.string.string_link, 
						getResources().getString(R.string.company_termsofservice), 
						getResources().getString(R.string.string_terms_of_service) ) ) ) );
		mTermsOfService.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Only the first password view gets the show/hide toggle; the repeat view's image is left
		// as the layout defines it.
		setPasswordShow(mPassword);
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );
	}

	private void resetFields(){
		
		mName.setError(null);
		mLastName.setError(null);
		mEmail.setError(null);
		// A null text leaves whatever the user typed in place, because setPasswordField writes
		// text only when Validator.isNullOrEmpty returns false; the null error clears the old
		// error.
		setPasswordField( mPassword, null, null );
		setPasswordField( mRePassword, null, null );
	}
	
	/**
	 * Runs every check instead of stopping at the first failure, so each bad field shows its own
	 * error in one pass. Example: passwords differ and terms are unchecked, so the repeat field
	 * gets an error, a toast appears and the result is false.
	 */
	private boolean checkRequiredFields(){
		
		resetFields();
		boolean checkFields = true;
		mRequestData = new NewAccountData();
		
		// The mismatch is checked before the values are validated, and the error goes on the
		// repeat field, not the first one.
		if( !getPasswordField( mRePassword ).equals( getPasswordField( mPassword ) )  ){
			
			checkFields = false;
			setPasswordField( mRePassword, null, getResources().getString( R.string.string_password_dont_match ) );
		}
		
		if( !mTermsOfService.isChecked() ){
			
			checkFields = false;
			toastMessage( getResources().getString( R.string.string_accept_terms_of_service ) );
		}
				
		
		// The name check has its own try, so a NameValidationException still lets the email,
		// password and last-name checks run.
		try {
			
			if( !mRequestData.setName( mName.getText().toString() ) ){
				
				checkFields = false;
				mName.setError( getResources().getString( R.string.string_required ) );
			}
		} catch (NameValidationException e) {
			
			checkFields = false;
			mName.setError( e.getMessage() );
		}
		
		// These three setters share one try: the first exception skips the setters after it. For
		// example, if setEmail throws, the password and last name are not checked until the next
		// attempt.
		try {
			if( !mRequestData.setEmail( mEmail.getText().toString() ) ){
				
				checkFields = false;
				mEmail.setError( getResources().getString( R.string.string_required ) );
			}
			// A false return is reported with the generic required string. A thrown validation
			// exception shows its own message instead.
			if( !mRequestData.setPassword( getPasswordField(mPassword) ) ){
				
				checkFields = false;
				setPasswordField( mPassword, null, getResources().getString( R.string.string_required ) );
			}			
			if( !mRequestData.setLName( mLastName.getText().toString() ) ){
				
				checkFields = false;
				mLastName.setError( getResources().getString( R.string.string_required ) );
			}
		} catch (Exception e) {
			
			checkFields = false;
			if( e instanceof EmailValidationException ){
				
				mEmail.setError( e.getMessage() );
			}else if( e instanceof PasswordValidationException ){
				
				setPasswordField( mPassword, null, e.getMessage()  );
			}else{
				
				mLastName.setError( e.getMessage() );
			}
		}
		
		return checkFields;
	}
		
	public void executeVelvalinNextStep(){
		
		if( this.checkRequiredFields() ){
			
			// The activity is passed twice; its confirmation callbacks below handle the outcome of
			// Confirm.
			ConfirmationService service = new ConfirmationService(this, this);
			service.Confirm(mEmail.getText().toString());					
		}		
	}
		
	@Override
	public void onResume(){
		super.onResume();
	}
	
	
	
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.screen_sign_up_fields );
		
		this.init();
		
		mSignInLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// Closes this screen and, when ScreenSignIn's static viewPager exists, moves it
				// with animation to page index 1.
				finish();
				if (ScreenSignIn.viewPager != null) ScreenSignIn.viewPager.setCurrentItem(1, true);
			}
		});		
		
		
		
		mVelvalinSignup.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				executeVelvalinNextStep();
			}
		});
		
		((EditText)mRePassword.findViewById( R.id.view_password_item_field )).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				if (actionId == EditorInfo.IME_ACTION_DONE ) {
					executeVelvalinNextStep();
				}
				// Returning false leaves the event unconsumed, so the default Done handling still
				// runs after submission starts.
				return false;
			}
		});
		
		((EditText)mRePassword.findViewById( R.id.view_password_item_field )).addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only edits to the repeat field refresh the match message. Editing the first
				// password afterwards does not update it.
				checkIfpasswordsMatch( mPassword, mRePassword );
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
								
			}
			
			@Override
			public void afterTextChanged(Editable s) {
							
			}
		});
	}
	
	
	
	/**
	 * The compound view is stored as the image's tag and read back on each click, so one listener
	 * class serves any password view.
	 */
	public static void setPasswordShow( final View password ){
		
		final View showView = password.findViewById( R.id.view_password_item_imageview );
		((ImageView)showView).setImageResource( R.drawable.app_icon_password_show );
		showView.setVisibility( View.VISIBLE );
		showView.setTag( password );
		showView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final View password = (View) v.getTag();
				final EditText field = ((EditText) password.findViewById( R.id.view_password_item_field ));
				
				// An identity comparison with the shared masking instance. Any other state,
				// including no transformation at all, is switched to masked on tap and the icon to
				// "show".
				if( field.getTransformationMethod() == PasswordTransformationMethod.getInstance() ){
					
					field.setTransformationMethod( HideReturnsTransformationMethod.getInstance() );
					((ImageView)showView).setImageResource( R.drawable.app_icon_password_hide );
				}else{
					
					field.setTransformationMethod( PasswordTransformationMethod.getInstance() );
					((ImageView)showView).setImageResource( R.drawable.app_icon_password_show );
				}
			}
		}  );	
	}
	
	/**
	 * Sets the text only when Validator.isNullOrEmpty returns false, but always applies the error,
	 * so a null error clears it.
	 */
	public static void setPasswordField( View passwordView, String text, String error ){
		
		if( !Validator.isNullOrEmpty( text  ) ){
			
			((EditText)passwordView.findViewById( R.id.view_password_item_field )).setText( text );
		}
		((EditText)passwordView.findViewById( R.id.view_password_item_field )).setError( error );		
	}
	
	/**
	 * The message view stays hidden while the first password is empty. Otherwise it shows a
	 * literal "match" or "don't match", e.g. "abc" against "ab" gives "don't match".
	 */
	public static void checkIfpasswordsMatch( View password, View repassword  ){
		
		final View messageView = repassword.findViewById( R.id.view_password_item_message );
		final String passText = getPasswordField( password );

		if( !Validator.isNullOrEmpty( passText ) ){
			
			final String repassText = getPasswordField( repassword );
			messageView.setVisibility( View.VISIBLE );
			
			if( passText.equals( repassText ) ){
				
				((TextView)messageView.findViewById( R.id.view_bordered_message_item_message )).setText( "match" );
			}else{
				
				((TextView)messageView.findViewById( R.id.view_bordered_message_item_message )).setText( "don't match" );
			}	
		}else{
			
			messageView.setVisibility( View.GONE );
		}
	}
	
	public static String getPasswordField( View passwordView  ){
		
		// Reads the inner edit field of a compound password view as a plain String.
		return ((EditText)passwordView.findViewById( R.id.view_password_item_field )).getText().toString();
	}
	
	@Override
	public void onRequestStarted(Provider.REQUEST_TYPE type, Provider.PROVIDER_TYPE providerType) {
		showProgress( true );
		
	}

	@Override
	public void onRequestFinished( final Provider.REQUEST_TYPE type, 
			final Provider.PROVIDER_TYPE providerType, 
			final int responseCode, 
			String headerMessage, 
			final Object value) {
		
		
		// Progress is hidden before the Runnable is posted, on whichever thread delivered this
		// callback.
		showProgress( false );
		
		this.runOnUiThread( new Runnable() {
			
			@Override
			public void run() {

				// Only a TOKEN request answered with 200 moves forward, and only if setToken
				// accepts the value cast to String. Every other result does nothing here.
				if( type == Provider.REQUEST_TYPE.TOKEN && responseCode == 200 ){
					
					if( mRequestData.setToken( (String)value) ){
					
						// Passes on the provider type reported by the request, unlike the
						// confirmation path below, which always uses VELVALIN.
						ScreenSignUpMore.startScreenSignUpMoreWithDataAndProvider( ScreenSignUp.this, mRequestData, providerType);
					}
				}								
			}
		} );
		
	}

	@Override
	public void onConfirmationServiceStarted( org.alvalix.velvalin.provisioning.sdk.services.ConfirmationService.CONFIRMATION_TYPE type) {
		
		showProgress( true );
	}

	@Override
	public void onConfirmationServiceFinished( final org.alvalix.velvalin.provisioning.sdk.services.ConfirmationService.CONFIRMATION_TYPE type, 
			final int responseCode, 
			final Object value, 
			String other) {
		
		showProgress( false );
		this.runOnUiThread( new Runnable() {
			
			@Override
			public void run() {
				
				try{

					// The outcome depends only on the response code. A bad cast or bad JSON inside
					// any case is caught below and shows the same toast as an unknown code.
					switch( responseCode ){
					
					case 200:
						
						JSONObject object;
						// Only the digits confirmation type carries JSON. Its "authcode" is
						// stored, and optString gives an empty string when the key is absent.
						// Other types go on without a code.
						if( type == ConfirmationService.CONFIRMATION_TYPE.CONFIRMATION_DIGITS ){
							
							object = new JSONObject( (String) value );	
							mRequestData.setConfirmationCode( object.optString( "authcode" ) );
						}						
						ScreenSignUpMore.startScreenSignUpMoreWithDataAndProvider( ScreenSignUp.this, mRequestData, Provider.PROVIDER_TYPE.VELVALIN);
						break;
					case 409:
						
						// 409 means the account exists. "Yes" closes this screen and switches the
						// sign-in pager to page 1, while "No" only clears the email so the user
						// can type another one.
						CustomDialog.show( true, ScreenSignUp.this, getResources().getString( R.string.string_oops ), 
								getResources().getString( R.string.string_account_already_exists_signin ), 
								getResources().getString( R.string.dialog_compose_yes_label ), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								CustomDialog.dismiss();								
								finish();
								if (ScreenSignIn.viewPager != null) ScreenSignIn.viewPager.setCurrentItem(1, true);
							}
						}, getResources().getString( R.string.dialog_compose_no_label ), new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								CustomDialog.dismiss();
								mEmail.setText( "" );
							}
						} );						
						break;

					default:
												
						toastMessage( getResources().getString( R.string.string_unable_to_process_request ) );
						break;
					}
				}catch( final Exception ex ){
					
					toastMessage( getResources().getString( R.string.string_unable_to_process_request ) );
				}
			}
		} );
	}
}
