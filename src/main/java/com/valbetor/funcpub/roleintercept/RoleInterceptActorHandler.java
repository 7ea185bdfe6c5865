/*
 * Checks whether the current user's roles allow the requested actor method, and turns a refusal
 * into a -100 result with a message plus a BimisException. invoke loads the three role tables from
 * RoleInterceptInitializer into static fields on first use, then calls filterAction with the
 * request's system name, operation id and action. The role handling matches
 * RoleIntercept.filterAction. The difference is that getFailActor here only consults permission
 * rows whose linkurl directory matches the operation's filterpath, and an empty permission string
 * on such a row allows the action.
 */
package com.valbetor.funcpub.roleintercept;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.handler.BasicHandler;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.ConfigDocument;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.tags.common.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;
import org.jdom.JDOMException;

public class RoleInterceptActorHandler extends BasicHandler {
	private Log log = LogFactory.getLog(RoleInterceptActorHandler.class);
	private static final long serialVersionUID = -5807890315130695438L;
	/**
	 * filterAction and getFailActor read these tables, so invoke must have filled them before
	 * either is called.
	 */
	private static Map<String, Set<String>> passMap = null;
	private static Map<String, List<Map<String, Object>>> failMap = null;
	private static Set<String> adminSet = null;
	/**
	 * Same category patterns as in RoleIntercept: whole-string words for acttype, prefixes for
	 * method names.
	 */
	private static String[] filterArray = new String[]{"query|get","add|insert","update|edit","del|delete","do|deal"};
	private static String[] actionArray = new String[]{"^(query|get).*","^(add|insert).*","^(update|edit).*","^(del|delete).*","^(do|deal).*"}; 
	/**
	 * Indexes into the arrays; the toString forms "0" to "4" are compared with permission codes.
	 */
	private static Integer QUERY = 0;
	private static Integer ADD = 1;
	private static Integer EDIT = 2;
	private static Integer DEL = 3;
	private static Integer OTHER = 4;
	
	/**
	 * 
	 * <pre>
	 * 说明：根据当前用户的角色校验是否有权限执行指定的actor方法，
	 * 		参数为空时抛出IllegalArgumentException
	 * </pre>
	 * 
	 * @param sysName
	 * @param oprID
	 * @param action
	 * @throws BimisException
	 */
	public boolean filterAction(String sysName,String oprID,String action) throws BimisException {
		if(StringUtil.isNullOrEmpty(sysName) || StringUtil.isNullOrEmpty(oprID) || StringUtil.isNullOrEmpty(action)){
			throw new IllegalArgumentException("RoleUrlConfigInitializer.filterAction中actor参数不符合规范！");
		}
		//默认为允许访问
		boolean flag = true;
		// 没有当前用户时放行
		if (null == UserAuthenticator.currentAuthenticator()
				|| null == UserAuthenticator.currentAuthenticator().getUser()) {
			return flag;
		}
		//获取用户默认角色
		String defaultrole = UserAuthenticator.currentAuthenticator().getUser().getDefaultrole();
		// An absent or empty permission table allows every action.
		if (null != failMap && !failMap.isEmpty()) {
			List<Map<String, Object>> failList = null;
			// Without a default role every listed role must pass, so an administrator role allows
			// only if it comes before any failing role.
			if (StringUtil.isNullOrEmpty(defaultrole)) {
				// 获取当前用户拥有的所有角色
				List<Long> roleList = UserAuthenticator.currentAuthenticator()
						.getUser().getRoleList();
				// A role with no rows yields a null list, which getFailActor treats as allowed.
				for (Long roleid : roleList) {
					if (null == roleid) {
						continue;
					}
					//2管理员的角色放行
					if(adminSet.contains(roleid+"")){
						return true;
					}
					failList = failMap.get(roleid.toString());
					//验证权限
					if (!getFailActor(failList, sysName, oprID, action)) {
						// 任一角色验证失败即返回
						flag = false;
						return flag;
					}
				}
			} else {
				//3当defaultRole存在时，判断当前角色是否是管理员
				if(adminSet.contains(defaultrole)){
					return true;
				}
				failList = failMap.get(defaultrole);
				//验证权限
				if (!getFailActor(failList, sysName, oprID, action)) {
					flag = false;
				}
			}
		}
		return flag;
	}
	
	
	/**
	 * 
	 * <pre>
	 * 说明：先判断角色是否能访问actor对应的操作界面（filterpath），
	 * 		能访问时再按linkurl与该界面一致的权限串校验actor方法
	 * </pre>
	 * @param failList
	 * @param sysName
	 * @param oprID
	 * @param action
	 * @return
	 * @throws BimisException 
	 */
	private static boolean getFailActor(List<Map<String, Object>> failList,String sysName,String oprID,String action) throws BimisException {
		boolean flag = false;
		if (null != failList && !failList.isEmpty()) {
			//获取actor对应的操作界面
			Element operation = ConfigDocument.getOprElement(sysName, oprID);
			String filterpath = operation.getAttributeValue("filterpath");
			if(null == filterpath){
				return true;
			}
			//一个角色的所有访问地址
			String roleidPermis = failList.get(0).get("roleid")+"";
			// The roleid of the first row selects both the URL set and the permission rows; a role
			// without a URL set is refused, and filterpath must be in the set exactly.
			Set<String> urlSet = passMap.get(roleidPermis);
			if(null==urlSet){
				return false;
			}
			//验证是否拥有访问界面的权限
			if(urlSet.contains(filterpath)){
				flag = true;
			}
			if(flag){//操作界面能进入时再验证方法权限
				List<Map<String, Object>> permisList =  failMap.get(roleidPermis);
				if(null==permisList||permisList.isEmpty()){
					return true;
				}
				//临时变量，用来暂时存储权限串
				String permisStr = null;
				String linkurl = null;
				String[] permisArray = null;
				//验证权限
				Element actionE = ConfigDocument.getActionElement(sysName, oprID, action);
				String acttype = actionE.getAttributeValue("acttype");
				for(Map<String, Object> permisMap : permisList){
					if(null == permisMap){
						continue;
					}
					//权限串以'_'分隔
					permisStr = permisMap.get("permis")+"";
					linkurl = permisMap.get("linkurl")+"";
					linkurl = getLinkurl(linkurl);
					//判断该url方法是否和权限的url一致
					if(filterpath.equals(linkurl)||linkurl.endsWith(filterpath)){
						if("".equals(permisStr)){//串为空，代表着不用权限限制
							return true;
						}
						// A missing permis becomes the text "null" rather than empty, so it goes
						// through validRule instead of allowing outright.
						permisArray = permisStr.split("_");
						if(validRule(permisArray,acttype,action)){
							return true;
						}
					}
				}
				// No matching row allowed the action, so it is denied although the page itself is
				// reachable.
				flag = false;
			}
		} else {
			return true;
		}
		return flag;

	}
	
