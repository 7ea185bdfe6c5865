/*
 * Handles three password requests for the signed-in user: changing the password, refreshing its
 * last-changed time, and returning the user's record with the password removed. `updatePassword`
 * decrypts the submitted old and new passwords and hashes them the same way as the stored value.
 * It then checks the old one against the database and the new one against recent history, before
 * running the named SQL updates. Both change paths finish by writing a password-history row
 * through `PcmcUserHServer`. All methods use the inherited `req` for input and output, and
 * `commonDao` for persistence.
 */
package com.valbetor.funcpub.portal.password;

import com.valbetor.bimis.pcmc.db.PcmcUser;
import com.valbetor.bimis.pcmc.db.PcmcUserHome;
import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.crypto.Crypto;
import com.valbetor.funcpub.crypto.CryptoFactory;
import com.valbetor.funcpub.service.pcmcuserh.PcmcUserHServer;
import com.valbetor.funcpub.service.pcmcuserh.PcmcUserPasswordH;
import com.valbetor.funcpub.util.DesUtil;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class EditPassword extends Actor {

	private Log log = new Log(EditPassword.class);

	/**
	 * 更新用户密码
	 */
	public void updatePassword() throws JDOMException {
		// Failure values by default, so any early return or caught exception still leaves the
		// finally block sending code 300.
		String retCode = "300";
		String retMessage ="操作失败！";
		try{
			HashMap<String, Object> hashmap= new HashMap<String, Object>();
			//用户id
			Long userid = req.getUserID();
			//用户代码
			String userCode = req.getUserCD();
			//新的用户密码
			String userpwd_new= req.getReqDataStr("jraf_password_new");
			//原用户密码
			String userpwd_old=req.getReqDataStr("jraf_password_old");			
			// Both passwords arrive DES-encrypted and are decrypted with the same key before
			// hashing.
			userpwd_new = DesUtil.decryption(userpwd_new, "CHANGEME");
			userpwd_old = DesUtil.decryption(userpwd_old, "CHANGEME");
			//对密码进行加密
			String encryptType = ParameterService.getParaDataValue("loginPasswordEncryptType");
			// With a configured algorithm the hash is applied twice. Otherwise it is md5(userCode
			// + md5(password)), so the same password hashes differently for different user codes.
			if(!StringUtil.isNullOrEmpty(encryptType)){
				Crypto crypto = CryptoFactory.getInstance(encryptType);
				userpwd_old =crypto.encrypt(crypto.encrypt(userpwd_old));
				userpwd_new = crypto.encrypt(crypto.encrypt(userpwd_new));
			}else{
				Crypto crypto = CryptoFactory.getInstance("md5");
				userpwd_old =crypto.encrypt(userCode+crypto.encrypt(userpwd_old));
				userpwd_new = crypto.encrypt(userCode+crypto.encrypt(userpwd_new));
			}			
			// These checks run after hashing, so they test the hashed values and the request user
			// id.
			if(null==userid){
				retMessage="用户参数不能为空！";
				return;
			}
			if(StringUtil.isNullOrEmpty(userpwd_new)){
				retMessage="用户参数不能为空！";
				return;
			}
			if(StringUtil.isNullOrEmpty(userpwd_old)){
				retMessage="用户参数不能为空！";
				return;
			}
			hashmap.put("userid",userid);
			hashmap.put("userpwd",userpwd_new);
			
			// 判断原密码是否正确
			PcmcUser user = PcmcUserHome.findById(userid);
			// If no user is found for the id, the old-password check is skipped and the update
			// still proceeds.
			if (null != user) {
				if (!userpwd_old.equals(user.getUserpwd())) {
					retMessage = "原密码错误！！";
					return;
				}
			}
			
			// Stays 0 (no history check) unless the allowSamePwd parameter holds a non-empty
			// value.
			int allowSamePwd = 0;// 0:不检查密码是否与最近记录一样
			Map map = ParameterService.getParaDataObj("allowSamePwd");
			if (null != map && !map.isEmpty()) {
				SysParam para = (SysParam) map.get("allowSamePwd");
				if (para != null) {
					if (!StringUtil.isNullOrEmpty(para.getParaValue())) {
						String value = para.getParaValue();
						if (!StringUtil.isNullOrEmpty(value)) {
							allowSamePwd = StringUtil.asInteger(value);
						}
					}
				}
			}
			// 检查密码是否与最近记录一样
			if(allowSamePwd > 0){
				PcmcUserHServer pcmcUserHServer = new PcmcUserHServer(this.commonDao);
				List<PcmcUserPasswordH> pcmcUserHList = pcmcUserHServer.getPcmcUserPasswordH(req.getCorpcode(), userCode);
				if (pcmcUserHList != null && !pcmcUserHList.isEmpty()) {
					String msg = "密码不能与最近" + allowSamePwd + "次密码相同";
					// Only the first allowSamePwd history entries are compared, capped at the list
					// size. For example, a setting of 5 with 3 records checks 3.
					if (pcmcUserHList.size() < allowSamePwd) {
						allowSamePwd = pcmcUserHList.size();
					}
					for (int i = 0; i < allowSamePwd; i ++) {
						if (pcmcUserHList.get(i).getUserPwd() != null && pcmcUserHList.get(i).getUserPwd().equals(userpwd_new)) {
							retMessage = msg;
							return;
						}
					}
				}
			}
			
			// 更新密码时同步更新密码最后修改时间
			Date datetime = Calendar.getInstance().getTime();
			// The same timestamp is used for both the password update and the last-update-time
			// statement.
			hashmap.put("lastUpPsDate",datetime);
			
			this.commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.password.updatePassword", hashmap);
						
			hashmap.put("userid",userid);
			hashmap.put("datetime",datetime);
			// The map still carries userpwd and lastUpPsDate from the first statement when it is
			// passed here.
			this.commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.password.lastUpdateTime", hashmap);
			
			//密码历史  start
			PcmcUserHServer pcmcUserHServer = new PcmcUserHServer(this.commonDao);
			// History is written only after both updates succeed, because any earlier return or
			// exception skips it.
			pcmcUserHServer.inserPcmcUserPasswordH(req.getCorpcode(), req.getUserCD(), DatetimeUtil.getCurrentDate());
			//end
			retCode = "200";
			retMessage = "操作成功！";
		}catch(Exception e){
			log.logError(e.getMessage());
		}finally{
			// Runs on every path, so the client always receives retCode, retMessage and a
			// closeCurrent callback.
			req.addRspData("retCode", retCode);
			req.addRspData("retMessage", retMessage);
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("forwardUrl", "");

		}
	}

	/**
	 * 更新密码最后修改时间
	 */
	public void updateDate() {
		try {
			HashMap<String, Object> hashmap= new HashMap<String, Object>();
			// The user comes from the current authenticator, not from request data.
			long userid = UserAuthenticator.currentAuthenticator().getUser().getUserID();
			Date datetime=Calendar.getInstance().getTime();//当前时间
			hashmap.put("userid",userid);
			hashmap.put("datetime",datetime);
			
			// The affected-row count decides between msg success and error below. The history row
			// is inserted regardless of the count.
			int result=this.commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.password.lastUpdateTime", hashmap);
			//密码历史  start
			PcmcUserHServer pcmcUserHServer = new PcmcUserHServer(this.commonDao);
			pcmcUserHServer.inserPcmcUserPasswordH(req.getCorpcode(), req.getUserCD(), DatetimeUtil.getCurrentDate());
			//end
			if(result>0){
				req.addRspData("msg", "success");
			}else{
				req.addRspData("msg", "error");
			}
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				String errText = e.toString();
				// Reports only the text from the last "Cause" onward when present. For example,
				// "X: ... Cause: Y" becomes "Cause: Y".
				int causeIndex = errText.lastIndexOf("Cause");
				req.addRspData("retMessage", causeIndex >= 0 ? errText.substring(causeIndex) : errText);
				req.addRspData("navTabId", "manager_opclaconfig");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				catchException(e1);
			}
			catchException(e);
			
		}
	}
	
	/**
	 * 根据用户ID 查询用户信息
	 */
	public void findPasswordById() {
		try {
			//用户ID
			String userid = String.valueOf(UserAuthenticator.currentAuthenticator().getUser().getUserID());
			HashMap<String,String> hashMap=new HashMap<String,String>();
			hashMap.put("userid",userid);
			hashMap.put("corpcode", req.getCorpcode());
			Element user=this.commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.deptusermanager.getUserById", hashMap);
			String password="";
			// Detaches the result rows from the query element so they can be added directly to the
			// response.
			List<Element> userList=user.removeContent();
			if(null!=userList&&userList.size()>0){
				// Only the first row has userpwd removed, so the hash is not sent back.
				userList.get(0).removeChild("userpwd");
			}
			req.addRspData(userList);	
			// userpwd2 is always sent as an empty string.
			req.addRspData("userpwd2", password);
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
	}
	
}
