/*
 * Static helpers that fill a Pager from a PageInfo element child by child and build such an
 * element back from a Pager. createPager starts from the no-argument Pager and applies size, page
 * number and record count in turn. PageCount is never read, so it stays 0. createPageElement
 * writes the stored pageCount field rather than recomputing it as Pager.toPageElement does.
 */
package com.valbetor.funcpub.util;

import org.jdom.Element;

public final class PagerUtil {

	private PagerUtil() {
	}

	public static Pager createPager(Element pageElement) {
		Pager pager = new Pager();
		setPageSize(pager, pageElement);
		setPageNo(pager, pageElement);
		setRecordCount(pager, pageElement);
		return pager;
	}

	public static void setPageSize(Pager pager, Element pageElement) {
		if (pageElement != null) {
			if (pageElement.getChild("PageSize") != null) {
				String pageSize = pageElement.getChild("PageSize").getText();
				// Blank or missing text is skipped, but parseInt does not trim, so " 5 " throws
				// NumberFormatException. Values of 1 or less are ignored.
				if (pageSize != null && pageSize.trim().length() != 0) {
					if (Integer.parseInt(pageSize) > 1) {
						pager.setPageSize(Integer.parseInt(pageSize));
					}
				}
			}
		}
	}

	public static void setPageNo(Pager pager, Element pageElement) {
		if (pageElement != null) {
			if (pageElement.getChild("PageNo") != null) {
				String pageNo = pageElement.getChild("PageNo").getText();
				// Same rule as setPageSize: blank text is skipped, and values of 1 or less leave
				// pageNo at its current value.
				if (pageNo != null && pageNo.trim().length() != 0) {
					if (Integer.parseInt(pageNo) > 1) {
						pager.setPageNo(Integer.parseInt(pageNo));
					}
				}
			}
		}
	}

	public static void setRecordCount(Pager pager, Element pageElement) {
		if (pageElement != null) {
			if (pageElement.getChild("RecordCount") != null) {
				String recordCount = pageElement.getChild("RecordCount")
						.getText();
				if (recordCount != null && recordCount.trim().length() != 0) {
					// Any parsed value is stored, including 0 or negatives, and pageCount is not
					// recomputed.
					pager.setRecordCount(Integer.parseInt(recordCount));
				}
			}
		}
	}

	public static Element createPageElement(Pager pager) {
		Element pageElement = new Element("PageInfo");
		pageElement.addContent(new Element("RecordCount"));
		pageElement.addContent(new Element("PageCount"));
		pageElement.addContent(new Element("PageSize"));
		pageElement.addContent(new Element("PageNo"));
	
		pageElement.getChild("RecordCount").setText(
				String.valueOf(pager.getRecordCount()));
		pageElement.getChild("PageCount").setText(
				String.valueOf(pager.getPageCount()));
		pageElement.getChild("PageSize").setText(
				String.valueOf(pager.getPageSize()));
		pageElement.getChild("PageNo")
				.setText(String.valueOf(pager.getPageNo()));
		return pageElement;
	}

}