	/**
	 * 
	 *<pre>
	 * 说明：把'\'统一转成'/'，并截取到最后一个'/'（含）
	 *</pre>
	 */
	private static String getLinkurl(String linkurl){
		// A value with no '/' after conversion gives lastIndexOf -1 and thus an empty result; e.g.
		// "null" becomes "".
		String str = null;
		//把'\'转成'/'
		str = linkurl.replaceAll("\\\\", "/");
		//截取到最后一个'/'
		str = str.substring(0, str.lastIndexOf("/")+1);
		return str;
	}
	
	private static boolean validRule(String[] permisArray,String acttype,String action) throws BimisException {
		@SuppressWarnings("unchecked")
		HashMap<String, String> map = (HashMap<String, String>) Util.getParamDetails("dict", "pcmc,filterrule");
		// If Util.getParamDetails returns no rule map, the check is skipped and the action
		// allowed.
		if(null == map){
			return true;
		}
		//没有配置acttype的，按方法名校验
		if(StringUtil.isObjNullOrEmpty(acttype)){
			return validRuleWhenActtypeIsNull(permisArray,map,action);
		}
		return validRuleWhenActtypeIsNotNull(permisArray,map,acttype);
	}

	private static boolean validRuleWhenActtypeIsNotNull(String[] permisArray,
			HashMap<String, String> map, String acttype) {
		// Any configured code grants query-type acttypes, and codes 1 to 4 also grant their own
		// category. E.g. codes 1_3 allow "delete" through 3 and "get" through 1, but not "edit".
		for(String funcid : permisArray){
			if(null != map.get(funcid)){//有配置
				if(ADD.toString().equals(funcid)){
					if(acttype.matches(filterArray[ADD])){
						return true;
					}
				}else if(EDIT.toString().equals(funcid)){
					if(acttype.matches(filterArray[EDIT])){
						return true;
					}
				}else if(DEL.toString().equals(funcid)){
					if(acttype.matches(filterArray[DEL])){
						return true;
					}
				}else if(OTHER.toString().equals(funcid)){
					if(acttype.matches(filterArray[OTHER])){
						return true;
					}
				}
				//所有的查询权限都应该一致
				if(acttype.matches(filterArray[QUERY])){
					return true;
				}
			}
		}
		return false;
	}

	private static boolean validRuleWhenActtypeIsNull(String[] permisArray,
			HashMap<String, String> map, String action) {
		// Same rule applied to the method name with prefix patterns, e.g. code 2 allows "editUser"
		// and "updateAll", and any configured code allows "getList".
		for(String funcid : permisArray){
			if(null != map.get(funcid)){//有配置
				if(ADD.toString().equals(funcid)){
					if(action.matches(actionArray[ADD])){
						return true;
					}
				}else if(EDIT.toString().equals(funcid)){
					if(action.matches(actionArray[EDIT])){
						return true;
					}
				}else if(DEL.toString().equals(funcid)){
					if(action.matches(actionArray[DEL])){
						return true;
					}
				}else if(OTHER.toString().equals(funcid)){
					if(action.matches(actionArray[OTHER])){
						return true;
					}
				}
				//所有的查询权限都应该一致
				if(action.matches(actionArray[QUERY])){
					return true;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void invoke(PkgUtil req, Map parameters) throws BimisException, JDOMException {
		// Each table is loaded only while still null, so the first invocation fixes the table
		// objects that later calls use.
		if (null == passMap) {
			passMap = RoleInterceptInitializer.getRolePassMap();
		}
		if (null == failMap) {
			failMap = RoleInterceptInitializer.getRoleFailMap();
		}
		if(null == adminSet){
			adminSet = RoleInterceptInitializer.getAdminSet();
		}
		boolean flag;
		try {
			// A refusal fills the response with result -100 and the message before throwing, so
			// the caller gets both the response data and the exception.
			flag = filterAction(req.getSysName(), req.getOprid(), req.getAction());
			if (!flag) {
				log.error("权限不足: filterAction");
				req.setResult("-100");
				req.addRspData("msg", "您没有此操作的权限，请联系管理员!");
				req.setHintMsg("您没有此操作的权限，请联系管理员!");
				throw new BimisException("无权限！", "您没有此操作的权限，请联系管理员!");
			}
		} catch (JDOMException e) {
			// A JDOMException is answered with the same refusal as a failed check.
			log.error("操作失败");
			req.setResult("-100");
			req.addRspData("msg", "您没有此操作的权限，请联系管理员!");
			req.setHintMsg("您没有此操作的权限，请联系管理员!");
			throw new BimisException("无权限！", "您没有此操作的权限，请联系管理员!");
		}
	}
	
}
