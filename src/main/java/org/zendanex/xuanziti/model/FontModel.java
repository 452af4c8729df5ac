/*
 * Plain bean for one font entry, filled from the config JSON. Its setters do no checking, so any
 * field may be null.
 */
package org.zendanex.xuanziti.model;

/**
 * 字体信息，来自 assets/font_config.json
 */
public class FontModel {

	// 显示的字体名称
	private String fontName;
	// 字体服务器上的字体名
	private String fontLiteration;
	// assets 中的字体文件
	private String fontPath;
	// 文字颜色，按字符依次循环
	private String[] fontColor;

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getFontLiteration() {
		return fontLiteration;
	}

	public void setFontLiteration(String fontLiteration) {
		this.fontLiteration = fontLiteration;
	}

	public String getFontPath() {
		return fontPath;
	}

	public void setFontPath(String fontPath) {
		this.fontPath = fontPath;
	}

	public String[] getFontColor() {
		return fontColor;
	}

	/**
	 * The array is kept as passed, not copied, so later changes the caller makes show through the
	 * getter.
	 */
	public void setFontColor(String[] fontColor) {
		this.fontColor = fontColor;
	}
}
