/*
 * Handles sign-in: checklogin validates corporation, user state and password and reports only a
 * msg value; checkdate tests password age for the current user; login verifies the credentials
 * again, syncs the chosen language in a session transaction, returns the user and department
 * records and installs a UserAuthenticator. Both credential paths turn the submitted password into
 * the stored form the same way: DES decryption, MD5, then a salted MD5 keyed by the user code. A
 * blank corporate code becomes SysConstants.DEFAULT_CORPCORD, and any other non-default code must
 * match an enabled corporation.
 */
package com.valbetor.funcpub;

import com.valbetor.bimis.pcmc.db.PcmcUser;
import com.valbetor.bimis.pcmc.db.PcmcUserHome;
import com.valbetor.funcpub.corp.service.CorpService;
import com.valbetor.funcpub.handler.CheckUserLoginHandler;
import com.valbetor.funcpub.portal.organization.service.PcmcUserDeptServer;
import com.valbetor.funcpub.util.DesUtil;
import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.cache.ssologin.UserTokenCacheService;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.exception.JrafException;
import com.valbetor.jraf.security.Authenticator;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisUser;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.ConfigDocument;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.JDOMException;

public class Login extends Actor {

	/**
	 * 登录前校验法人编码、用户状态及密码
	 */
	public void checklogin() {
		// Checks run in order corporation, existence, disabled, frozen, password, single sign-on;
		// each failure sets a result code, a msg text and an error key, then returns.
		try {
			String userCode = req.getReqDataStr("userCode");
			String userPwd = req.getReqDataStr("jraf_password");
			String corpcode = req.getReqDataStr("corpcode");
			HashMap<String, Object> param = new HashMap<String, Object>();
			//法人编码非空且非默认时校验法人是否存在，否则把法人编码设置为默认
			if (!StringUtil.isNullOrEmpty(corpcode) && !corpcode.equals(SysConstants.DEFAULT_CORPCORD)) {
				Map<String, Object> paramCorpcode = new HashMap<String, Object>();
				paramCorpcode.put("corpCode", corpcode);    //法人编码
				paramCorpcode.put("disable", "0");    //是否禁用(0--不禁用 1--禁用)
				List<Map<String, Object>> corpcodes = new CorpService(commonDao).queryCorpration(paramCorpcode);
				if (corpcodes == null || corpcodes.isEmpty()) {
					req.setResult("0005");
					req.addRspData("msg", "法人编码不存在，请重新输入！");
					req.addErrorMessage("JRAF000004",new String[]{});
					return;
				}
				param.put("corpcode", corpcode);
			}else {
				param.put("corpcode", SysConstants.DEFAULT_CORPCORD);
			}
			// The result must equal the stored userpwd, so stored passwords are the salted MD5 of
			// the MD5 of the plaintext.
			userPwd = DesUtil.decryption(userPwd, "DES_KEY_");
			userPwd = Crypto.encodeMD5(userPwd);
			userPwd = Crypto.jrafEncodeMD5Salt(userCode, userPwd);
			
			
			param.put("userCode", userCode);
			param.put("userPwd", userPwd);
			// The statement receives user code, corporation and transformed password; a null
			// result is reported as a missing user.
			PcmcUser pcmcUser = (PcmcUser) commonDao.getSqlSession().selectOne("com.valbetor.funcpub.mybatis.public.checklogin.checkLogin", param);
			if (null == pcmcUser) {
				req.setResult("0001");
				req.addRspData("msg", "用户不存在。");
				req.addErrorMessage("JRAF000001",new String[]{});
				return;
			}

			String frozen = pcmcUser.getFrozen();
			String disable = pcmcUser.getDisable();
			// A disabled user is rejected before the frozen and password checks.
			if ("1".equals(disable)) {
				req.setResult("0002");
				req.addRspData("msg", "用户已被禁用，请联系管理员！");
				req.addErrorMessage("JRAF000002",new String[]{});
				return;
			}
			// When isAutoLock returns false the frozen user is refused; when true the user is
			// unlocked first, so the unlock happens even if the password then fails.
			if ("1".equals(frozen)) {
				/**
				 * 如果设置自动解锁，则比较自动解锁时间。否则，提示用户锁定
				 */
				if(CheckUserLoginHandler.isAutoLock(pcmcUser) == false){
					req.setResult("0002");
					req.addRspData("msg", "用户已被冻结，请联系管理员！");
					req.addErrorMessage("JRAF000002",new String[]{});
					return;
				}else{
					CheckUserLoginHandler.updatePulUnlockInfo(pcmcUser,null);
					CheckUserLoginHandler.unLockUser(pcmcUser);
				}
				
			}

			
			String userpwd = pcmcUser.getUserpwd();
			if(!userPwd.equals(userpwd)){
				req.addRspData("msg", "密码错误！");
				req.setResult("9999");
				req.addErrorMessage("JRAF000005",new String[]{});
				return;
			}
			/**
			 * 如果session设置为单点登录，则校验IP是否一致
			 */
			boolean ssologin = BimisConf.isSSOLogin();
			
			// A cached IP that differs from the request IP yields msg ssologin instead of success;
			// a missing token or IP skips the check.
			if (ssologin){
				String userLoginIP = UserTokenCacheService.getToken(pcmcUser.getUserid());
				String requestIP =req.getIP();
				if(userLoginIP!=null&&requestIP!=null&&!requestIP.equals(userLoginIP)){
					req.addRspData("msg", "ssologin");
					return;
				}
			}
			
			
			
			req.addRspData("msg", "success");
		} catch (Exception e) {
			// Writing the error msg can itself throw JDOMException; both exceptions go to
			// catchException.
			try {
				req.addRspData("msg", "系统异常,请稍后重试或联系管理员!");
			} catch (JDOMException e1) {
				super.catchException(e1);
			}
			super.catchException(e);

		}
	}

