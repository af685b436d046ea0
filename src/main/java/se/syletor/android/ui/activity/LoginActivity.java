/*
 * Signs the user in and, from the same screen, offers sign-up, password reset and resending the
 * activation mail. onClick dispatches on the clicked view's id, and each server action goes
 * through RegisteredMemberUtil with a ServerFacadeInterface callback. Its performAfterSync or
 * performIfSyncFails method updates the views. A successful login registers a GCM id with the
 * user, starts a full subscription sync and then leaves through enterListApp. The email and
 * password fields are refilled from shared preferences in onResume, and login writes them back
 * there before any request.
 */
package se.syletor.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.enums.Errors;
import se.syletor.android.application.facade.ServerFacade;
import se.syletor.android.application.facade.ServerFacadeInterface;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.infrastructure.util.GcmRegisterUtil2;
import se.syletor.android.infrastructure.util.NetworkUtil;
import se.syletor.android.infrastructure.util.RegisteredMemberUtil;

/**
 * Login activity with modality for logging in user.
 * Starts list view activity when user has verified the credentials.
 *
 */
public class LoginActivity extends Activity
		implements View.OnClickListener
{
	private Button mButtonLogin;
	private Button mButtonSignUp;
	private Button mButtonReset;
	private Button mResendButton;
	private ProgressBar mProgressBar;
	private EditText editTextEmail;
	private EditText editTextPassword;
	private TextView loginMessage;
	/**
	 * Decides in enterListApp whether the main drawer activity is started before this one
	 * finishes.
	 */
	private boolean isBoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.content_login);

        Bundle extras = getIntent().getExtras();
        // Without any extras the activity counts as started at boot; with extras but no isBoot
        // key, getBoolean returns false.
        if (extras != null){
        	isBoot = extras.getBoolean("isBoot");
        }else{
        	isBoot = true;
        }
	    
		editTextEmail = (EditText) findViewById(R.id.editTextLogin);
		editTextPassword = (EditText) findViewById(R.id.editTextPassword);
		loginMessage = (TextView) findViewById(R.id.textLoginMessage);
		
		//Buttons
		mButtonLogin = (Button) findViewById(R.id.buttonLogin);
		mButtonSignUp = (Button) findViewById(R.id.buttonSignUp);
		mButtonReset = (Button) findViewById(R.id.buttonResetPwd);
		mResendButton = (Button) findViewById(R.id.buttonResendIt);
		
		//Progress bar
		mProgressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
	
		mButtonLogin.setOnClickListener(this);
		mButtonSignUp.setOnClickListener(this);
		mButtonReset.setOnClickListener(this);
		mResendButton.setOnClickListener(this);
	}
	
	@Override
    protected void onResume() {
        UserSharedPreferences prefs = AppApplication.getPrefs();
        editTextEmail.setText(prefs.getEmail());
        editTextPassword.setText(prefs.getPassword());
		super.onResume();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            // The Up button returns to the parent activity declared for this one.
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v){
		//***** lOGIN *****//
		if(v.getId()==R.id.buttonLogin){ // Login
			// Display text
			loginMessage.setVisibility(View.VISIBLE);
			loginMessage.setText(R.string.login_message);

			//Disable button
			mButtonLogin.setEnabled(false);
			mButtonLogin.setClickable (false);
			// Start progress bar
			mProgressBar.setIndeterminate(true);
			mProgressBar.setVisibility(View.VISIBLE);
			
			// Get string and make a call to server
			String email = editTextEmail.getText().toString();
			String password = editTextPassword.getText().toString();
			// Store prefs in user shared preferences
			UserSharedPreferences prefs = AppApplication.getPrefs();
		    // The typed credentials are saved before the network check, so onResume refills them
		    // even if no request was sent.
		    prefs.setEmail(email);
		    prefs.setPassword(password);
		    AppApplication.storePrefs(prefs);
			
			//Test Network
            if (NetworkUtil.isNetworkConnected(this))
            {
				RegisteredMemberUtil.login(getBaseContext(), email, password, new ServerFacadeInterface() {
					
					@Override
					public void performIfSyncFails(String message) {
						mButtonLogin.setEnabled(true);
                		mButtonLogin.setClickable (true);
                		mProgressBar.setIndeterminate(false);
    					mProgressBar.setVisibility(View.GONE);
    					loginMessage.setText(message);
    					
    					// If error user not activated give user an option to resend message
    					if(message.equals(Errors.USER_NOT_ACTIVE.getMessage()))
    					{
    						mResendButton.setVisibility(View.VISIBLE);
    					}
					}
					
					@Override
					public void performAfterSync() {
						// Stop progress bar
						mProgressBar.setIndeterminate(false);
						mProgressBar.setVisibility(View.GONE);
						
						// Register unique id that connects to user
						GcmRegisterUtil2 gcmUtil = new GcmRegisterUtil2();
						gcmUtil.registerIdWithUserEntity();
						
	                	//Start sync of lists (up and down)
						ServerFacade.syncSubscriptionsComplete(AppApplication.getAppContext(), null, true);
						
						//Start listapp
						enterListApp();
					}
				});
            }else{
            	Toast.makeText(this, "No connection", Toast.LENGTH_SHORT).show();
            }
		}
		//***** SIGN UP *****//
		else if(v.getId() == R.id.buttonSignUp){ // Sign up
			// Start registration activity
			Intent intent = new Intent( getBaseContext(), SignUpActivity.class);
			startActivity(intent);
		}
		//***** RESET PASSWORD *****//
		else if(v.getId() == R.id.buttonResetPwd){ // Reset password
			
			//Create alert builder
			AlertDialog.Builder alert = new AlertDialog.Builder(this,R.style.AlertDialog);
			
			//Create text input in alert
			LayoutInflater inflater = getLayoutInflater();
			final EditText mailtoInput = (EditText)inflater.inflate(R.layout.alertdialog_edittext, null);
			// The dialog's input starts with the email typed in the login form.
			mailtoInput.setText(editTextEmail.getText());
			alert.setView(mailtoInput);
	    	alert.setMessage(getResources().getString(R.string.login_button_reset_pwd_desc))
            .setIcon(android.R.drawable.ic_secure)
            .setPositiveButton(getResources().getString(R.string.login_button_reset_pwd_ok_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	String mailToString = mailtoInput.getText().toString();
            	// The input must be non-empty and match Android's Patterns.EMAIL_ADDRESS before
            	// any request is sent; otherwise only a toast is shown and the dialog closes as
            	// usual for its positive button.
            	if(mailToString.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(mailToString).matches()){
            		Toast.makeText(LoginActivity.this, "Invalid input", Toast.LENGTH_SHORT).show();
            	}else{
            	
	            	//Request a password reset for the given address
            		RegisteredMemberUtil.resetPassword(mailToString, LoginActivity.this, new ServerFacadeInterface() {
					
						@Override
						public void performIfSyncFails(String message) {
							// Any server failure is reported with the same toast as invalid input,
							// and the server message itself is not shown.
							Toast.makeText(LoginActivity.this, "Invalid input", Toast.LENGTH_SHORT).show();							
						}
					
						@Override
						public void performAfterSync() {
							Toast.makeText(LoginActivity.this, "Message sent!", Toast.LENGTH_SHORT).show();
						}
					});
            	
            	}
            }})
            .setNegativeButton(getResources().getString(R.string.drawer_grid_item_popup_remove_confirm_cancel), new DialogInterface.OnClickListener() {
            	//Do nothing
            	@Override
            	public void onClick(DialogInterface dialog, int which) { 
            		dialog.dismiss();
            	}
            }).show();
		}
		//***** RESEND VALIDATION MAIL *****//
		else if(v.getId() == R.id.buttonResendIt){ // Resend verification email
			
			// Get string
			String email = editTextEmail.getText().toString();
			
			// Resend activation token
			resendActivationToken(email);
		}
	}
	
	/**
	 * Resend activation link
	 */
	private void resendActivationToken(String email)
	{
		// Start progress bar
		mProgressBar.setIndeterminate(true);
		// Both callbacks hide the bar with INVISIBLE, so it keeps its space in the layout, while
		// the login path uses GONE.
		mProgressBar.setVisibility(View.VISIBLE);
		// Resend link
		RegisteredMemberUtil.resendActivationToken(email, getBaseContext(), new ServerFacadeInterface() {
			
			@Override
			public void performIfSyncFails(String message) {
				mProgressBar.setVisibility(View.INVISIBLE);
				mProgressBar.setIndeterminate(false);
				loginMessage.setText(message);
			}
			
			@Override
			public void performAfterSync() {
				mProgressBar.setVisibility(View.INVISIBLE);
				mProgressBar.setIndeterminate(false);
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.sign_up_not_recieved_sent), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Go to list view activity
	 */
	private void enterListApp(){
		// When not started at boot the activity only finishes, which returns to the previous
		// activity on the back stack.
		if(isBoot)
		{
			Intent intent = new Intent(getBaseContext(), DrawerLayoutActivity.class);
			startActivity(intent);
		}
		finish();
	}
}
