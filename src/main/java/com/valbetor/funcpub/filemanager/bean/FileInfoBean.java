/*
 * Carries one document search result as five strings, with the size also held as text, and
 * converts itself into a JDOM element through XmlUtil.toXmlList.
 */
package com.valbetor.funcpub.filemanager.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.util.XmlUtil;

import org.jdom.Element;

/**
 * 文档查询结果：子系统中文名、目录、文件名、大小、相对路径
 */
public class FileInfoBean {

	private String subName;
	private String dircName;
	private String fileName;
	private String fileSize;
	private String filePath;

	public String getSubName() {
		return subName;
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public String getDircName() {
		return dircName;
	}

	public void setDircName(String dircName) {
		this.dircName = dircName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * Delegates entirely to XmlUtil and passes on its BimisException; this bean adds no fields or
	 * checks to the output.
	 */
	public Element toXmlList() throws BimisException {
		return XmlUtil.toXmlList(this);
	}
}