	/**
	 * 检查密码是否过期,密码有效期取paraCode="limitedDays"的参数,与账户最后修改时间比较
	 * 
	 * @throws Exception
	 */
	public void checkdate() throws Exception {
		// 获取当前登录用户编号
		String userid = String.valueOf(UserAuthenticator.currentAuthenticator().getUser().getUserID());
		// The user id comes from the current authenticator, so one must already be installed.
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("paraCode", "limitedDays");
		// 密码有效期
		List<String> limitedDaysList = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.checklogin.checkInDate", param);
		// A missing, blank or -1 limitedDays value means no expiry.
		if (null == limitedDaysList || limitedDaysList.isEmpty() || StringUtil.isNullOrEmpty(limitedDaysList.get(0)) || "-1".equals(limitedDaysList.get(0))) {
			req.addRspData("msg", "success");
			return;
		}
		String inDateStr = limitedDaysList.get(0);
		param.clear();
		param.put("userid", userid);
		param.put("corpcode", req.getCorpcode());
		List<Date> lastUpdateDateList = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.checklogin.lastUpdate", param);
		// No last-change date for the user in this corporation is treated as expired.
		if (null == lastUpdateDateList || lastUpdateDateList.isEmpty() || lastUpdateDateList.get(0) == null) {
			req.addRspData("msg", "error");
			return;
		}
		Date lastDate = lastUpdateDateList.get(0);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		long l = System.currentTimeMillis();
		Date date = new Date(l);
		// Formatting then parsing today's date drops the time of day, so the difference runs from
		// local midnight.
		String currenTimeStr = dateFormat.format(date);
		Date currenTime = dateFormat.parse(currenTimeStr);
		long diff = currenTime.getTime() - lastDate.getTime();// 这样得到的差值是毫秒级别
		// Whole days by integer division: with limitedDays 90, a change 91 days before midnight
		// gives error. A change at noon 91 days back is 90.5 days, counted as 90, and passes.
		long days = diff / (1000 * 60 * 60 * 24);
		if (days > Integer.parseInt(inDateStr)) {
			req.addRspData("msg", "error");
		} else {
			req.addRspData("msg", "success");
		}
	}

