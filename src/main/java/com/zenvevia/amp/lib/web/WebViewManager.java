/*
 * Holds an item id only for logging and turns HTML fragments into full pages, leaving full
 * documents unchanged.
 */
package com.zenvevia.amp.lib.web;

import android.util.Log;

/**
 * Prepares item content for display in a WebView.
 */
public class WebViewManager {
	private static final String TAG = "WebViewManager";

	private final int itemId;

	/**
	 * @param itemId the id of the item whose content is shown, or -1 when there is none; it is only logged
	 */
	public WebViewManager(int itemId) {
		this.itemId = itemId;
	}

	/**
	 * Returns the content as a whole HTML page. Content that already is a document (it starts with
	 * a doctype or an html tag) is returned as it is; a fragment is wrapped in html, head (with a
	 * viewport meta tag) and body. Null content gives an empty page.
	 */
	public String reformatHtml(String content, String itemType) {
		Log.d(TAG, "reformatHtml itemId=" + itemId + " itemType=" + itemType);
		if (content == null) {
			content = "";
		}
		// The content is trimmed and lowercased only for this test; the original content, with its
		// whitespace and case, is what gets returned. Example: "  <HTML>..." counts as a document,
		// while "<p>Hi</p>" is wrapped.
		String start = content.trim().toLowerCase();
		if (start.startsWith("<!doctype") || start.startsWith("<html")) {
			return content;
		}
		return "<html><head>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
				+ "</head><body>" + content + "</body></html>";
	}
}
