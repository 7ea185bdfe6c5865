/*
 * Builds the portal home page for the logged-in user. It picks which role the page is built for,
 * loads that role's function menu and tab settings through named SQL queries, and adds them to the
 * response as XML elements, together with role, user, department and logo details. The role comes
 * from a requested role id or the user's stored default role. When the "switchrole" system
 * parameter is not "1", the first role the user has with home configuration replaces it. Other
 * entry points list the user's roles, change the default role, decide after login whether the user
 * may go on or must pick a role, and return the latest data date, all through the request and
 * data-access objects inherited from Actor.
 */
package com.valbetor.funcpub.portal.home;

import com.valbetor.bimis.pcmc.db.PcmcRole;
import com.valbetor.bimis.pcmc.db.PcmcUser;
import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.corp.service.CorpService;
import com.valbetor.funcpub.corp.service.ICorpService;
import com.valbetor.funcpub.util.PublicUtil;
import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * @Project Name : bimis
 * @Description : 首页信息查询类
 */
public class HomePageActor extends Actor {

	private Log log = new Log(HomePageActor.class);

	/**
	 * <p>
	 * 查询首页信息
	 * </p>
	 * 
	 */
	public void queryHomePageInfo() {

		// Any exception in the whole flow is logged and swallowed, so the response may hold only
		// the elements added before the failure.
		try {
			// 获取当前操作用户信息
			int userid = UserAuthenticator.currentAuthenticator().getUserID();
			PcmcUser currentUser = (PcmcUser) commonDao.getById(PcmcUser.class, (long) userid);

			// 查询系统参数:是否启用用户切换角色
			boolean switchRole = false;
			// Switching counts as on only when the parameter value is exactly "1"; a missing map,
			// entry or empty value leaves it off.
			Map paraMap = ParameterService.getParaDataObj("switchrole");
			if (paraMap != null && !paraMap.isEmpty()) {
				SysParam para = (SysParam) paraMap.get("switchrole");
				// 判断参数值是否启用（0：不启用，1：启用）
				if (para != null && !StringUtil.isNullOrEmpty(para.getParaValue()) && "1".equals(para.getParaValue())) {
					switchRole = true;
				}
			}

			Long defaultRole = currentUser.getDefaultRole();
			// Shown as the role name when no role is resolved.
			String defaultRolena = "无";
			// 查询个性化配置
			Map<String, Object> paramap = new HashMap<String, Object>();

			// 是否切换角色
			String changeroleid = req.getReqDataStr("defaultRoleid");
			// A role id sent in the request takes priority over the user's stored default role;
			// queryUserRoles adds the corp code to this map.
			if (!StringUtil.isNullOrEmpty(changeroleid)) {
				paramap.put("roleid", changeroleid);
			} else {
				paramap.put("roleid", defaultRole);
			}

			paramap.put("userid", userid);
			List<PcmcRole> rolelist = queryUserRoles(paramap);
			Long roleid = null;
			// Only the first returned row is used; when the list is empty roleid stays null and no
			// menu or tab query runs.
			if (!rolelist.isEmpty()) {
				roleid = rolelist.get(0).getRoleid();
				defaultRolena = rolelist.get(0).getRolename();
			}
			// With switching off, a role with home configuration overrides the choice above. For
			// example, a request for role 5 by a user whose first configured role is 3 builds the
			// page for role 3; an empty result keeps the earlier role.
			if (!switchRole) {
				List<Map<String, Object>> roleInfo = queryRoleHasHomeConfig((long) userid);
				if (roleInfo != null && !roleInfo.isEmpty()) {
					Map<String, Object> tempRoleInfo = roleInfo.get(0);
					roleid = Long.valueOf(tempRoleInfo.get("roleid").toString());
					defaultRolena = tempRoleInfo.get("rolename").toString();
				}
			}

			if (roleid != null) {
				// 查询功能菜单
				List<HashMap> homepageFuncs = queryHomePageFuncs(roleid);
				// Empty or null results add no element, so the client sees the element missing
				// rather than empty.
				if (homepageFuncs != null && !homepageFuncs.isEmpty()) {
					Element funsElement = new Element("homePageFuncs");
					XmlUtil.toElement(funsElement, homepageFuncs);
					req.addRspData(funsElement);
				}

				// 查询配置tab
				List<HashMap> homepageTabs = queryHomePageTabs(roleid);
				if (homepageTabs != null && !homepageTabs.isEmpty()) {
					Element tabsElement = new Element("homePageTabs");
					XmlUtil.toElement(tabsElement, homepageTabs);
					req.addRspData(tabsElement);
				}
			}

			// 查询logo相对地址
			String corpCode = UserAuthenticator.currentAuthenticator().getCorpcode();
			String indexlogoPath = "";
			// Only corp codes other than the default one get a logo path; the default corp gets an
			// empty path.
			if (!SysConstants.DEFAULT_CORPCORD.equals(corpCode)) {
				ICorpService corpService = new CorpService(commonDao);
				// 返回logo地址，并将logo图片转换至文件存于服务器上
				indexlogoPath = corpService.saveIndexLogoToFile(corpCode);
			}

			// 将logo地址，角色名称、id、名称、用户号、部门名称、 用户号封装后返回
			Element indexlogoPathElement = new Element("indexlogoPath");
			indexlogoPathElement.setText(indexlogoPath);

			// String concatenation turns an unresolved roleid into the text "null".
			Element roleidElement = new Element("currentRoleid");
			roleidElement.setText(roleid + "");
			Element rolenaElement = new Element("currentRolena");
			rolenaElement.setText(defaultRolena);

			Element usernaElement = new Element("currentUserna");
			usernaElement.setText(currentUser.getUsername());

			Element usercodeElement = new Element("currentUsercode");
			usercodeElement.setText(currentUser.getUsercode());

			Element userdeptnaElement = new Element("currentDeptna");
			// The user must have a department; a null department raises an exception that the
			// outer catch logs, and none of the elements below are added.
			userdeptnaElement.setText(currentUser.getPcmcDept().getDeptname());

			req.addRspData(rolenaElement);
			req.addRspData(roleidElement);
			req.addRspData(usernaElement);
			req.addRspData(usercodeElement);
			req.addRspData(userdeptnaElement);

			req.addRspData(indexlogoPathElement);

		} catch (Exception e) {
			log.logError(e.getMessage());
		}
	}

