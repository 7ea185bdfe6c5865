/*
 * Runs after a login or user-maintenance action and enforces account locking when the
 * isloginverify parameter is nonzero. For "checklogin" it checks the corporation and finds the
 * user. It then writes one pcmc_user_login row per attempt, and saveUserLoginInfo counts today's
 * failures against the loginchance limit and freezes the user on the last allowed one. For a
 * successful "updateUser" it resets the user's latest login row and records which administrator
 * unlocked it. Static helpers unfreeze, re-enable, reset passwords, and test whether the
 * autounlock period has passed since the last login row.
 */
package com.valbetor.funcpub.handler;

import com.valbetor.bimis.pcmc.db.PcmcUser;
import com.valbetor.bimis.pcmc.db.PcmcUserHome;
import com.valbetor.bimis.pcmc.db.PcmcUserLogin;
import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.corp.service.CorpService;
import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.BimisSession;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.HibernateUtil;
import com.valbetor.jraf.handler.BasicHandler;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Crypto;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 检查用户登录锁定
 */
public class CheckUserLoginHandler extends BasicHandler{

	private static final long serialVersionUID = 6546136726637903654L;
	
	private static Log log = LogFactory.getLog(CheckUserLoginHandler.class);
	/**
	 * Compared against the "actionName" entry of the handler parameters to pick a branch.
	 */
	private String checklogin = "checklogin";
	private String updateUser = "updateUser";
	@Override
	public void invoke(PkgUtil reqPkg, Map param) throws BimisException {
		// The handler does nothing at all when locking is switched off.
		if(!isStartLockUserFunc()){
			return;
		}
		String actionName = param.get("actionName").toString();
		PcmcUser user = new PcmcUser();
		String resultCode = "";
		String userCode = "";
		String userid = "";
		String corpcode = "";
		try {
			resultCode = reqPkg.getResult();
			String ip = reqPkg.getIP();
			// A "0002" result returns without recording an attempt.
			if("0002".equals(resultCode))
				return;

			if(checklogin.equals(actionName)){
					
				userCode = reqPkg.getReqDataStr("userCode");
				corpcode = reqPkg.getReqDataStr("corpcode");
				try {
					// An empty or default corporation code skips the corporation lookup and uses
					// the default.
					if(StringUtil.isNullOrEmpty(corpcode)|| corpcode.equals(SysConstants.DEFAULT_CORPCORD)){
						corpcode = SysConstants.DEFAULT_CORPCORD;
					}else{
						//验证机构
						Map<String, Object> paramCorpcode = new HashMap<String, Object>();
						paramCorpcode.put("corpCode", corpcode);
						paramCorpcode.put("disable", "0");
						List<Map<String, Object>>  corpcodes = new CorpService().queryCorpration(paramCorpcode);
						// An unknown or disabled corporation records a failed row with error count
						// 0 and stops before any user lookup.
						if (corpcodes==null || corpcodes.isEmpty()){
							insertPcmcUserLogin(user.getUserid(),"0",0,ip);
							return;
						}
					}
					// Throws BimisException when no user matches; the catch below turns that into
					// result "-0100".
					user  = getPcmcUserByCode(userCode,corpcode);
					// Any result other than "0" goes to the failure counting; a success writes
					// status "1" with error count 0.
					if(!"0".equals(resultCode)){
						saveUserLoginInfo(user,resultCode,reqPkg);
					}else{
						
						insertPcmcUserLogin(user.getUserid(),"1",0,ip);
					}
				} catch (Exception e) {
					log.error("检查n次错误密码数据库错误");
					reqPkg.setResult("-0100");
				}
			
			}else if(updateUser.equals(actionName)){
				// 管理员id  从session中取
				Document xmlDoc = reqPkg.getPkg();
				// The administrator id is read from the Session/userid element of the request XML.
				Element dataElement = xmlDoc.getRootElement().getChild("Session").getChild("userid");
				String adminId = dataElement.getTextTrim();
				// 被修改用户id
				userid = reqPkg.getReqDataStr("userid");	
				if(StringUtil.isNullOrEmpty(userid)) return; // 新增用户，无登录记录可解锁
				user = PcmcUserHome.findById(Long.parseLong(userid));
				// The login record is reset only when the user update itself succeeded.
				if("0".equals(resultCode)){
					try {
						updatePulUnlockInfo(user,adminId);
					} catch (Exception e) {
						log.error("更新用户登录信息错误");
						reqPkg.setResult("-0100");
					}
				}
			}
		}catch (JDOMException je) {
				log.error("JDOMException error");
				reqPkg.setResult("-0100");
				
			}
	}
	
