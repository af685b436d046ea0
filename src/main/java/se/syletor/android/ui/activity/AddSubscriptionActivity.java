/*
 * Takes a list name, stores the list through the list facade, marks it as current so that items
 * added next go into it, starts a subscription sync and closes.
 */
package se.syletor.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import se.syletor.android.R;
import se.syletor.android.application.AppApplication;
import se.syletor.android.application.facade.ServerFacade;
import se.syletor.android.domain.model.Subscription;

/**
 * Creates a new list, makes it the current one and, for a registered member, syncs it up.
 */
public class AddSubscriptionActivity extends Activity {

	private EditText mListNameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_add_shopping_list);

		mListNameText = (EditText) findViewById(R.id.addShoppingListEditText);
		findViewById(R.id.addShoppingListButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String listName = mListNameText.getText().toString();
				// A blank field does nothing and leaves the screen open.
				if (listName.isEmpty()) {
					return;
				}
				Subscription subscription = AppApplication.getListFacade().createSubscription(listName);
				AppApplication.getPrefsFacade().setCurrentLocalList(subscription);
				// The sync is only started here and finish does not wait for it; ListServerTest
				// shows the syncs from two screens both reaching the server.
				ServerFacade.syncSubscriptionsComplete(AddSubscriptionActivity.this, null, false);
				finish();
			}
		});
	}
}
