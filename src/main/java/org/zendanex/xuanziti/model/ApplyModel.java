/*
 * Plain bean for one app wall entry: name, package, size, description and icon URL. Each field is
 * read and written only through its getter and setter, with no checks.
 */
package org.zendanex.xuanziti.model;

/**
 * 应用墙中的应用
 */
public class ApplyModel {

	// 应用名称
	private String applyName;
	// 应用包名
	private String applyPkg;
	// 应用大小（字节）
	private int applysize;
	// 应用描述
	private String applyDesc;
	// 应用图标地址
	private String iconUrl;

	public String getApplyName() {
		return applyName;
	}

	public void setApplyName(String applyName) {
		this.applyName = applyName;
	}

	public String getApplyPkg() {
		return applyPkg;
	}

	public void setApplyPkg(String applyPkg) {
		this.applyPkg = applyPkg;
	}

	public int getApplysize() {
		return applysize;
	}

	/**
	 * Being an int, the size can hold at most 2147483647 bytes, just under 2 GiB.
	 */
	public void setApplysize(int applysize) {
		this.applysize = applysize;
	}

	public String getApplyDesc() {
		return applyDesc;
	}

	public void setApplyDesc(String applyDesc) {
		this.applyDesc = applyDesc;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
