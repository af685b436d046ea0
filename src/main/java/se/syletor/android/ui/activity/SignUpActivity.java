/*
 * Two-step sign-up screen. Step one collects nickname, email and password and calls the server. On
 * success it hides step one, animates the window and shows step two, and saves the email and
 * password to local preferences. Step two lets the user close the screen or ask for the activation
 * token to be sent again to the entered email.
 */
package se.syletor.android.ui.activity;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.facade.ServerFacadeInterface;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.infrastructure.util.RegisteredMemberUtil;

/**
 * One click handler serves all three buttons and picks the action by view id.
 */
public class SignUpActivity extends Activity implements View.OnClickListener {

	private EditText editTextNickName;

	private EditText editTextEmail;

	private EditText editTextPassword;

	private TextView loginMessage;
	
	private TextView loginMessage2;

	private Button buttonSignUp;
	
	private Button mButtonGotit;
	
	private Button mButtonResendIt;
	
	private ProgressBar mProgressBar;
	
	private View mStep1View;
	
	private View mStep2View;
	
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_sign_up);
		mContext = this;
		editTextNickName = (EditText) this.findViewById(R.id.editNickNameSignUp);
		editTextEmail = (EditText) this.findViewById(R.id.editEmailSignUp);
		editTextPassword = (EditText) this.findViewById(R.id.editPasswordSignUp);
		buttonSignUp = (Button) this.findViewById(R.id.buttonSignUp);
		mButtonGotit = (Button) this.findViewById(R.id.buttonGotIt);
		mButtonResendIt = (Button) this.findViewById(R.id.buttonResendIt);
		loginMessage = (TextView) this.findViewById(R.id.textLoginMessage);
		loginMessage2 = (TextView) this.findViewById(R.id.textLoginMessage_2);
		mProgressBar =  (ProgressBar) findViewById(R.id.progress_horizontal);
		buttonSignUp.setOnClickListener(this);
		mButtonGotit.setOnClickListener(this);
		mButtonResendIt.setOnClickListener(this);
		mStep1View = findViewById(R.id.step1);
		mStep2View = findViewById(R.id.step2);
		// The keyboard is shown on open, since the screen starts with text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonSignUp) {
			loginMessage.setVisibility(View.VISIBLE);
			loginMessage.setText(R.string.login_message);
			// The sign-up button stays disabled until the fail callback turns it back on. On
			// success it is never re-enabled, because step one is hidden.
			buttonSignUp.setClickable(false);
			buttonSignUp.setEnabled(false);
			mProgressBar.setIndeterminate(true);
			mProgressBar.setVisibility(View.VISIBLE);

			// Field values are read once and kept final, so the success callback stores the
			// credentials that were actually sent, even if the fields change later.
			final String nickName = editTextNickName.getText().toString();
			final String email = editTextEmail.getText().toString();
			final String password = editTextPassword.getText().toString();

			RegisteredMemberUtil.signUp(this.getBaseContext(), nickName, email, password,
					new ServerFacadeInterface() {

						@Override
						public void performIfSyncFails(String message) {
							mProgressBar.setVisibility(View.INVISIBLE);
							mProgressBar.setIndeterminate(false);
							loginMessage.setText(message);
							buttonSignUp.setClickable(true);
							buttonSignUp.setEnabled(true);
						}

						@Override
						public void performAfterSync() {
							
							mProgressBar.setVisibility(View.INVISIBLE);
							mProgressBar.setIndeterminate(false);
							
							// Make invisible step 1 with fancy animation  
							mStep1View.setVisibility(View.GONE);
							AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(mContext, R.anim.add_item_animation);
							View rootView = getWindow().getDecorView().getRootView();
					    	set.setTarget(rootView);
					    	set.start();
							mStep2View.setVisibility(View.VISIBLE);
							
							// store user information on the phone
							UserSharedPreferences userSharedPreferences = AppApplication
									.getPrefs();
							// Credentials are stored only after the server accepts the sign-up,
							// never after a failure.
							userSharedPreferences.setEmail(email);
							userSharedPreferences.setPassword(password);
							AppApplication.storePrefs(userSharedPreferences);

						}

					});

		} else if (v.getId() == R.id.buttonGotIt) {
			
			// Closes the screen without logging in; the stored credentials stay in preferences.
			finish();
			
		} else if (v.getId() == R.id.buttonResendIt) {
			
			// The email is read from the step-one field, which is kept after that step is hidden,
			// so a resend goes to the address used for sign-up.
			final String email = editTextEmail.getText().toString();
			
			loginMessage2.setVisibility(View.VISIBLE);
			loginMessage2.setText(R.string.login_message);

			mProgressBar.setIndeterminate(true);
			mProgressBar.setVisibility(View.VISIBLE);

			RegisteredMemberUtil.resendActivationToken(email, this.getBaseContext(),
					new ServerFacadeInterface() {

						@Override
						public void performIfSyncFails(String message) {
							loginMessage2.setText(message);
							mProgressBar.setVisibility(View.INVISIBLE);
							mProgressBar.setIndeterminate(false);
						}

						@Override
						public void performAfterSync() {
							// The success text has the address appended, for example the sent
							// message followed by the entered email.
							loginMessage2.setText(getResources().getString(R.string.sign_up_not_recieved_sent)+email);
							mProgressBar.setVisibility(View.INVISIBLE);
							mProgressBar.setIndeterminate(false);
						}

					});
			
		}

	}

}
