package com.rensaria.android.apps.lion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.rensaria.android.R;

/**
 * Shows a stack trace passed in by intent and, on close, offers to mail it, then returns to
 * ProductShoppingActivity.
 */
public class CrashReportActivity extends Activity {

	public final static String EXTRA_STACKTRACE = "com.rensaria.androd.stackTrace";

	String stackTrace;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crash_report);
		findViewById(R.id.close).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// code to report the exception and then go to product shoppingActivity
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						String[] recipients = new String[] {
							"dev-team@mail.example",
							"qa-team@mail.example",};
						String[] cc = new String[] {
							"",};
						intent.putExtra(Intent.EXTRA_EMAIL, recipients);
						intent.putExtra(Intent.EXTRA_CC, cc);
						intent.putExtra(Intent.EXTRA_TEXT, stackTrace);
						intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Error report sample android app");
						intent.setType("message/rfc822");
						// The main screen is started first, so the chooser lands on top of it and
						// the user returns to the main screen once the mail is offered.
						startActivity(new Intent(CrashReportActivity.this, ProductShoppingActivity.class));
						startActivity(Intent.createChooser(intent, "This is the chooser title"));
						finish();
					}
				});

		TextView txtView=(TextView) findViewById(R.id.stackTrace);
		txtView.setHorizontallyScrolling(true);
		txtView.setMovementMethod(ScrollingMovementMethod.getInstance());
		txtView.setClickable(false);
		txtView.setLongClickable(false);	
		// Read after the click listener is set; the listener reads the field only when clicked, so
		// it still sees this value. A missing extra leaves it null and the layout text is kept.
		stackTrace = getIntent().getStringExtra(EXTRA_STACKTRACE);	
		if (stackTrace != null) {
			txtView.setText(stackTrace);
		}
	}

}
