/*
 * Replays a copy of the current request on another session, named by the toSession parameter,
 * without holding up the original transaction. The copy can have sysName, oprID and action
 * overridden from the handler parameters. It is then posted from a new thread that runs under the
 * caller's authenticator. Failures in the copy are logged and never reach the caller. Its result
 * is used only for logging, and only when debug is enabled.
 */
package com.valbetor.funcpub.handler;

import com.valbetor.gw.ws.WSSession;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.handler.BasicHandler;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.PkgUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.JDOMException;

/**
 * 为交易设置处理器，完成对交易的复制
 * 配置方式：交易配置此处理器，用于copy到另一个session进行处理，
 * 配置的参数：
 * <param
 * 	name="toSession" 
 * 	value="sessionName">
 * </param> 
 * copy到sessionName的session
 * <param
 * 	name="sysName" 
 * 	value="sysName">
 * </param>
 * 将sysName用来替换请求包中的sysName，不配置则不替换
 * <param
 * 	name="oprID" 
 * 	value="oprID">
 * </param>
 * 将oprID用来替换请求包中的oprID，不配置不替换
 * <param
 * 	name="action" 
 * 	value="action">
 * </param>
 * 将action用来替换请求包中的action，不配置不替换
 */
public class DuplicateActionHandler extends BasicHandler {
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * logger
	 */
	private Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * 
	 * handler方法
	 * @param msgContext 包
	 * @param parameters 配置参数
	 * @throws BimisException 异常
	 */
	public void invoke(final PkgUtil msgContext, Map parameters)
			throws BimisException {
		final String toSessionName = (String)parameters.get("toSession");
		if (log.isDebugEnabled()) log.debug("toSessionName=" + toSessionName);
		String sysname = (String)parameters.get("sysName");
		String oprID = (String)parameters.get("oprID");
		String action = (String)parameters.get("action");
		// The document is cloned so that the overrides and setResult below change only the copy,
		// not the caller's package.
		final PkgUtil reqpkg = new PkgUtil((Document)msgContext.getPkg().clone());
		// 替换参数
		try {
			// A null parameter keeps the value already in the request.
			if (sysname != null) reqpkg.setSysName(sysname);
			if (oprID != null) reqpkg.setOprid(oprID);
			if (action != null) reqpkg.setAction(action);
		} catch (JDOMException e1) {
			// If an override cannot be applied, the copy is abandoned, but the original request
			// still proceeds.
			log.error("设置请求包action出错");
			return;
		}

		// Captured on the calling thread and installed in the worker, so the copied request runs
		// as the same user.
		final UserAuthenticator ua = UserAuthenticator.currentAuthenticator();
		
		// 新线程使用reqpkg发送请求
		Thread newThread = new Thread(new Runnable(){

			public void run() {
				WSSession toSession = null;
				try {
					UserAuthenticator.setAuthenticator(ua);
					// A session is opened for each replay and closed in the finally block.
					toSession = (WSSession) JrafSessionFactory.getInstance(toSessionName).openSession();
					if (toSession == null) throw new BimisException("0001", "不能获取JrafSession:" + toSessionName);
					reqpkg.setResult("-1");
					PkgUtil result = toSession.doPost(reqpkg);
					if (log.isDebugEnabled()) {
						List errors = result.getErrorMsg();
						String errmsg = "";
						// Joins the error messages one per line for the log entry.
						for (Iterator iter = errors.iterator(); iter.hasNext(); ) {
							errmsg += ((String)iter.next()) + "\n";
						}
						log.error("result=" + result.getResult() + ",err=" + errmsg);
					}
				} catch (Exception e){
					log.error("复制交易处理器出错");
				} finally {
					if (toSession != null) toSession.close();
				}
			}
			
		}, "DuplicateActionHandler_Thread");
		// start returns at once; invoke does not wait for the copy to finish.
		newThread.start();
	}
	
}