	//是否启用用户锁定功能
	private boolean isStartLockUserFunc() {
		boolean flag = false;
		Map paraMap = ParameterService.getParaDataObj("isloginverify");
		if (paraMap != null && !paraMap.isEmpty()) {
			SysParam para = (SysParam) paraMap.get("isloginverify");
			if (!StringUtil.isNullOrEmpty(para.getParaValue())) {
				// Any nonzero integer value enables locking; an empty value leaves it off.
				if (Integer.parseInt(para.getParaValue()) !=0) {
					flag = true;
				}
			}

		}
		return flag;
	}
	
	/**
	 * Returns 0 when loginchance is not configured.
	 */
	private  int lockUserNum(){
		int num = 0;
		Map paraMap = ParameterService.getParaDataObj("loginchance");
		if (paraMap != null && !paraMap.isEmpty()) {
			SysParam para = (SysParam) paraMap.get("loginchance");
			if (para != null && !StringUtil.isNullOrEmpty(para.getParaValue())) {
				num = Integer.parseInt(para.getParaValue());
			}
		}
		return num;
	}
	
	private PcmcUser getPcmcUserByCode(String userCode,String corpcode) throws BimisException{
		PcmcUser user = null; 
		Iterator<PcmcUser> it = PcmcUserHome.findByCode(userCode,corpcode);
		if(it.hasNext()){
			user = it.next();
		}else{
			throw new BimisException("-1","用户["+userCode+"]不存在。");
		}
		return user;
	}
	
	/**
	 * 保存用户登录信息到数据库
	 * @param pu 用户
	 * @param resultCode 
	 * @param req
	 * @throws Exception
	 */
	private void saveUserLoginInfo(PcmcUser pu,String resultCode,PkgUtil req) throws Exception{
		PcmcUserLogin pul = getPcmcUserLogin(pu.getUserid());
		int num = lockUserNum();    
		// With num = 5 the hint reads "4/5", the remaining tries after a first failure.
		String passwordErrorHint = "密码错误"+(num-1)+"/"+num+"次，用户将被锁定！"; 
		// With no row for today, the first failure is stored with count 1, but only when the
		// result is "9999".
		if(null == pul){
			String ip = req.getIP();	         
			if("9999".equals(req.getResult())){
				insertPcmcUserLogin(pu.getUserid(),"0",1,ip);
				req.addErrorMessage("JRAF000008",new String[]{(num-1)+"/"+num+""});
				req.addRspData("msg", passwordErrorHint);
			}  
		
		}else {
			String ip = req.getIP();
			int errorNo = pul.getErorNo();
			if("9999".equals(resultCode)){
			    // Example with num = 5: stored counts 0 to 3 are each raised by one, with 4/5 down
			    // to 1/5 tries left shown. A count of 4 freezes the user and stores 5, and counts
			    // of 5 or more record nothing.
			    if(errorNo<num-1){
			    	req.addErrorMessage("JRAF000008",new String[]{(num-errorNo-1)+"/"+num+""});
			    	req.addRspData("msg", "密码错误"+(num-errorNo-1)+"/"+num+"次，用户将被锁定！");
					insertPcmcUserLogin(pu.getUserid(),"0",errorNo+1,ip);
			    }
			    if(errorNo == num-1){	
					freezingUser(pu.getUserid());
					insertPcmcUserLogin(pu.getUserid(),"0",errorNo+1,ip);	
					int autoUnlockTime = CheckUserLoginHandler.autoUnlockTime();
					// autounlock is in seconds and is shown in whole minutes, so 1800 displays as
					// 30. The message is skipped when the value is -1.
					if(-1 != autoUnlockTime){
						req.addErrorMessage("JRAF000009",new String[]{String.valueOf(autoUnlockTime/60)});
						req.addRspData("msg", "用户被锁定，"+(autoUnlockTime/60)+"分钟后解锁或联系管理员！");
					}
			    }	
				
			}	
	
		}	
	}
	
