/*
 * Shows the about layout; its one button opens a chooser over the apps that handle a mailto
 * address.
 */
package se.syletor.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import se.syletor.android.R;

/**
 * Tells about the app; its button writes a mail to the makers.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		findViewById(R.id.sendMail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI lets only mail apps answer; the chooser lists
				// them under the given title.
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
				startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
		});
	}
}
