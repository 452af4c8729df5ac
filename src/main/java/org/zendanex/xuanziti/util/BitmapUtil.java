package org.zendanex.xuanziti.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;

import org.zendanex.xuanziti.model.FontModel;

public class BitmapUtil {

	/**
	 * 压缩size的大小为maxsize
	 * 
	 * @param image
	 * @param maxsize
	 * @return
	 */
	public static byte[] compressBitmap(Bitmap image, float maxsize) {
		if (image == null)
			return null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The first pass is lossless PNG, which ignores the quality value. Only the JPEG passes in
		// the loop make the data smaller.
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);
		int options = 90;

		// maxsize is in kilobytes (bytes / 1024). A maxsize of 0 or less skips the loop and keeps
		// the PNG. Quality starts at 90 and falls by 10 each pass: 90, 80, 70, and stops after 0,
		// keeping that data even when it is still above maxsize.
		while (maxsize > 0 && options >= 0 && baos.toByteArray().length / 1024 >= maxsize) {
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		
		// The input bitmap is recycled here, so callers must not draw or reuse it after this call.
		recycleBitmap(image);

		return baos.toByteArray();
	}

	public static void recycleBitmap(Bitmap b) {
		if (b != null && !b.isRecycled()) {
			b.recycle();
		}
	}
	
	/**
	 * 
	 * @param context
	 * @param editText
	 *            要显示的文字
	 * @param fontModel
	 *            字体信息
	 * @param typeface
	 *            字体
	 * @param line
	 *            每行的字数
	 * @param showWidth
	 *            图片宽度
	 * @param config
	 *            Bitmap.Config
	 * @return
	 */
	public static Bitmap getTextImage(Context context, EditText editText,
			FontModel fontModel, Typeface typeface, int line, int showWidth,
			Bitmap.Config config) {
		String[] color = fontModel.getFontColor();
		int xoffset = 0, yoffset = 0;
		// 书写的格子宽
		int singlewidth = showWidth / line;
		int fontWidth = singlewidth - 10;
		Editable editable = editText.getText();
		// line must be positive. When line is 4 the text must not be empty, or the width becomes 0
		// and createBitmap throws.
		int contentLength = editable.toString().length();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setTextSize(fontWidth);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTypeface(typeface);

		// 行数
		int squareNum = (contentLength - 1) / line + 1;
		// 图片高
		int bitmapHeight = squareNum * singlewidth;

		Bitmap bitmap = null;

		if (line == 4) {
			// 当输入的字数少于等于4个时
			if (contentLength <= line) {
				// Text of up to 4 characters gets double the height and a width cut to the
				// characters. For example, 3 characters in 100 px cells give 300 × 200, and
				// yoffset later moves the text down a quarter of that height.
				bitmapHeight *= 2;
				showWidth = contentLength * singlewidth;
			}

			bitmap = Bitmap.createBitmap(showWidth, bitmapHeight, config);

		} else {
			// For any other line count, config is ignored and ARGB_4444 is used, with a
			// transparent background.
			bitmap = Bitmap.createBitmap(showWidth, bitmapHeight,
					Bitmap.Config.ARGB_4444);

		}

		Canvas canvas = new Canvas(bitmap);
		if (line == 4) {
			canvas.drawColor(Color.WHITE);
		} else {
			canvas.drawColor(Color.TRANSPARENT);
		}

		// s为当前文字的下标,j为当前一行的文字个数
		int s = 0;
		// This runs contentLength / line + 1 passes. The s < contentLength check stops drawing
		// once the text runs out.
		for (int i = 0; i < contentLength / line + 1; i++) {

			int j = 0;
			while (j < line && s < contentLength) {

				String text = String.valueOf(editable.charAt(s));

				Rect bounds = new Rect();
				paint.getTextBounds(text, 0, text.length(), bounds);

				Paint.FontMetrics fontMetrics = paint.getFontMetrics();
				float fontHeight = fontMetrics.bottom - fontMetrics.top;
				float textBaseY = (singlewidth - (singlewidth - fontHeight)
						/ 2 - fontMetrics.bottom) - 6;
				float textWidth = paint.measureText(text);

				// Colors cycle by character index, so with 3 colors the 4th character reuses the
				// first. color must not be empty.
				paint.setColor(Color.parseColor(color[s % color.length]));

				/*
				 * 字数少于一行时居中显示
				 */
				if (contentLength < line && line == 6)
					xoffset = (showWidth - singlewidth * contentLength) / 2;
				else if (contentLength <= line && line == 4)
					yoffset = bitmapHeight / 4;

				canvas.drawText(
						text,
						xoffset + (fontWidth - textWidth) / 2 + 5 + j
								* singlewidth,
						textBaseY + 5 + i * singlewidth + yoffset, paint);

				s++;
				j++;
			}
		}

		return bitmap;
	}
}
