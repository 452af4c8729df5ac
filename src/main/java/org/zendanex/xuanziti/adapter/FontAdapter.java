/*
 * Backs a font list. Each row shows a font's name drawn in that font's own asset typeface, with
 * each character tinted from the font's colour array, and a check icon on the row at index
 * current. The isWeixin flag, fixed at construction, picks one of two sets of divider colours and
 * row backgrounds. Callers pass a clicked index to setSelect, which stores it and asks the list to
 * rebind the visible rows so the check icon moves.
 */
package org.zendanex.xuanziti.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.zendanex.xuanziti.R;
import org.zendanex.xuanziti.model.FontModel;

/**
 * 字体列表适配器
 */
public class FontAdapter extends BaseAdapter {

	private Context context;
	private List<FontModel> fontModels;
	/**
	 * Defaults to 0, so the first row shows as checked until setSelect is called; an index outside
	 * the list checks no row.
	 */
	private int current;//当前选中的Item
	/**
	 * Read only when a row view is first inflated, so it sets the theme of every row this adapter
	 * creates.
	 */
	private boolean isWeixin;

	public FontAdapter(Context context, List<FontModel> fontModels, boolean isWeixin) {
		this.fontModels = fontModels;
		this.context = context;
		this.isWeixin = isWeixin;
	}
	
	/**
	 * 当字体列表条目被点击时，改变当前条目的状态
	 * 同时通知数据源数据发送更新
	 * @param current
	 */
	public void setSelect(int current) {
		this.current =current;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return fontModels.size();
	}

	@Override
	public Object getItem(int position) {
		return fontModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change if the list is reordered.
		return position;
	}

	/**
	 * 使用ViewHolder来提高字体列表视图的加载效率
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Theme styling is applied once at inflation; a recycled view keeps it, and only the check
		// icon, text and typeface are reset below.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.font_listview_item, null);
			viewHolder = new ViewHolder();
			viewHolder.font_state_imageview = (ImageView) convertView.findViewById(R.id.font_state_imageview);
			viewHolder.font_textview = (TextView) convertView.findViewById(R.id.font_textview);
			viewHolder.view_line1 = convertView.findViewById(R.id.view_line1);
			viewHolder.view_line2 = convertView.findViewById(R.id.view_line2);
			viewHolder.font_item_layout = (LinearLayout) convertView.findViewById(R.id.font_item_layout);
			if(isWeixin){
				viewHolder.view_line1.setBackgroundResource(R.color.weixin_listview_line_color);
				viewHolder.view_line2.setBackgroundResource(R.color.weixin_listview_line_color);
				viewHolder.font_item_layout.setBackgroundResource(R.drawable.weixin_font_item_bg_selector);
			}else {
				viewHolder.view_line1.setBackgroundResource(R.color.main_listview_line_color);
				viewHolder.view_line2.setBackgroundResource(R.color.main_listview_line_color);
				viewHolder.font_item_layout.setBackgroundResource(R.drawable.font_item_bg_selector);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (current == position) {
			viewHolder.font_state_imageview.setImageResource(R.drawable.font_item_checked);
		} else {
			viewHolder.font_state_imageview.setImageResource(R.drawable.font_item_unchecked);
		}

		FontModel fontModel = fontModels.get(position);
		String showName = fontModel.getFontName();
		String[] color = fontModel.getFontColor();
		SpannableString ss = new SpannableString(showName);
		// Colours cycle per character: a five-character name with two colours gets colours 0, 1,
		// 0, 1, 0. The array must be non-empty and hold strings Color.parseColor accepts, or this
		// loop throws.
		for (int i = 0; i < showName.length(); i++) {
			ss.setSpan(new ForegroundColorSpan(Color.parseColor(color[i % color.length])), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		
		viewHolder.font_textview.setText(ss);
		// A new Typeface is loaded from the asset path on every bind, including each rebind that
		// setSelect triggers.
		viewHolder.font_textview.setTypeface(Typeface.createFromAsset(context.getAssets(), fontModel.getFontPath()));

		return convertView;
	}

	private class ViewHolder {
		ImageView font_state_imageview;
		TextView font_textview;
		View view_line1,view_line2;
		LinearLayout font_item_layout;
	}
}
