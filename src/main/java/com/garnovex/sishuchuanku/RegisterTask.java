/*
 * Submits a registration and parses the XML replies for it. doWork sends the regmsp request with
 * RegisterCallback, which may send a follow-up SMS request whose reply goes to RequestSmsCallback.
 * Both callbacks read and write this task's package-private fields, so the parsed status, message,
 * resultData and cmd are shared across both replies. toBundle adds needActivation to the result.
 */
package com.garnovex.sishuchuanku;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * 提交注册
 * 
 */
public final class RegisterTask extends AbstractTask {
	static final String TAG = "RegisterTask";

	/** 注册时窗体传递的字符串 */
	String userName = "";

	/** 注册时窗体传递的字符串 */
	String password = "";

	/** 返回状态 */
	String status = "";

	/** 返回信息 */
	String message = "";

	/** 返回信息(临时登录用) */
	String resultData = "";

	/** 返回信息(临时登录用) */
	String cmd = "";

	/** 是否需要激活的标志 */
	boolean needActivation = true;

	/** 用户点击注册后，接口回调对象 */
	private AbstractHttpHandler callbackReg;

	/** 请求短信接口回调 */
	AbstractHttpHandler callbackSms;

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
	 */
	public RegisterTask(final Context context,
			final ServiceResultSender resultSender, final String user,
			final String pwd) {
		super(context, resultSender);
		callbackReg = new RegisterCallback(this);
		// callbackSms is package-private so that RegisterCallback can pass it to the follow-up SMS
		// request.
		callbackSms = new RequestSmsCallback(this);

		userName = user;
		password = pwd;
	}

	/** 工作 **/
	@Override
	public final void doWork() {
		// 完整的接口地址
		AppConfig cfg = AppConfig.getInstance(context);
		String url = cfg.getFunctionEntry("regmsp",
				"/mservices/phone/regmsp.action");
		url += "?user=" + StringUtil.urlEncode(userName);
		url += "" + StringUtil.urlEncode(password);
		// An English locale adds custom=eng to the request.
		if (DownloadProgressListener.isEnglishLocale(context)) {
			url += "&custom=eng";
		}
		// 请求接口
		networkSession.request("", url, null, null, callbackReg,
				getExtra());
	}

	/** 分析返回数据的XML **/
	protected final void parseXml(InputStream stream, String encoding) {
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(stream, null);

			// Same reading scheme as RegActivateTask: the root start tag first, then one child
			// start tag per loop turn until the root end tag.
			parser.nextTag();
			while (XmlPullParser.START_TAG == parser.nextTag()) {
				String name = parser.getName();

				if (name == null || name.length() <= 0) {
					continue;
				}

				if ("status".equals(name)) {
					status = parser.nextText();
				} else if ("msg".equals(name)) {
					message = parser.nextText();
				} else if ("".equals(name)) {
					resultData = parser.nextText();
				} else if ("cmd".equals(name)) {
					cmd = parser.nextText();
				} else {
					// Unknown elements are skipped whole and logged.
					parser.skipSubTree();
					Log.e(TAG, "[RegisterTask.parseXml] Unsupported value: "
							+ name);
				}
			}
		} catch (Exception ex) {
			// Parse errors are only logged, so fields keep the values read before the failure or
			// left from an earlier reply.
			Log.e(TAG, "[RegisterTask.parseXml]", ex);
		}
	}

	/** 结果中附加是否需要激活 **/
	@Override
	public final Bundle toBundle() {
		// need_act is added on top of whatever the base class puts in the bundle; it is true
		// unless the register reply had status 100.
		final Bundle bundle = super.toBundle();
		bundle.putBoolean("need_act", needActivation);
		return bundle;
	}

}
