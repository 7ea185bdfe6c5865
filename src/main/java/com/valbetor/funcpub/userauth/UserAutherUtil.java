/*
 * Logs a user in and installs the resulting UserAuthenticator. login returns a status code: 0 for
 * success, 1 for a null user, a missing PcmcUser or errno "0001", 2 for a disabled user or errno
 * "0002", 3 for an unknown or disabled corp, 4 for errno "9999", and 5 for errno "0000" or any
 * other exception. On success it writes the optional i18n code and syncs the user inside one
 * transaction, which it commits before the PcmcUser lookup. setUserAuther installs an
 * authenticator from the user code alone, without checking a password.
 */
package com.valbetor.funcpub.userauth;

import com.valbetor.bimis.pcmc.db.PcmcUser;
import com.valbetor.bimis.pcmc.db.PcmcUserHome;
import com.valbetor.funcpub.corp.service.CorpService;
import com.valbetor.funcpub.portal.organization.service.PcmcUserDeptServer;
import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.security.Authenticator;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.BimisUser;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserAutherUtil {
	private Log log = new Log(UserAutherUtil.class);
	/**
	 * 用户登陆
	 */
	public int login(String usercode,String password,String corpcode, String i18nCode) throws BimisException {
		JrafSession session = null;
		try {
			session = JrafSession.getCurrentRootSession();
			if (session == null)
				throw new BimisException("0001", "当前会话未打开！");
			// A blank corp code falls back to SysConstants.DEFAULT_CORPCORD unchecked; otherwise
			// it must match a corporation row with disable "0", or the result is 3.
			if (StringUtil.isNullOrEmpty(corpcode)) {
				corpcode = SysConstants.DEFAULT_CORPCORD;
			} else {
				Map<String, Object> paramCorpcode = new HashMap<String, Object>();
				paramCorpcode.put("corpCode", corpcode);
				paramCorpcode.put("disable", "0");
				List<Map<String, Object>> corpcodes = new CorpService().queryCorpration(paramCorpcode);
				if (corpcodes == null || corpcodes.isEmpty()) {
					return 3;
				}
			}
			
			BimisUser bu = BimisUser.getAndVerifyPassword(usercode, password, corpcode);
			
			if (null == bu) {
				return 1;
			}
			
			if("1".equals(bu.getDisable())) {
				return 2;
			}
			
			// The i18n update and bu.sync are committed together; if either throws, the catch
			// block rolls the transaction back.
			session.beginTransaction(); 
			if (!StringUtil.isNullOrEmpty(i18nCode)) {
				new PcmcUserDeptServer(session).updateUserI18n(usercode, corpcode, i18nCode);
				bu.setI18nCode(i18nCode);
			} 
			bu.sync();
			session.commitTransaction();
			
			PcmcUser pu = null;
			// Only the first match is used; when there is none the result is 1, although the
			// transaction above is already committed.
			Iterator it = PcmcUserHome.findByCode(usercode, corpcode);
			if (it.hasNext()) {
				pu = (PcmcUser)it.next();
			} 
			
			if (pu == null) {
				return 1;
			} 
			UserAuthenticator ua = new UserAuthenticator(bu, password);
			Authenticator.setAuthenticator(ua);
			return 0;
		} catch(Exception ex) {
			
			try {
				if (session != null)
					session.rollbackTransaction();
			} catch(Exception e) {
				log.logError(e);
			}
			
			// Errnos map as "9999" to 4, "0000" to 5, "0001" to 1 and "0002" to 2; these returns
			// leave the current authenticator unchanged.
			if (ex instanceof BimisException) { 
				if ("9999".equals(((BimisException)ex).getErrno())) {
					return 4;
				} else if ("0000".equals(((BimisException)ex).getErrno())) {
					return 5;
				} else if ("0001".equals(((BimisException)ex).getErrno())) {
					return 1;
				} else if ("0002".equals(((BimisException)ex).getErrno())) {
					return 2;
				} 
			}
			// Only unmapped exceptions clear the authenticator before returning 5.
			Authenticator.setAuthenticator(null);
			return 5;
		} 
	}
	
	/**
	 * Builds the authenticator from getInfoforCode without a password; a BimisException is logged
	 * and returns 5.
	 */
	public int setUserAuther(String usercode,String corpcode) {
		try {
			BimisUser bu = BimisUser.getInfoforCode(usercode, corpcode);
			UserAuthenticator ua = new UserAuthenticator(bu);
			Authenticator.setAuthenticator(ua);
			return 0;
		} catch (BimisException e) {
			log.logError("设置用户变量错误！",e);
			return 5;
		}
	}
}
