/*
 * Holds one app that the splash screen may recommend: its name, icon path, download path,
 * description text and a show flag, all set by the constructor and changeable through plain
 * getters and setters. JsonUtil.getRecommendApp builds it from an online config JSON string and
 * returns null instead of a half-filled object when any field is missing.
 */
package org.zendanex.xuanziti.model;

/**
 * 开屏界面推荐的应用
 */
public class SplashRecommendApp {

	// app名称
	private String appName;
	// app图标路径
	private String iconPath;
	// 下载地址
	private String downloadPath;
	// 应用描述
	private String appExplanation;
	// 是否显示
	private boolean isShow;

	/**
	 * 
	 * @param appName
	 *            应用名称
	 * @param iconPath
	 *            应用图标
	 * @param downloadPath
	 *            应用下载地址
	 * @param appExplanation
	 *            应用描述
	 * @param isShow
	 *            是否显示
	 */
	public SplashRecommendApp(String appName, String iconPath,
			String downloadPath, String appExplanation, boolean isShow) {
		this.appName = appName;
		this.iconPath = iconPath;
		this.downloadPath = downloadPath;
		this.appExplanation = appExplanation;
		this.isShow = isShow;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	/**
	 * The getter and setter follow the JavaBean boolean style, so the property reads as show;
	 * JsonUtil turns the config integer into this flag, any value above 0 meaning true.
	 */
	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public String getAppExplanation() {
		return appExplanation;
	}

	public void setAppExplanation(String appExplanation) {
		this.appExplanation = appExplanation;
	}
}