	/**
	 * 用户登录
	 */
	public Document login() {
		JrafSession session = null;
		try {
			session = JrafSession.getCurrentRootSession();
			if (session == null) {
				throw new JrafException("JRAF000003");// session is null
			}
			int pageno = req.getPageNo();
			int pagesize = req.getPageSize();
			int recs = 0;
			String usercode = req.getReqDataStr("usercode");
			String userpwd = req.getReqDataStr("jraf_password");
			String corpcode = req.getReqDataStr("corpcode");
			String newI18nCode = req.getReqDataStr("i18nCode");
			if(StringUtil.isNullOrEmpty(corpcode)){
				corpcode = SysConstants.DEFAULT_CORPCORD;	
			}else if(!SysConstants.DEFAULT_CORPCORD.equals(corpcode)){
				Map<String, Object> paramCorpcode = new HashMap<String, Object>();
				paramCorpcode.put("corpCode", corpcode);    //法人编码
				paramCorpcode.put("disable", "0");    //是否禁用(0--不禁用 1--禁用)
				List<Map<String, Object>> corpcodes = new CorpService(commonDao).queryCorpration(paramCorpcode);
				if (corpcodes == null || corpcodes.isEmpty()) {
					throw new BimisException("0005", "法人编码不存在！");
				}
			}
			userpwd = DesUtil.decryption(userpwd, "DES_KEY_");
			userpwd = Crypto.encodeMD5(userpwd);
			userpwd = Crypto.jrafEncodeMD5Salt(usercode, userpwd);
			// A null user from getAndVerifyPassword is reported as JRAF000001.
			BimisUser bu = BimisUser.getAndVerifyPassword(usercode, userpwd, corpcode);
			if (null == bu) {
				throw new JrafException("JRAF000001");// 用户不存在
			}
			if ("1".equals(bu.getDisable())) {
				throw new JrafException("JRAF000002");// "该用户已被禁用"
			}
			
			//如果已选择语言种类,则对session中存储的国际化代码进行同步
			session.beginTransaction();
			// The language update and bu.sync share one transaction, which the catch block rolls
			// back.
			if(!StringUtil.isNullOrEmpty(newI18nCode)){    //进行国际化代码的调整
					   PcmcUserDeptServer pcmcUserDeptServer= new PcmcUserDeptServer(commonDao);
					   pcmcUserDeptServer.updateUserI18n(usercode, corpcode, newI18nCode);    //更新人员信息记录;当参数不进行重新选择的话，该结果即为原始值
					   bu.setI18nCode(newI18nCode);
			}
			bu.sync();  //同步session内容到缓存
			session.commitTransaction();
			
			PcmcUser pu = null;
			// The user is looked up again by code and corporation to build the response records.
			Iterator it = PcmcUserHome.findByCode(usercode, corpcode);
			if (it.hasNext()) {
				pu = (PcmcUser) it.next();
			}
			if (pu == null) {
				throw new JrafException("JRAF000001");
			}
			req.addRspData(pu.toXmlList().removeContent());
			req.addRspData(pu.getPcmcDept().toXmlList().removeContent());
			// recs stays 0, so the page info carries a total of zero.
			buildPageInfo(pagesize, pageno, recs);
			setErrorNo("0");

			// 获得session属性
			HashMap<String, Object> sessionConfig = ConfigDocument.getSessionConfig();
			// Each session config key whose value appears in the request data is copied onto the
			// user as an attribute.
			String reqData = null;
			if (sessionConfig != null) {
				for (String key : sessionConfig.keySet()) {
					reqData = req.getReqDataStr(key);
					if (reqData != null) {
						bu.setAttribute(key, reqData);
					}

				}
			}
			// The authenticator is installed last, after every step above succeeded, and carries
			// the salted password form.
			UserAuthenticator ua = new UserAuthenticator(bu, userpwd);
			Authenticator.setAuthenticator(ua);
		} catch (Exception ex) {
			try {
				if (session != null)
					session.rollbackTransaction();
			} catch (Exception e) {
				getLog().logError(e);
			}
			if (ex instanceof BimisException) {
				((BimisException) ex).addPath("SmPermissionBean.login()");
				setErrorNo("-2");
				setErrorMsg(((BimisException) ex).getErrmsg());
			} else {
				getLog().logError(ex);
				setErrorNo("-3");
				setErrorMsg("系统出错：" + ex.getMessage());
			}
			Authenticator.setAuthenticator(null);
		}
		return req.getPkg();
	}
}
