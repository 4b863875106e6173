/*
 * Sends a request to change the phone user's name and password, then parses the reply into public
 * fields. doWork takes the "moduser" function entry and adds user and passwd as URL parameters
 * only when they are non-empty. The reply goes to the ModifyUserCallback created in the
 * constructor.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * 修改手机用户名
 *
 */
public final class ModifyUserTask extends AbstractTask{
	public String status = "";
	public String message = "";

	/**
	 * Filled from the reply's "password" tag; it stays empty when the reply has none.
	 */
	public String newPassword = "";

	String user = "";
	String passwd = "";
	private AbstractHttpHandler callback;

	public ModifyUserTask(Context ctx, ServiceResultSender sender, String user, String passwd) {
		super(ctx, sender);
		this.callback = new ModifyUserCallback(this);
		this.user = user;
		this.passwd = passwd;
	}

	@Override
	public final void doWork() {
		// 取function entry
		String url = AppConfig.getInstance(context).getFunctionEntry("moduser", "/mservices/phone/s/moduser.action");
		
		if (null!=user && user.length()>0) {
			url = StringUtil.setUrlParam(url, "user", user);
		}
		if (null!=passwd && passwd.length()>0) {
			url = StringUtil.setUrlParam(url, "passwd", passwd);
		}
		networkSession.request("", url, null, null, callback, getExtra());
	}

	/**
	 * Tag names are lower-cased before matching: status, msg and password are kept, username is
	 * read and ignored, and other names are logged. The method returns true only when the whole
	 * document was read without an exception. A failure leaves fields parsed earlier in place and
	 * returns false without setting an error on the task.
	 */
	protected final boolean parseXml(InputStream in, String charset) {
		boolean result = false;
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(in, null);

			parser.nextTag();
			while (XmlPullParser.START_TAG == parser.nextTag()) {
				String oname = parser.getName();
				String value= parser.nextText();
				if (null!=oname&&oname.length()>0) {
					String name = oname.toLowerCase();
					if ("status".equals(name)) {
						status = value;
					} else if ("msg".equals(name)) {
						message = value;
					} else if ("support".equals(name)) {
						"true".equals(value.toLowerCase());
					} else if ("username".equals(name)) {
						;	// 不使用
					} else if ("password".equals(name)) {
						newPassword = value;
					} else {
						Log.e("ModifyUserTask", "[ModifyUser.parseXml] Unsupported value: "+name);
					}
				}
			}
			result = true;
		} catch (Exception e) {
			Log.e("ModifyUserTask", "[ModifyUser.parseXml]", e);
		}
		return result;
	}
}
