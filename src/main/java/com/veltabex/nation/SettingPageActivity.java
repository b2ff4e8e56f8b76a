/*
 * Settings screen with a back button and seven text rows. One shared touch listener greys a row
 * while it is pressed and turns it white again on release or cancel. On release it finds the row
 * by comparing the touched view with findViewById results. Depending on the row, it opens
 * TextViewActivity with title and body strings, opens the About or Contact Us activity, or starts
 * an e-mail chooser with a preset subject. Every touch listener returns true, so it consumes the
 * whole gesture and no click handling runs.
 */
package com.veltabex.nation;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class SettingPageActivity extends NationNewsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_page);

		ImageButton backButton = findViewById(R.id.setting_page_back_button);
		// Finishes on ACTION_UP. Returning true for ACTION_DOWN is what makes the later ACTION_UP
		// reach this listener.
		backButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					SettingPageActivity.this.finish();
				}
				return true;
			}
		});

		/*
		 * Declaring Views and attach onTouch listener to them.
		 */
		TextView termOfUseButton = findViewById(R.id.setting_page_term_of_use_text);
		TextView privacyPolicyButton = findViewById(R.id.setting_page_privacy_policy_text);
		TextView aboutNationNewsAppButton = findViewById(R.id.setting_page_about_nation_news_app_text);
		TextView contactUsButton = findViewById(R.id.setting_page_contact_us_text);
		TextView bugReportButton = findViewById(R.id.setting_page_bug_report_text);
		TextView featureRequestButton = findViewById(R.id.setting_page_feature_request_text);
		TextView generalInquiryButton = findViewById(R.id.setting_page_general_inquiry_text);
		

		
		/*
		 * Define a shared View.OnTouchListener and attach it to each
		 * button.
		 */
		CustomButtonOnTouchListener buttonOnTouchListener = new CustomButtonOnTouchListener();
		// The same instance serves all seven rows, so onTouch tells them apart by view identity.
		termOfUseButton.setOnTouchListener(buttonOnTouchListener);
		privacyPolicyButton.setOnTouchListener(buttonOnTouchListener);
		aboutNationNewsAppButton.setOnTouchListener(buttonOnTouchListener);
		contactUsButton.setOnTouchListener(buttonOnTouchListener);
		bugReportButton.setOnTouchListener(buttonOnTouchListener);
		featureRequestButton.setOnTouchListener(buttonOnTouchListener);
		generalInquiryButton.setOnTouchListener(buttonOnTouchListener);

	}

	private class CustomButtonOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Pressed highlight; ACTION_UP or ACTION_CANCEL restores white.
				v.setBackgroundColor(Color.LTGRAY);
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				v.setBackgroundColor(Color.WHITE);
				break;
			default:
				break;
			}
			
			// The action fires on any ACTION_UP the row receives, including one after the finger
			// has moved off it. ACTION_CANCEL only resets the colour.
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// findViewById returns the same view instances the listener was attached to, so
				// reference equality identifies the row.
				if (v == findViewById(R.id.setting_page_term_of_use_text)) {
					Intent textViewIntent = new Intent(
							getApplicationContext(), TextViewActivity.class);
					Bundle params = new Bundle();
					// TextViewActivity reads the "title" and "body" extras from this bundle.
					params.putString("title", getResources().getString(R.string.term_of_use_text));
					params.putString("body", getResources().getString(R.string.term_of_use_content_text));
					textViewIntent.putExtras(params);
					SettingPageActivity.this.startActivity(textViewIntent);
				} else if (v == findViewById(R.id.setting_page_privacy_policy_text)) {
					Intent textViewIntent = new Intent(
							getApplicationContext(), TextViewActivity.class);
					Bundle params = new Bundle();
					params.putString("title", getResources().getString(R.string.privacy_policy_text));
					params.putString("body", getResources().getString(R.string.privacy_policy_content_text));
					textViewIntent.putExtras(params);
					SettingPageActivity.this.startActivity(textViewIntent);
				}else if (v == findViewById(R.id.setting_page_about_nation_news_app_text)) {
					Intent intent = new Intent(getApplicationContext(), AboutNationNewsActivity.class);
					SettingPageActivity.this.startActivity(intent);
				} else if (v == findViewById(R.id.setting_page_contact_us_text)) {
					Intent intent = new Intent(getApplicationContext(), ContactUsActivity.class);
					SettingPageActivity.this.startActivity(intent);
				} else if (v == findViewById(R.id.setting_page_bug_report_text)) {
					// The three mail rows differ only in the subject passed to sendMailToIntent.
					sendMailToIntent("[Nation News App]Bug Report");
				} else if (v == findViewById(R.id.setting_page_feature_request_text)) {
					sendMailToIntent("[Nation News App]Feature Request");
				} else if (v == findViewById(R.id.setting_page_general_inquiry_text)) {
					sendMailToIntent("[Nation News App]General Inquiry");
				}
			}
			return true;
		}
	}

	/*
	 * Open an e-mail chooser for a new E-mail with the given subject.
	 */
	private void sendMailToIntent(String mailTitle) {
		// ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle mail.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "support@newsapp.example", null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTitle);
		// The chooser is shown even when a default mail app is set; "Send E-mail" is its title.
		startActivity(Intent.createChooser(emailIntent, "Send E-mail"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_setting_page, menu);
		// Returning true displays the inflated menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed here with no further action; other items go to the
			// superclass.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