	/**
	 * 查询当前用户是否有首页配置角色信息
	 * 
	 * @param userid
	 * @return
	 */
	private List<Map<String, Object>> queryRoleHasHomeConfig(Long userid) {
		// The result starts empty, so a failed query returns an empty list instead of null.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userid", userid);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		try {
			result = commonDao
					.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.homepage.queryRoleHasHomeConfig", param);

		} catch (BimisException e) {
			getLog().logError("查询当前用户拥有的首页配置角色错误！", e);
		}
		return result;
	}

	/**
	 * <p>
	 * TAB设置查询
	 * </p>
	 */
	@SuppressWarnings("rawtypes")
	public List<HashMap> queryHomePageTabs(Long roleid) {
		// The result starts as null, so a failed query returns null; queryHomePageInfo checks for
		// null and empty before using it.
		List tabslist = null;
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("roleid", roleid);
		param.put("corpcode", req.getCorpcode());
		try {
			tabslist = commonDao.queryByNamedSqlForList(
					"com.valbetor.funcpub.mybatis.public.homepage.queryHomePageTabByRoleid", param);
		} catch (BimisException e) {
			log.logError(e.getMessage());
		}

		return tabslist;
	}

	/**
	 * <p>
	 * 功能设置查询
	 * </p>
	 */
	@SuppressWarnings("rawtypes")
	public List<HashMap> queryHomePageFuncs(Long roleid) {
		// Same pattern as queryHomePageTabs: null on failure, otherwise the rows for the role and
		// corp code.
		List funcslist = null;
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("roleid", roleid);
		param.put("corpcode", req.getCorpcode());
		try {
			funcslist = commonDao.queryByNamedSqlForList(
					"com.valbetor.funcpub.mybatis.public.homepage.queryHomePageFuncByRoleid", param);
		} catch (BimisException e) {
			log.logError(e.getMessage());
		}
		return funcslist;
	}

	/**
	 * 查询用户对应的角色信息
	 * 
	 * @param paramap
	 *            封装参数（userid，用户id;roleid，角色ID,当不填时，查询默认角色）
	 */
	@SuppressWarnings("unchecked")
	public List<PcmcRole> queryUserRoles(Map<String, Object> paramap) {
		// The result starts empty, so a failed query returns an empty list, which lets
		// queryHomePageInfo call isEmpty without a null check.
		List<PcmcRole> rolelist = new ArrayList<PcmcRole>();
		// A null map is accepted; the corp code is always put into the map, replacing any value
		// the caller set.
		if (paramap == null) {
			paramap = new HashMap<String, Object>();
		}
		paramap.put("corpcode", req.getCorpcode());
		try {
			rolelist = commonDao.queryByNamedSqlForList(
					"com.valbetor.funcpub.mybatis.public.homepage.queryRolesByUserid", paramap);

		} catch (BimisException e) {
			log.logError(e.getMessage());
		}
		return rolelist;
	}

	/**
	 * 查询用当前操作用户对应的角色信息
	 */
	@SuppressWarnings("unchecked")
	public void queryUserRoles() {

		Map<String, Object> paramap = new HashMap<String, Object>();
		int userid = UserAuthenticator.currentAuthenticator().getUserID();
		paramap.put("userid", userid);
		paramap.put("corpcode", req.getCorpcode());

		try {
			List<PcmcRole> rolelist = commonDao.queryByNamedSqlForList(
					"com.valbetor.funcpub.mybatis.public.homepage.queryRolesByUserid", paramap);
			Element DataElement = new Element("Data");
			XmlUtil.toElement(DataElement, rolelist);
			// removeContent detaches the converted role elements from the Data wrapper, so they
			// are added to the response directly without it.
			req.addRspData(DataElement.removeContent());
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
	}

	/**
	 * 更新用户的默认角色
	 */
	public void updateDefaultRole() {

		try {
			// A missing or empty role id ends the call with no update and no response data.
			String roleid = req.getReqDataStr("roleid");
			if (StringUtil.isNullOrEmpty(roleid)) {
				return;
			}

			int userid = UserAuthenticator.currentAuthenticator().getUserID();
			// Only a role the existence query reports for this user and corp is stored. A
			// non-numeric id makes Long.valueOf throw, and the catch below logs it.
			if (!roleIsExists(Long.valueOf(roleid.trim()), (long) userid)) {
				return;
			}
			Map<String, Object> paramap = new HashMap<String, Object>();
			paramap.put("userid", userid);
			paramap.put("roleid", roleid);

			commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.homepage.updateDefaultRole", paramap);
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
	}

	/**
	 * 判断用户是否有角色，并根据是否开启角色切换模块判断是否需要更新用户默认角色
	 * 
	 * @throws Exception
	 */
	public void judgeHasRole() throws Exception {
		// The flag can also be "0", meaning the user has no roles.
		String flag = "1";//用户操作标识  1:标识该用户可操作系统  2：标识该用户需要到角色切换页面操作系统
		String switchrole = null; //是否开启角色切换模块 0：不是否开启
		Long defaultrole = null;  //当前session中用户的默认操作角色
		long userid = req.getUserID();
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userid", userid);
		List<Long> roleList = UserAuthenticator.currentAuthenticator().getUser().getRoleList();
		// Unlike queryHomePageInfo, this keeps the raw value and treats switching as off only when
		// it is exactly "0", so a missing parameter leaves switchrole null and leads to the
		// default-role check.
		Map paraMap = ParameterService.getParaDataObj("switchrole");

		if (paraMap != null && !paraMap.isEmpty()) {
			SysParam para = (SysParam) paraMap.get("switchrole");
			// 判断参数值是否启用（0：不启用，1：启用）
			if (para != null && !StringUtil.isNullOrEmpty(para.getParaValue())) {
				switchrole = para.getParaValue();
			}
		}
		//用户没有任何角色，则标识该用户不能操作系统
		if (null == roleList || roleList.size() == 0) {
			flag = "0";
		} else {
			//没有开启角色切换，直接标识可操作
			if ("0".equals(switchrole)) {
				flag = "1";
			} else {
				// The default role is read from the user record found by user code. A missing
				// record throws, and with no catch here the exception reaches the caller.
				String userCode = req.getUserCD();
				Map<String, Object> userInfo = PublicUtil.getUserByCodeOrId(userCode, null);
				if (userInfo == null || userInfo.size() < 1) {
					throw new Exception("系统错误，请联系管理员！");
				}
				Object default_role = userInfo.get("default_role");
				if (default_role != null && !StringUtil.isNullOrEmpty(default_role.toString())) {
					defaultrole = Long.valueOf(default_role.toString());
				}
				// When the default role is null or not held, a user with exactly one role gets it
				// saved as the default and keeps flag "1". A user with several roles gets flag "2"
				// and nothing is written.
				if (!roleIsExists(defaultrole, userid)) {
					//用户只有一个角色，则不需提示角色切换，直接更新数据库，并标识可操作
					if (roleList.size() == 1) {
						paramMap.put("roleid", roleList.get(0));
						commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.homepage.updateDefaultRole",
								paramMap);
						flag = "1";
						defaultrole = roleList.get(0);
					} else if (roleList.size() > 1) {
						//用户默认角色不存在，且有多个角色，则不做数据库更新，标识到角色切换页面操作
						flag = "2";
					}
				}
			}

		}
		// The resolved default role is copied as a string onto the session user, so later requests
		// see it.
		if (null != defaultrole) {
			UserAuthenticator.currentAuthenticator().getUser().setDefaultrole(defaultrole + "");
		}
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("flag", flag);
		resultMap.put("switchrole", switchrole);
		// The JSON carries flag and switchrole; switchrole is null when the parameter is missing
		// or empty.
		req.addRspJsonData(resultMap);
	}

	/**
	 * 
	 * 根据角色id和用户id判断角色是否存在
	 * 
	 * @param defaultRole
	 * @param userid
	 * @return
	 */
	private boolean roleIsExists(Long defaultRole, Long userid) {
		// A null role id counts as not held, and no query runs.
		if (null == defaultRole) {
			return false;
		}
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("roleid", defaultRole);
		paramMap.put("userid", userid);
		paramMap.put("corpcode", req.getCorpcode());
		// The named query returns a count; any value above zero means the user holds the role
		// under the current corp code.
		Integer isRole = commonDao.getSqlSession().selectOne("com.valbetor.funcpub.mybatis.public.homepage.query_role_isexists", paramMap);
		return isRole > 0;
	}

	/**
	 * 系统最新数据日期查询
	 */
	public void queryDataDate() throws Exception {
		// The single value returned by the menu query is sent back as JSON as it is; query
		// exceptions reach the caller.
		String dataDates = commonDao.getSqlSession().selectOne(
				"com.valbetor.funcpub.mybatis.public.menu.queryNowDataDate");
		req.addRspJsonData(dataDates);
	}
}
