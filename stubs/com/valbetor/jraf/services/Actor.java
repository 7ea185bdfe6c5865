/*
 * Stand-in for the maker's framework (jraf): the base of every actor. The switch gives it the
 * request package (req), a CommonDao and the root session, then calls the configured method.
 */
package com.valbetor.jraf.services;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.util.XmlUtil;

import org.jdom.Document;

public class Actor {
	protected PkgUtil req;
	protected CommonDao commonDao;
	protected JrafSession rootSession;
	private Log log;

	public void setUp(PkgUtil req, CommonDao commonDao, JrafSession rootSession) {
		this.req = req;
		this.commonDao = commonDao;
		this.rootSession = rootSession;
	}

	public Log getLog() {
		if (log == null) log = new Log(getClass());
		return log;
	}

	public void setErrorNo(String errorNo) {
		try {
			req.setResult(errorNo);
		} catch (Exception e) {
			getLog().logError(e);
		}
	}

	public void setErrorMsg(String msg) {
		try {
			req.addErrorMsg(msg);
		} catch (Exception e) {
			getLog().logError(e);
		}
	}

	public void setHintMsg(String msg) {
		try {
			req.setHintMsg(msg);
		} catch (Exception e) {
			getLog().logError(e);
		}
	}

	/** Logs the failure and answers it: -2 with its message for a BimisException, -3 otherwise. */
	public void catchException(Exception e) {
		getLog().logError(e);
		if (e instanceof BimisException) {
			setErrorNo("-2");
			setErrorMsg(((BimisException) e).getErrmsg());
		} else {
			setErrorNo("-3");
			setErrorMsg("系统出错：" + e.getMessage());
		}
	}

	public void buildPageInfo(int pageSize, int pageNo, int recordCount) {
		req.setRspPageInfo(XmlUtil.pageInfo(recordCount, pageSize, pageNo));
	}

	public void buildPageInfo(Document pkg, int pageSize, int pageNo, int recordCount) {
		new PkgUtil(pkg).setRspPageInfo(XmlUtil.pageInfo(recordCount, pageSize, pageNo));
	}
}
