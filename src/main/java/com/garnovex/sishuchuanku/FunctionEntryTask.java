/*
 * Fetches the function-entry list from the configured server and stores it in ConfStore under the
 * "functionentry" group. doWork sends the request, and FunctionEntryResponseHandler calls back
 * into parseResponse with the reply. parseResponse writes each title/entry pair, a fetch timestamp
 * and the server host, then has AppConfig reload its entries.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class FunctionEntryTask extends AbstractTask {
	private String serverUrl;

	public FunctionEntryTask(Context context, ServiceResultSender serviceResultSender) {
		super(context, serviceResultSender);
		this.serverUrl = "";

		AppConfig config = AppConfig.getInstance(this.context);
		serverUrl = StringUtil.replaceHost(
				config.serverUrl,
				config.serverHost);
	}

	@Override
	public final void doWork() {
		AbstractHttpHandler responseHandler = new FunctionEntryResponseHandler(this);
		responseHandler.setContentCheck(false);
		networkSession.executeRequest("", this.serverUrl, null, null, responseHandler, false, getExtra());
	}

	protected final boolean parseResponse(byte[] response) {
		boolean result = true;
		String title = null;

		try {
			ByteArrayInputStream stream = new ByteArrayInputStream(response);
			KXmlParser parser = new KXmlParser();
			parser.setInput(stream, null);
			// Two nextTag calls step onto the root start tag and then onto its first child. Each
			// child is read as an item whose leaf elements hold title and entry.
			parser.nextTag();
			parser.nextTag();
			boolean exist = false;
			String entry = null;
			while (XmlPullParser.START_TAG == parser.getEventType()) {
				if (XmlPullParser.START_TAG == parser.nextTag()) {
					while (XmlPullParser.START_TAG == parser.getEventType()) {
						String name = parser.getName();
						String text = parser.nextText();
						if ("title".equals(name)) {
							title = text;
						} else if ("entry".equals(name)) {
							entry = text;
						} else {
							Log.e("FunctionEntryTask", "Unsupported tag: "
									+ name + "=" + text);
						}

						parser.nextTag();
					}
				}

				// Moves past the item's end tag, either to the next item's start tag or to the
				// root's end tag, which ends the loop.
				parser.nextTag();

				ConfStore.setConfValue(context.getContentResolver(), "functionentry", title, entry);
				exist = true;
			}

			if (exist) {
				long now = System.currentTimeMillis();
				ConfStore.setConfValue(context.getContentResolver(), "functionentry", "_LastFetchTime", "" + now);
				AppConfig.getInstance(context).loadFunctionEntries(context.getContentResolver());
			}

			ConfStore.setConfValue(context.getContentResolver(), "functionentry", "server_host", AppConfig.getInstance(context).serverHost);
		} catch (Exception e) {
			Log.e("FunctionEntryTask", "" + e, e);

			// A false return also makes the response handler record its own -6 invalid-data error
			// after this one.
			this.setError(-1, context.getResources().getString(R.string.connect_server_fail));

			result = false;
		}

		return result;
	}

	@Override
	public final void notifyListener() {
		if (!this.isCancelled()) {
			super.notifyListener();
		}
	}
}
