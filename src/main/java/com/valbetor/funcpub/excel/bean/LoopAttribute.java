package com.valbetor.funcpub.excel.bean;

/**
 * 循环块标签 <loop reference="list" size="3"> 的属性
 */
public class LoopAttribute {

	// 循环数据在 dynamicDataMap 中的键
	private String reference;

	// 循环次数，0 表示按引用数据的大小
	private int size;

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
