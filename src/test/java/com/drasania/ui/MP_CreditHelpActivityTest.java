/*
 * Robolectric test that starts the credit-help screen with a "helpurl" extra. It checks that the
 * title bar shows the expected caption, that the web view loads exactly the URL passed in, and
 * that the title-bar back button finishes the screen.
 */
package com.drasania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.drasania.mpcontentcore.R;

@RunWith(RobolectricTestRunner.class)
public class MP_CreditHelpActivityTest {

	@Test
	public void showsTheHelpPageItWasGivenAndGoesBack() {
		// The activity reads the page address from the "helpurl" extra, so the key must match
		// exactly or nothing is loaded.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MP_CreditHelpActivity.class)
				.putExtra("helpurl", "http://127.0.0.1/help.html");
		// setup() drives the activity through create, start and resume, so its views exist and the
		// WebView has already been told to load.
		MP_CreditHelpActivity activity = Robolectric.buildActivity(MP_CreditHelpActivity.class, intent).setup().get();
		assertEquals("积分帮助", ((TextView) activity.findViewById(R.id.customer_title)).getText().toString());
		WebView web = (WebView) activity.findViewById(R.id.help_webview);
		assertEquals("http://127.0.0.1/help.html", shadowOf(web).getLastLoadedUrl());
		activity.findViewById(R.id.customer_title_back_btn).performClick();
		assertTrue(activity.isFinishing());
	}
}
