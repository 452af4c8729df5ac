/*
 * Sends a generated image to other apps. It can go to Weixin chats or the timeline through the SDK
 * instance held in MyApplication.iwxapi, as a reply to a request coming from Weixin, to the QQ app
 * by an explicit intent, or to any app that accepts images. Each path first logs its channel with
 * UmengUtil, then hands the image over by file path.
 */
package org.zendanex.xuanziti.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.File;

import org.zendanex.xuanziti.MyApplication;
import org.zendanex.xuanziti.R;

public class ForwardUtil {
	public static void shareToWeixin(Context context, boolean timeline,
			String imgPath) {
		if (timeline) {
			UmengUtil.shareChannel(context, "WeixinGroup");
		} else {
			UmengUtil.shareChannel(context, "Weixin");
		}

		UmengUtil.onShareWeixinMethod(context, "应用进入");

		// 判断微信是否存在
		if (!(MyApplication.iwxapi.isWXAppInstalled() || MyApplication.iwxapi
				.isWXAppSupportAPI())) {
			Toast.makeText(context, R.string.no_app_installed, Toast.LENGTH_SHORT)
					.show();
		} else {
			WXImageObject imgObj = new WXImageObject();
			imgObj.imagePath = imgPath;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			// The thumbnail is the decoded image recompressed as JPEG at falling quality until it
			// is under 32 KB or quality runs out. compressBitmap recycles the decoded bitmap, and
			// a file that fails to decode gives null thumbnail data.
			msg.thumbData = BitmapUtil.compressBitmap(
					BitmapFactory.decodeFile(imgPath), 32);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The id is img followed by the current time in milliseconds, so requests made in
			// different milliseconds get different ids.
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;

			MyApplication.iwxapi.sendReq(req);
		}
	}

	public static void shareFromWeixin(Context context, String imgPath,
			Bundle bundle) {
		UmengUtil.shareChannel(context, "Weixin");
		UmengUtil.onShareWeixinMethod(context, "微信进入");

		// 判断微信是否存在
		if (!(MyApplication.iwxapi.isWXAppInstalled() || MyApplication.iwxapi
				.isWXAppSupportAPI())) {
			Toast.makeText(context, R.string.no_app_installed, Toast.LENGTH_SHORT)
					.show();
		} else {
			WXImageObject imgObj = new WXImageObject();
			imgObj.imagePath = imgPath;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			msg.thumbData = BitmapUtil.compressBitmap(
					BitmapFactory.decodeFile(imgPath), 32);

			// The request is rebuilt from the bundle Weixin delivered so its transaction can be
			// copied into the response, which lets Weixin match the reply to its request.
			GetMessageFromWX.Req getMessageReq = new GetMessageFromWX.Req(
					bundle);

			GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
			resp.transaction = getMessageReq.transaction;
			resp.message = msg;

			MyApplication.iwxapi.sendResp(resp);
		}
	}

	public static void forwardQQ(Context context, String bitmapPath) {

		try {
			UmengUtil.shareChannel(context, "QQ");
			Intent intent = new Intent(Intent.ACTION_SEND);
			File fileqq = new File(bitmapPath);
			Uri uri = Uri.fromFile(fileqq);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent
					.setComponent(new ComponentName("com.tencent.mobileqq",
							"com.tencent.mobileqq.activity.JumpActivity"));
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(context, R.string.no_app_installed, Toast.LENGTH_SHORT)
					.show();
		}
	}

	public static void forwardOther(Context context, String bitmapPath) {

		UmengUtil.shareChannel(context, "Other");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM,
				Uri.parse("file://" + bitmapPath));
		context.startActivity(intent);

	}

	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
