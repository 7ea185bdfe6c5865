package com.valbetor.funcpub.filemanager.bean;

import java.io.Serializable;

/**
 * 文档文件（bdss_base_file）：文件ID、子系统、文件名、相对路径、目录标志
 */
public class DocFileBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long fileid;

	private Long subsys;

	private String filename;

	private String filseq;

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
