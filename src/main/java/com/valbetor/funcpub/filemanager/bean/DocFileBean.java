/*
 * Serializable record for one document-tree entry with numeric fileid and subsys, its display
 * filename and the filseq and dirflg strings; plain getters and setters with no checks.
 */
package com.valbetor.funcpub.filemanager.bean;

import java.io.Serializable;

/**
 * 文档目录（bdss_base_file）：filseq为相对文档根目录的路径，dirflg为"0"时是目录
 */
public class DocFileBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long fileid;
	private Long subsys;
	private String filename;
	private String filseq;
	/**
	 * A String, so the directory test compares text such as "0", not a number.
	 */
	private String dirflg;

	public Long getFileid() {
		return fileid;
	}

	public void setFileid(Long fileid) {
		this.fileid = fileid;
	}

	public Long getSubsys() {
		return subsys;
	}

	public void setSubsys(Long subsys) {
		this.subsys = subsys;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilseq() {
		return filseq;
	}

	public void setFilseq(String filseq) {
		this.filseq = filseq;
	}

	public String getDirflg() {
		return dirflg;
	}

	public void setDirflg(String dirflg) {
		this.dirflg = dirflg;
	}
}
