/*
 * Sends the activation request for a registered user and parses the XML reply. doWork builds the
 * regact URL from AppConfig with the URL-encoded user name, verification code, os.name and
 * os.version, and hands RegActivateCallback to the network session. The callback calls parseXml,
 * which fills status and message, and then stores the credentials kept in userName and password.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * 激活
 * 
 */
public final class RegActivateTask extends AbstractTask {
	/** 注册时窗体传递的字符串 */
	String userName = "";

	/** 注册时窗体传递的字符串 */
	String password = "";

	/** 上传的验证码， */
	private String verifyCode = "";

	/** 返回信息， */
	String status = "";

	/** 返回信息 */
	String message = "";

	/** 接口回调 */
	private AbstractHttpHandler callback;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param resultSender
	 *            结果通知对象
	 * @param user
	 *            用户名
	 * @param pwd
	 *            密码
	 * @param vcode
	 *            验证码
	 */
	public RegActivateTask(final Context context,
			final ServiceResultSender resultSender, final String user,
			final String pwd, final String vcode) {
		super(context, resultSender);
		callback = new RegActivateCallback(this);

		userName = user;
		password = pwd;
		verifyCode = vcode;
	}

	/** 工作 **/
	@Override
	public final void doWork() {
		// 完整的接口地址
		AppConfig cfg = AppConfig.getInstance(context);
		String url = cfg.getFunctionEntry("regact",
				"/mservices/phone/regact.action");
		// Only the user name and verification code are sent; the password is not part of the
		// request and is used only when the callback stores the account.
		url = url + "?user=" + StringUtil.urlEncode(userName);
		url = url + "&vcode=" + StringUtil.urlEncode(verifyCode);
		// 操作系统类型与版本
		String ostype = System.getProperty("os.name");
		String osver = System.getProperty("os.version");
		url = url + "&psType=" + StringUtil.urlEncode(ostype);
		url = url + "&osVersion=" + StringUtil.urlEncode(osver);
		// 请求接口
		networkSession.request("", url, null, null, callback, getExtra());
	}

	/** 分析返回数据的XML **/
	protected final void parseXml(InputStream stream, String encoding) {
		try {
			KXmlParser parser = new KXmlParser();
			// The encoding argument is not passed on; null lets the parser detect the encoding
			// from the stream.
			parser.setInput(stream, null);

			// The first nextTag moves to the root element. Each loop turn reads one child start
			// tag, and the loop ends when nextTag returns the root's END_TAG.
			parser.nextTag();
			while (XmlPullParser.START_TAG == parser.nextTag()) {
				String name = parser.getName();

				if (name == null || name.length() <= 0) {
					continue;
				}

				if ("status".equals(name)) {
					// nextText leaves the parser on the element's end tag, so the next nextTag
					// reaches the following sibling.
					status = parser.nextText();
				} else if ("msg".equals(name)) {
					message = parser.nextText();
				} else {
					// Unknown elements are skipped whole so their children are not read as
					// top-level fields.
					parser.skipSubTree();
					Log.e(TAG, "[RegisterActTask.parseXml] Unsupported value: "
							+ name);
				}
			}
		} catch (Exception ex) {
			// Malformed XML is only logged; fields keep whatever was parsed before the failure.
			Log.e(TAG, "[RegisterActTask.parseXml]", ex);
		}
	}

	/**
	 * Shared with RegActivateCallback for its log lines.
	 */
	static final String TAG = "RegActivateTask";

}
