/*
 * Renders one page of the splash guide. An ordinary page is an ImageView with the resource as its
 * background. The last page inflates the resource as a layout. When Wi-Fi is up and the host
 * SplashActivity offers an app marked to show, it fills in the app's name and text, loads its icon
 * on a worker thread and lets the user toggle the install choice. The choice and the icon go back
 * to the host through setDownload and setNotificationIcon.
 */
package org.zendanex.xuanziti.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.zendanex.xuanziti.R;
import org.zendanex.xuanziti.activity.SplashActivity;
import org.zendanex.xuanziti.model.SplashRecommendApp;
import org.zendanex.xuanziti.util.UmengUtil;

public final class GuideFragment extends Fragment {
	private int imageResource;
	private Activity instance;
	private SplashActivity activity;
	/**
	 * Starts true, matching the checked state; each click on the box flips it together with the
	 * host's flag.
	 */
	private boolean isDownload = true;
	private SplashRecommendApp app;
	private boolean isLastPage;

	public static GuideFragment newInstance(int imageResource, boolean isLastPage) {
		final GuideFragment guideFragment = new GuideFragment();
		// These fields are set directly rather than through arguments, so onSaveInstanceState and
		// onCreate carry them across recreation under the keys "imageResouce" and "is4".
		guideFragment.imageResource = imageResource;
		guideFragment.isLastPage = isLastPage;
		return guideFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			imageResource = savedInstanceState.getInt("imageResouce");
			isLastPage = savedInstanceState.getBoolean("is4");
		}
		// Used as the Context for the plain ImageView built on ordinary pages.
		instance = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = null;
		if (isLastPage) {
			// Relies on onAttach having stored the host; a null app falls through to the
			// default-image branch.
			app = activity.getApp();
			view = inflater.inflate(imageResource, null);
			final RelativeLayout recommend = (RelativeLayout) view.findViewById(R.id.rl_recommend);
			ImageView defaultImage = (ImageView) view.findViewById(R.id.iv_default);

			if (isWifiConnected() && app != null && app.isShow()) {
				UmengUtil.onEvent(activity, UmengUtil.SHOW_RECOMMEND);
				final ImageView icon = (ImageView) view.findViewById(R.id.iv_icon_title);
				final TextView title = (TextView) view.findViewById(R.id.tv_text_title);
				final TextView message = (TextView) view.findViewById(R.id.tv_body);
				final ImageView box = (ImageView) view.findViewById(R.id.iv_box);
				final TextView box_title = (TextView) view.findViewById(R.id.tv_box_title);

				recommend.setVisibility(View.VISIBLE);
				defaultImage.setVisibility(View.GONE);
				String appName = app.getAppName();
				String appExplanation = app.getAppExplanation();
				title.setText(appName);
				message.setText(appExplanation);
				box.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (isDownload) {
							activity.setDownload(false);
							isDownload = false;
							box.setImageResource(R.drawable.splash4_unchecked);
							box_title.setText(getString(R.string.no_installation));
						} else {
							activity.setDownload(true);
							isDownload = true;
							box.setImageResource(R.drawable.splash4_checked);
							box_title.setText(getString(R.string.installation));
						}
					}
				});

				// Created on the thread running onCreateView, so handleMessage runs there and may
				// touch the views. A what of 1 carries the downloaded bitmap; a what of 2 means
				// the download failed and the bundled logo is used instead.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						Bitmap bitmap = null;
						switch (msg.what) {
						case 1:
							bitmap = (Bitmap) msg.obj;
							break;
						case 2:
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.uclogo_72);
							activity.setNotificationIcon(bitmap);
							break;
						default:
							break;
						}
						// When the stream cannot be decoded, a what of 1 arrives with a null
						// bitmap, and both icons stay unchanged.
						if (bitmap != null) {
							activity.setNotificationIcon(bitmap);
							icon.setImageBitmap(bitmap);
						}
						super.handleMessage(msg);
					}
				};

				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap pngBM = null;
						Message msg = handler.obtainMessage();
						try {
							// A malformed URL or any I/O failure is reported as what 2, so the
							// page still gets an icon.
							URL picUrl = new URL(app.getIconPath());
							InputStream is = picUrl.openStream();
							pngBM = BitmapFactory.decodeStream(is);
							is.close();
							msg.what = 1;
							msg.obj = pngBM;
							handler.sendMessage(msg);
						} catch (MalformedURLException e) {
							msg.what = 2;
							handler.sendMessage(msg);
							e.printStackTrace();
						} catch (IOException e) {
							msg.what = 2;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				// With no recommendation shown, the host is told not to download, whatever
				// isDownload holds.
				activity.setDownload(false);
				recommend.setVisibility(View.GONE);
				defaultImage.setVisibility(View.VISIBLE);
			}
		} else {
			ImageView imageView = new ImageView(instance);
			imageView.setBackgroundResource(imageResource);
			view = imageView;
		}
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("imageResouce", imageResource);
		outState.putBoolean("is4", isLastPage);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be a SplashActivity; any other host throws
		// ClassCastException here.
		this.activity = (SplashActivity) activity;
		super.onAttach(activity);
	}

	public boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Returns false when the device reports no Wi-Fi network info, which keeps the
		// recommendation hidden.
		return wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
	}
}
