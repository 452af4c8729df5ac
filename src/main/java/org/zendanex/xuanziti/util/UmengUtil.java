/*
 * Thin wrappers over MobclickAgent.onEvent. Each uses a fixed event id and a label that tells
 * cases apart, so reports group under one event per feature.
 */
package org.zendanex.xuanziti.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UmengUtil {

	/**
	 * onEvent:方法用于计数事件,当没有参数的时候；使用该方法
	 * 
	 * @param context
	 * @param eventId
	 */
	public static void onEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	/**
	 * 应用推广事件
	 */
	// 更多字体按钮
	private static final String BUTTON_MOREFONTCOUNT = "button_morefontcount";

	/**
	 * Every click that leads to the app promotion counts under the same event id, and the label
	 * names where the click came from.
	 */
	public static void onEventForApply(Context context, String label) {
		// 根据label来区分那里点击了到应用推广
		MobclickAgent.onEvent(context, BUTTON_MOREFONTCOUNT, label);
	}

	/**
	 * 分享到微信方式 分享进入
	 */
	public static final String SHARE_TO_WX_METHOD = "share_to_wx_method";

	/**
	 * ForwardUtil sends one label when sharing starts inside the app and another when answering a
	 * request from Weixin.
	 */
	public static void onShareWeixinMethod(Context context, String label) {
		// 根据label来区分点击的哪种分享方式，朋友圈 和 好友 或者自定义进入
		MobclickAgent.onEvent(context, SHARE_TO_WX_METHOD, label);
	}

	/**
	 * 分享事件
	 */
	public static final String EVENT_SHARE_CHANNEL = "share_channel";

	/**
	 * 分享的渠道 友盟自定义事件
	 * 
	 * @param label
	 */
	public static void shareChannel(Context context, String label) {
		// ForwardUtil passes the labels Weixin, WeixinGroup, QQ and Other here.
		MobclickAgent.onEvent(context, EVENT_SHARE_CHANNEL, label);
	}

	/**
	 * 字体选中事件
	 */
	public static final String FONT_SELECTED = "font_selected";

	public static void onEventFont(Context context, String label) {
		// 根据label来区分选中了哪个字体
		MobclickAgent.onEvent(context, FONT_SELECTED, label);
	}

	/**
	 * 开始显示开屏推荐应用的事件
	 */
	public static final String SHOW_RECOMMEND = "show_splah_recommend";
	/**
	 * 开始下载开屏页推荐应用的事件
	 */
	public static final String START_DOWNLOAD = "download_splash_recommend";
	/**
	 * 下载结束开屏页推荐应用的事件
	 */
	public static final String END_DOWNLOAD = "downloaded_splash_recommend";

}
