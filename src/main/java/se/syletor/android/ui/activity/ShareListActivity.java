/*
 * Screen for sharing one subscribed shopping list with another registered user by email, or for
 * emailing an invitation. onCreate needs a listId extra, a registered member and a subscription
 * that already has a server key, and closes early otherwise. The share button checks the address
 * and then calls shareListWithUser, which locks the inputs during the server call and, on success,
 * pushes a notice to the recipient and closes.
 */
package se.syletor.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.enums.Errors;
import se.syletor.android.application.facade.ListFacade;
import se.syletor.android.application.facade.ServerFacadeInterface;
import se.syletor.android.application.facade.UserSharedPreferencesFacade;
import se.syletor.android.application.impl.LogUtil;
import se.syletor.android.domain.model.Subscription;
import se.syletor.android.domain.model.UserSharedPreferences;
import se.syletor.android.infrastructure.util.RegisteredMemberUtil;
import se.syletor.android.ui.fragments.ShoppingListFragment;

public class ShareListActivity extends Activity{
	
	private EditText mShareListText;	
	
	private TextView mTitleTextView;
	
	private Button mShareButton;
	
	private Button mSendInvitationButton;
	
	private ProgressBar mProgressBar;
	
	private TextView mNoUserText;
	
	private UserSharedPreferences mUserSharedPreferences;
	
	private Subscription mCurrentSubscription;
	
	private ListFacade mListFacade;
		
	private UserSharedPreferencesFacade mUserSharedPreferencesFacade;
	
	private long mListId;
	
	/**
	 * Handles only the share button, and does nothing while the text field is empty.
	 */
	private class OnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			if( v.getId() == R.id.shareListButton && !mShareListText.getText().toString().isEmpty()){
				
				// An input that is not in email form shows the no-user error; no request is sent.
				if(!Patterns.EMAIL_ADDRESS.matcher(mShareListText.getText().toString()).matches()){
					mNoUserText.setText(Errors.NO_USER.getMessage());					
					mNoUserText.setVisibility(View.VISIBLE);
				}
				else if(mCurrentSubscription.getShoppingListKey() != null){
					shareListWithUser();					
				} else {
					Toast.makeText(ShareListActivity.this, getResources().getString(R.string.shared_list_not_synced_yet), Toast.LENGTH_SHORT).show();
					finish();
				}				
				
			}
			
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature must be requested before setContentView, which runs further down.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		mUserSharedPreferencesFacade = AppApplication.getPrefsFacade();
		mUserSharedPreferences = AppApplication.getPrefs();
		
		// -1 is the default when no listId extra was passed, so it marks a missing id.
		this.mListId = getIntent().getLongExtra("listId", -1);
		if(mListId == -1){
			Toast.makeText(this, "Something went horribly wrong!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
				
		this.mListFacade = AppApplication.getListFacade();
		this.mCurrentSubscription = this.mListFacade.findSubscriptionByLocalSubscriptionId(this.mListId);		
		
		// Login is checked before the sync state. An unregistered user is sent to log in even when
		// the subscription is also missing.
		if(!mUserSharedPreferencesFacade.isRegisteredMember()){			
			ApplicationLaunchActivity.loginIsNeeded(this);
			finish();
			return;
		}
		else if(mCurrentSubscription == null || mCurrentSubscription.getKey() == null || mCurrentSubscription.getKey().getId() == 0){
			Toast.makeText(this, getResources().getString(R.string.shared_list_not_synced_yet), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
				
		setContentView(R.layout.content_share_list);
		
		mProgressBar =  (ProgressBar) findViewById(R.id.progress_horizontal);
				
		mTitleTextView = (TextView) findViewById(R.id.shareListTitle);			
		mShareListText = (EditText) findViewById(R.id.shareListEditText);
		mShareButton = (Button) findViewById(R.id.shareListButton);
		mSendInvitationButton = (Button) findViewById(R.id.sendInvitationButton);
		
		mNoUserText = (TextView) findViewById(R.id.noUserText);
		
		String titleString = getResources().getString(R.string.share_list_title);
		// The list name is quoted before being put into the format string, so a list named Food
		// shows as 'Food'.
		mTitleTextView.setText(String.format(titleString, "'"+mCurrentSubscription.getListName()+"'"));
		
		mShareButton.setOnClickListener(new OnClickListener());
		
		mSendInvitationButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String recipient = mShareListText.getText().toString();
				// An invalid or empty address becomes an empty recipient, so the mail app opens
				// with the To field left blank rather than filled with bad text.
				recipient = !recipient.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(mShareListText.getText().toString()).matches() ? recipient:"";
				
				String nick = mUserSharedPreferences.getUserNick();
				
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri
						.fromParts("mailto", recipient, null));				
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, nick+" want's you to join Beanie's List");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi!\n"+nick+" wants you to join Beanie's List so they can share their grocery lists with you!\nhttp://download.example" );
				startActivity(Intent.createChooser(emailIntent, "Send email..."));
				
			}
		});

	
	}
	
	/**
	 * Requires mCurrentSubscription to be set and the layout views to be bound, as onCreate
	 * ensures before any click can happen.
	 */
	public void shareListWithUser(){

		this.mNoUserText.setVisibility(View.GONE);
		// Every input is disabled until one of the two callbacks re-enables it, so a second share
		// cannot start while the first is still running.
		mShareButton.setClickable(false);
		mShareButton.setEnabled(false);
		mSendInvitationButton.setEnabled(false);
		this.mShareListText.setEnabled(false);
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(View.VISIBLE);
		
		LogUtil.d(ShoppingListFragment.class, "shareListWithUser");
		
		// Captured as final so that the success callback pushes to the same address that was
		// shared with, even though the field is cleared later.
		final String shareWithUserId = this.mShareListText.getText().toString();
		
		RegisteredMemberUtil.shareListWithUser(this.getBaseContext(),
				shareWithUserId, mCurrentSubscription.getServerShoppingListId(),
				new ServerFacadeInterface() {

					@Override
					public void performAfterSync() {
						mProgressBar.setVisibility(View.INVISIBLE);
						mProgressBar.setIndeterminate(false);
						mSendInvitationButton.setEnabled(true);
						ShareListActivity.this.mShareListText.setEnabled(true);
						ArrayList<String> recievers = new ArrayList<String>();
						recievers.add(shareWithUserId);
						// Only after a successful share is a "SharedList" push sent to the single
						// recipient; it carries an empty message.
						RegisteredMemberUtil.pushToUsers(ShareListActivity.this.getBaseContext(), "SharedList", "", recievers);
						mShareButton.setClickable(true);
						mShareButton.setEnabled(true);
						ShareListActivity.this.mShareListText.setText("");
						// The activity closes right after the UI reset, so the reset matters only
						// while the activity is finishing.
						finish();
					}

					@Override
					public void performIfSyncFails(String message) {
						mProgressBar.setVisibility(View.INVISIBLE);
						mProgressBar.setIndeterminate(false);
						mSendInvitationButton.setEnabled(true);
						ShareListActivity.this.mShareListText.setEnabled(true);
						mShareButton.setClickable(true);
						mShareButton.setEnabled(true);
						// For the no-user error, the label is only made visible and keeps its
						// current text. Any other message replaces the label text.
						if (message.equals(Errors.NO_USER.getMessage())) {
							mNoUserText.setVisibility(View.VISIBLE);
						} else {
							mNoUserText.setVisibility(View.VISIBLE);
							mNoUserText.setText(message);
						}
					}

				});
		
	}
	
}
