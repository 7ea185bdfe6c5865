/*
 * Serializable holder for the two Long ids, group and resource, that SysResourseGr uses as its
 * key. Both start null and are set independently.
 */
package com.valbetor.funcpub.portal.resource.bean;

import java.io.Serializable;

public class SysResoursePK implements Serializable {
	private static final long serialVersionUID = 1541535254517715804L;
	/** 资源分组ID */
	private Long rsgpid;
	/** 资源ID */
	private Long rescid;

	public Long getRsgpid() {
		return this.rsgpid;
	}

	public void setRsgpid(Long rsgpid) {
		this.rsgpid = rsgpid;
	}

	public Long getRescid() {
		return this.rescid;
	}

	public void setRescid(Long rescid) {
		this.rescid = rescid;
	}
}
