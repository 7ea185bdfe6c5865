/*
 * Holds paging state (page number, page size, page count and record count), derives the row offset
 * for a query, and converts to and from a PageInfo JDOM element with RecordCount, PageCount,
 * PageSize and PageNo children. The three-argument constructor and buildPager clamp their input
 * and compute the page count; the plain setters store values as given and recompute nothing.
 */
package com.valbetor.funcpub.util;

import org.jdom.Element;

/**
 * 分页对象，主要为分页共用服务
 * 
 */
public class Pager {

	/** 当前页为第n页 */
	private int pageNo = 1;

	/** 每页容纳量 */
	private int pageSize;

	/** 总页数 */
	private int pageCount;

	/** 总记录数 */
	private int recordCount;

	public Pager() {

	}

	/**
	 * @param pageNo
	 *            当前页
	 * @param pageSize
	 *            页面容量
	 * @param recordCount
	 *            记录数
	 */
	public Pager(int pageNo, int pageSize, int recordCount) {
		// Page numbers below 1 become 1. The page count is a ceiling division: 25 records at 10
		// per page give (25+9)/10 = 3, and 0 records give 0 pages. It uses recordCount before
		// clamping, and a sum past Integer.MAX_VALUE overflows to a negative count. A size of 0 or
		// less falls back to 10 with one page.
		if (pageNo < 1) {
			this.pageNo = 1;
		} else {
			this.pageNo = pageNo;
		}

		if (pageSize > 0) {
			this.pageSize = pageSize;
			this.pageCount = (recordCount + pageSize - 1) / pageSize;
		} else {
			this.pageSize = 10;
			this.pageCount = 1;
		}

		if (recordCount < 0) {
			this.recordCount = 0;
		} else {
			this.recordCount = recordCount;
		}
	}

	/**
	 * Only PageSize and PageNo above 1 are taken, so a size of 1, a missing child or a null
	 * element leaves pageSize at 0 and pageNo at 1. Record and page counts are not read, and
	 * non-numeric text throws NumberFormatException.
	 */
	public Pager(org.jdom.Element pageElement) {
		if (pageElement != null) {
			if (pageElement.getChild("PageSize") != null
					&& Integer.parseInt(pageElement.getChild("PageSize")
							.getText()) > 1) {
				this.setPageSize(Integer.parseInt(pageElement.getChild(
						"PageSize").getText()));
			}

			if (pageElement.getChild("PageNo") != null
					&& Integer.parseInt(pageElement.getChild("PageNo")
							.getText()) > 1) {
				this.setPageNo(Integer.parseInt(pageElement.getChild("PageNo")
						.getText()));
			}
		}
	}

	/**
	 * Same clamping as the three-argument constructor, for reusing an existing instance.
	 */
	public void buildPager(int pageNo, int pageSize, int recordCount) {
		if (pageNo < 1) {
			this.pageNo = 1;
		} else {
			this.pageNo = pageNo;
		}

		if (pageSize > 0) {
			this.pageSize = pageSize;
			this.pageCount = (recordCount + pageSize - 1) / pageSize;
		} else {
			this.pageSize = 10;
			this.pageCount = 1;
		}

		if (recordCount < 0) {
			this.recordCount = 0;
		} else {
			this.recordCount = recordCount;
		}
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public void setRecordCount(int recordCount) {
		this.recordCount = recordCount;
	}

	/**
	 * 返回分页记录开始的行数
	 * 
	 * @return 分页记录开始的行数
	 */
	public int getFirstRow() {
		// Zero-based offset of the page's first row: page 3 at 10 per page starts at 20.
		return (this.getPageNo() - 1) * this.getPageSize();
	}

	/**
	 * 返回每页最大行数
	 * 
	 * @return 最大行数
	 */
	public int getMaxRow() {
		return getPageSize();
	}

	public Element toPageElement() {
		Element pageElement = new Element("PageInfo");

		pageElement.addContent(new Element("RecordCount"));
		pageElement.addContent(new Element("PageCount"));
		pageElement.addContent(new Element("PageSize"));
		pageElement.addContent(new Element("PageNo"));

		// Clamps pageNo on this object as a side effect. The page count written is recomputed from
		// recordCount and pageSize, not taken from the pageCount field that toString reports.
		if (pageNo < 1) {
			this.pageNo = 1;
		}

		int pageCount = 0;
		if (pageSize > 0) {
			pageCount = (this.recordCount + pageSize - 1) / pageSize;
		} else {
			pageCount = 1;
		}

		pageElement.getChild("RecordCount").setText(
				String.valueOf(this.recordCount));
		pageElement.getChild("PageCount").setText(String.valueOf(pageCount));
		pageElement.getChild("PageSize").setText(String.valueOf(this.pageSize));
		pageElement.getChild("PageNo").setText(String.valueOf(this.pageNo));

		return pageElement;
	}

	public String toString() {
		return "Pager[pageNo = " + this.pageNo + " , pageSize = "
				+ this.pageSize + " , pageCount = " + getPageCount()
				+ " , recordCount = " + this.recordCount + "]";
	}

}
