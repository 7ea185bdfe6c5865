/*
 * Describes one sheet of a template: its name, the isLoopSheet flag with loopSize for how many
 * sheets to generate, the tempSheet int, and an ordered list of ExcelTemplateBlock. Unset fields
 * default to null, false and 0.
 */
package com.valbetor.funcpub.excel.bean;

import java.util.ArrayList;
import java.util.List;

public class ExcelTemplate {

	// excel sheet名称
	private String sheetName;

	// 生成excel模板固定行是否循环的sheet
	private boolean isLoopSheet;

	// int 标示为模板
	private int tempSheet;

	// 若isLoopSheet = true ，循环组合生成新的sheet的个数
	private int loopSize;

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetName(String sheetName) {
		this.sheetName = sheetName;
	}

	/**
	 * The block list starts empty rather than null, so callers can add to getBlock() directly.
	 * Calling setBlock(null) removes that guarantee.
	 */
	public List<ExcelTemplateBlock> getBlock() {
		return block;
	}

	public void setBlock(List<ExcelTemplateBlock> block) {
		this.block = block;
	}

	// 模板字段列表
	private List<ExcelTemplateBlock> block = new ArrayList<ExcelTemplateBlock>();

	public boolean isLoopSheet() {
		return isLoopSheet;
	}

	/**
	 * The getter isLoopSheet and the setter setLoopSheet give the JavaBean property the name
	 * loopSheet.
	 */
	public void setLoopSheet(boolean isLoopSheet) {
		this.isLoopSheet = isLoopSheet;
	}

	public int getLoopSize() {
		return loopSize;
	}

	public void setLoopSize(int loopSize) {
		this.loopSize = loopSize;
	}

	public int getTempSheet() {
		return tempSheet;
	}

	public void setTempSheet(int tempSheet) {
		this.tempSheet = tempSheet;
	}
}
