/*
 * Fills the drawer list from the left_menu string array, one left_menu_item row per entry in array
 * order. The tests pick entries by these positions.
 */
package org.zendanex.xuanziti.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import org.zendanex.xuanziti.R;

/**
 * 侧栏菜单适配器：评分、意见反馈、帮助、版本更新
 */
public class LeftMenuAdapter extends ArrayAdapter<String> {

	public LeftMenuAdapter(Context context) {
		super(context, R.layout.left_menu_item, context.getResources().getStringArray(R.array.left_menu));
	}
}
