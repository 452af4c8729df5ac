/*
 * Turns JSON text into model objects: the font list from the bundled config, a list of recommended
 * apps, and the splash recommendation read from Umeng online config parameters. Bad JSON never
 * throws out of these methods. An error in the whole text gives an empty list or null, and a bad
 * list element is printed and left out.
 */
package org.zendanex.xuanziti.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.zendanex.xuanziti.model.ApplyModel;
import org.zendanex.xuanziti.model.FontModel;
import org.zendanex.xuanziti.model.SplashRecommendApp;

public class JsonUtil {

	public static List<FontModel> parseFontData(String fontInfo) {
		List<FontModel> fontModels = new ArrayList<FontModel>();

		JSONArray array = null;
		try {
			array = new JSONArray(fontInfo);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				FontModel fontModel = new FontModel();
				try {
					JSONObject jsonObject = array.getJSONObject(i);
					fontModel.setFontName(jsonObject.getString("fontName"));
					fontModel.setFontLiteration(jsonObject
							.getString("fontLiteration"));
					fontModel.setFontPath(jsonObject.getString("fontPath"));
					JSONArray colorArray = jsonObject.getJSONArray("textcolor");
					int alength = colorArray.length();
					String[] fontColor = new String[alength];
					for (int j = 0; j < alength; j++) {
						fontColor[j] = colorArray.getString(j);
					}
					fontModel.setFontColor(fontColor);
					// Adding only after every field is read means an element missing, say,
					// textcolor is skipped whole rather than added half-filled.
					fontModels.add(fontModel);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		return fontModels;
	}

	public static List<ApplyModel> parseApplyData(String applyInfo,
			Context context) {
		List<ApplyModel> applies = new ArrayList<ApplyModel>();

		JSONArray jsonarray = null;
		try {
			jsonarray = new JSONArray(applyInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonarray != null) {
			for (int i = 0; i < jsonarray.length(); i++) {
				try {
					JSONObject jsonObject = jsonarray.getJSONObject(i);
					ApplyModel model = new ApplyModel();
					model.setApplyName(jsonObject.getString("softName"));

					String packageName = jsonObject.getString("packageName");
					// The entry for this app's own package is dropped, so the app never recommends
					// itself.
					if (packageName.equals(context.getPackageName()))
						continue;
					model.setApplyPkg(packageName);
					model.setApplysize(jsonObject.getInt("size"));
					model.setApplyDesc(jsonObject.getString("desc"));
					model.setIconUrl(jsonObject.getString("icon"));
					applies.add(model);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return applies;

	}

	public static SplashRecommendApp getRecommendApp(Context context) {
		SplashRecommendApp splashRecommendApp = null;
		String recommendStr = MobclickAgent.getConfigParams(context,
				"Splash_Recommend_App");

		// An empty parameter string leaves the result null, and so does any missing or mistyped
		// field below.
		if (!"".equals(recommendStr)) {
			try {
				JSONObject json = new JSONObject(recommendStr);
				String appName = json.getString("appName");
				String iconPath = json.getString("iconPath");
				String downloadPath = json.getString("downloadPath");
				// The config stores isShow as an integer, so 1 gives true while 0 or any negative
				// gives false.
				boolean isShow = isShow4(json.getInt("isShow"));
				String appExplanation = json.getString("appExplanation");

				splashRecommendApp = new SplashRecommendApp(appName, iconPath,
						downloadPath, appExplanation, isShow);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return splashRecommendApp;
	}

	public static boolean isShow4(int isShowValue) {
		return isShowValue > 0;
	}
}