	private PcmcUserLogin getPcmcUserLogin(long userid) throws BimisException{
		CommonDao commonDao = new CommonDao(JrafSession.getCurrentRootSession());
		// The query window runs from local midnight today to 23:59:59.999, so failures count per
		// calendar day.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND,0);
		Date startDate = new Date(c.getTimeInMillis());
		c.add(Calendar.DATE, 1);
		Date endDate = new Date(c.getTimeInMillis()-1);
		Map<String,Object> param = new HashMap<String,Object>();
		param.put("userid", userid);
		param.put("startDate", startDate);
		param.put("endDate", endDate);
		List<PcmcUserLogin> list = null;
		// Only the first returned row is used as the current counter, so the counting depends on
		// the ordering of this named query.
		list = commonDao.queryByNamedSqlForList("pcmc_user_login_query", param);
		if(StringUtil.isObjNullOrEmpty(list)){
			return null;
		}else{
			return list.get(0);
		}
	}
	
	/**
	 * Writes lognTp "0" for a login attempt; updatePulUnlockInfo later sets it to "1". lognSt is
	 * "1" for success and "0" for failure as invoke uses it.
	 */
	private void insertPcmcUserLogin(long userid,String lognst,int errorNo,String ip) throws Exception{
		Session session = BimisSession.getCurrentSession().getSession();
		final PcmcUserLogin pul = new PcmcUserLogin();
		pul.setUserId(userid);
		pul.setLognIp(ip);
		pul.setLognTp("0");
		pul.setLognDt(DatetimeUtil.changeToTimestamp(new Date(System.currentTimeMillis())));
		pul.setLognSt(lognst);
		pul.setErorNo(errorNo);
		try {
			// Each attempt commits in its own transaction, so it is kept even if later steps fail.
			HibernateUtil.beginTransaction();
			session.save(pul);
			HibernateUtil.commit();
		} catch (BimisException e) {
			HibernateUtil.rollback();
			throw e;
		}
	}
	
	/**
	 * 锁定用户
	 * @param id
	 * @throws Exception
	 */
	private void freezingUser(long id) throws Exception {
		Session session = BimisSession.getCurrentSession().getSession();
		PcmcUser pu = (PcmcUser)session.get(PcmcUser.class, id);
		// "1" marks the user frozen; userUnFrozen and unLockUser set it back to "0".
		pu.setFrozen("1");
		HibernateUtil.beginTransaction();
		session.update(pu);
		
		try {
			HibernateUtil.commit();
		} catch (BimisException e) {
			HibernateUtil.rollback();
			throw e;
		}
	}
	
	/**
	 * 更新用户登陆信息
	 * @param pu
	 * @param adminId
	 * @throws Exception
	 */
	public static void updatePulUnlockInfo(PcmcUser pu,String adminId)throws Exception {
		Session session = BimisSession.getCurrentSession().getSession();
		// The user's latest login row is the one with the highest lognid; if the user has no rows,
		// the method returns without changes.
		String maxIdHql = "select max(lognid) maxid " 
			+ "from pcmc_user_login where userid = ?";
		Long userid = pu.getUserid();        
		SQLQuery sq = session.createSQLQuery(maxIdHql).addScalar("maxid",Hibernate.INTEGER);
		sq.setParameter(0, userid);
		Integer maxId = (Integer) sq.uniqueResult();
		if(null == maxId)
			return;
		PcmcUserLogin pul = (PcmcUserLogin)session.get(PcmcUserLogin.class, maxId);	
		pul.setLognTp("1");
		// Setting the count to 0 on the latest row makes the next failure start counting again
		// from one.
		pul.setErorNo(0);
		if(adminId != null){
			pul.setUlokId(Long.parseLong(adminId));
		}
		pul.setUlokTm(DatetimeUtil.changeToTimestamp(new Date(System.currentTimeMillis())));
		HibernateUtil.beginTransaction();
		session.update(pul);
		try {
			HibernateUtil.commit();
		} catch (BimisException e) {
			HibernateUtil.rollback();
			throw e;
		}
	}
	
	
	/**
	 * 解除锁定
	 * @param user
	 * @throws Exception
	 */
	  public static void userUnFrozen(PcmcUser user) throws Exception{  
		  Session session = BimisSession.getCurrentSession().getSession();
		  PcmcUser pu = PcmcUserHome.findById(user.getUserid());
		  try {
			pu.setFrozen("0");
			HibernateUtil.beginTransaction();
			session.update(pu);
			HibernateUtil.commit();
		} catch (Exception e) {
			HibernateUtil.rollback();
			throw e;
		}
	  }
	  /**
	   * 重置密码
	   * @param user
	   * @param userPwd
	   * @throws Exception
	   */

