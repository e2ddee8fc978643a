package com.drasania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import com.drasania.AppDriver;
import com.drasania.model.MainMenuItemBean;
import com.drasania.mplportal.R;

/**
 * A page the app's WebView loaded from the backend stand-in. Robolectric's WebView runs no JavaScript, so this plays the
 * browser's part: it fetches the page, reports it loaded to the app's clients, and runs the page's script calls on the
 * objects the app registered with addJavascriptInterface.
 */
class WebPage {
	final WebView view;
	final String url;
	final String html;

	private WebPage(WebView view, String url, String html) {
		this.view = view;
		this.url = url;
		this.html = html;
	}

	/** Waits until the screen's WebView loads a page, fetches it and reports it loaded, with its meta read by the app's script. */
	static WebPage load(Activity screen, int webviewId) throws Exception {
		final WebView view = (WebView) screen.findViewById(webviewId);
		final ShadowWebView shadow = shadowOf(view);
		// loadUrl also records "javascript:" calls, so this waits for a real http page.
		AppDriver.idleUntil(() -> shadow.getLastLoadedUrl() != null && shadow.getLastLoadedUrl().startsWith("http"));
		String url = shadow.getLastLoadedUrl();
		assertNotNull("no page loaded", url);
		return open(view, url);
	}

	/** The browser's part of loading the page at url into the view. */
	private static WebPage open(WebView view, String url) throws Exception {
		ShadowWebView shadow = shadowOf(view);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		String html;
		// For status 400 or above, getInputStream throws. The error stream still gives the body.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			html = new String(in.readAllBytes(), "UTF-8");
		}
		WebPage page = new WebPage(view, url, html);
		// Same order as a browser: started, title, finished, then the meta replies that
		// onPageFinished asked for.
		shadow.getWebViewClient().onPageStarted(view, url, null);
		if (shadow.getWebChromeClient() != null)
			shadow.getWebChromeClient().onReceivedTitle(view, page.find("<title>(.*?)</title>"));
		shadow.getWebViewClient().onPageFinished(view, url);
		// the app's onPageFinished asks the page for its meta through origami.showSource
		Object origami = shadow.getJavascriptInterface("origami");
		if (origami != null) {
			for (String meta : new String[] { "contentId", "description", "thumb" })
				call(origami, "showSource", meta + "[OF]" + page.find("<meta name=\"" + meta + "\" content=\"(.*?)\">"));
		}
		// Runs whatever the app's callbacks posted.
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	/** The user's refresh (title bar's right button): the app reloads the view, the page is fetched again. */
	WebPage refresh(Activity screen, int refreshButtonId) throws Exception {
		int before = shadowOf(view).getReloadInvocations();
		screen.findViewById(refreshButtonId).performClick();
		// Each click must cause exactly one reload.
		assertEquals("no reload", before + 1, shadowOf(view).getReloadInvocations());
		return open(view, url);
	}

	/** The page's text paragraph. */
	String text() {
		return find("<p id=\"text\">(.*?)</p>");
	}

	/** Taps the page's button: runs its onclick, a call of a bridge object the app registered. */
	void click(String buttonId) throws Exception {
		// &amp; is decoded last, so "&amp;quot;" ends up as "&quot;" and is not decoded twice.
		String onclick = find("<button id=\"" + buttonId + "\" onclick=\"(.*?)\">").replace("&quot;", "\"").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&amp;", "&");
		// The whole onclick must be window.<bridge>.<method>(…), with an optional single-quoted
		// argument.
		Matcher m = Pattern.compile("window\\.(\\w+)\\.(\\w+)\\('?(.*?)'?\\)").matcher(onclick);
		if (!m.matches())
			throw new AssertionError("no script call in " + onclick);
		Object bridge = shadowOf(view).getJavascriptInterface(m.group(1));
		assertNotNull("no bridge " + m.group(1), bridge);
		// With no argument, the zero-parameter method is looked up.
		if (m.group(3).isEmpty())
			call(bridge, m.group(2));
		else
			call(bridge, m.group(2), m.group(3));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void call(Object bridge, String method, String... args) throws Exception {
		// Every parameter is a String. getMethod finds only public methods with exactly this many
		// parameters.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		m.setAccessible(true);
		m.invoke(bridge, (Object[]) args);
	}

	private String find(String regex) {
		Matcher m = Pattern.compile(regex).matcher(html);
		// "" rather than null when nothing matches.
		return m.find() ? m.group(1) : "";
	}

	/** Taps the main menu's item with this code (for items that start no screen of the app). */
	static void tapItem(Activity menu, String code) {
		ListView list = (ListView) menu.findViewById(R.id.menuList);
		for (int i = 0; i < list.getCount(); i++) {
			if (code.equals(((MainMenuItemBean) list.getItemAtPosition(i)).getMenuItemCode())) {
				// The position is passed as the id too.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + code);
	}

	/** Text of the latest toast (MyToast shows its text in a TextView). */
	static String toast() {
		// null when no toast was shown since the last reset.
		if (ShadowToast.getLatestToast() == null)
			return null;
		if (ShadowToast.getLatestToast().getView() instanceof TextView)
			return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	static void clearToasts() {
		ShadowToast.reset();
	}
}