	  public static void resetUserPwd(PcmcUser user,String userPwd) throws Exception{  
		  Session session = BimisSession.getCurrentSession().getSession();
		  PcmcUser pu = PcmcUserHome.findById(user.getUserid());
		  if(StringUtil.isNullOrEmpty(userPwd)){
			  //采用默认密码
			  userPwd = ParameterService.getParaDataValue("userDefaultPwd");
			  // The default password is kept encoded in the userDefaultPwd parameter and is
			  // decoded before hashing.
			  userPwd = Crypto.decodeByKey("CHANGEME", userPwd);
		  }
		  if(!StringUtil.isNullOrEmpty(userPwd)){
			  //MD5加密
			  userPwd = Crypto.jrafEncodeMD5Salt(user.getUsercode(), userPwd);
		  }
		  try {
			pu.setUserpwd(userPwd);
			HibernateUtil.beginTransaction();
			session.update(pu);
			HibernateUtil.commit();
		} catch (Exception e) {
			HibernateUtil.rollback();
			throw e;
		}
	  }
	  /**
	   * 解冻用户
	   * @param user
	   * @throws Exception
	   */
	  public static void unLockUser(PcmcUser user)throws Exception{
		  Session session = BimisSession.getCurrentSession().getSession();
		  PcmcUser pu = PcmcUserHome.findById(user.getUserid());
		  try {
			pu.setFrozen("0");
			HibernateUtil.beginTransaction();
			session.update(pu);
			HibernateUtil.commit();
		} catch (Exception e) {
			HibernateUtil.rollback();
			// Unlike userUnFrozen, failures here are only logged and not rethrown to the caller.
			log.error("解冻用户错误！");
		}
		 
	  }
	  
	  /**
	   * 更新puEnable
	   * @param user
	   * @throws Exception
	   */
	  public static void updatePuEnable(PcmcUser user)throws Exception{
		  Session session = BimisSession.getCurrentSession().getSession();
		  PcmcUser pu = PcmcUserHome.findById(user.getUserid());
		  try {
			  pu.setDisable("0");
			  HibernateUtil.beginTransaction();
			  session.update(pu);
			  HibernateUtil.commit();
		  } catch (Exception e) {
			  HibernateUtil.rollback();
			  log.error("解禁用户错误！");
		  }
		  
	  }
	  
		  
	public static boolean isAutoLock(PcmcUser pcmcUser) {
		Session session = BimisSession.getCurrentSession().getSession();
		String maxIdHql = "select max(lognid) maxid "
				+ "from pcmc_user_login where userid =? ";
		Long userid = pcmcUser.getUserid();
		SQLQuery sq = session.createSQLQuery(maxIdHql).addScalar("maxid",
				Hibernate.INTEGER);
		sq.setParameter(0, userid);
		Integer maxId = (Integer) sq.uniqueResult();
		PcmcUserLogin pul = (PcmcUserLogin) session.get(PcmcUserLogin.class,
				maxId);
		Date beginDate = pul.getLognDt();
		Date endDate = new Date();
		// Seconds since the latest login row. Example: a row 40 minutes old gives 2400, which
		// returns true when autounlock is 1800.
		int second = (int) ((endDate.getTime() - beginDate.getTime()) / 1000);
		int autoUnlockTime = CheckUserLoginHandler.autoUnlockTime();

		// A value of -1 turns auto-unlock off; the default of 0 means any non-negative age counts
		// as expired.
		if (second >= autoUnlockTime && autoUnlockTime != -1) {
			return true;
		}
		return false;
	}
	//自动解锁时间（秒），未配置时为0
	public static  int autoUnlockTime(){
		int num = 0;
		String numStr = ParameterService.getParaDataValue("autounlock");
		if(numStr != null){
			num=Integer.parseInt(numStr);
		}
		return num;
	}
}
