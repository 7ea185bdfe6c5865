/*
 * Decides whether the current user may open a URL or run an actor method, using three role tables
 * from RoleInterceptInitializer: role to allowed URLs, role to permission rows, and the
 * administrator role ids. filterUrl grants access if the URL is public or if any applicable role's
 * URL set covers it. filterAction requires every applicable role to pass getFailActor, which first
 * checks the operation's filterpath against the role's URLs and then matches the method against
 * the role's permission strings through validRule. Administrator roles bypass both checks, and a
 * non-empty default role replaces the full role list.
 */
package com.valbetor.funcpub.roleintercept;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.ConfigDocument;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.tags.common.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;

public class RoleIntercept{
	/**
	 * Static tables shared by all instances and read by the static helpers below; the constructor
	 * is what fills them.
	 */
	private static Map<String, Set<String>> passMap = null;
	private static Map<String, List<Map<String, Object>>> failMap = null;
	private static Set<String> adminSet = null;
	/**
	 * Indexed by QUERY to OTHER and used with String.matches, which needs a whole-string match, so
	 * an acttype must be exactly one word: "get" passes, but "getList" does not.
	 */
	private static String[] filterArray = new String[]{"query|get","add|insert","update|edit","del|delete","do|deal"};
	/**
	 * Same categories matched against method names as prefixes, e.g. "queryList" matches the QUERY
	 * entry.
	 */
	private static String[] actionArray = new String[]{"^(query|get).*","^(add|insert).*","^(update|edit).*","^(del|delete).*","^(do|deal).*"}; 
	/**
	 * Category indexes into both arrays; their toString forms "0" to "4" are compared with the
	 * permission codes.
	 */
	private static Integer QUERY = 0;
	private static Integer ADD = 1;
	private static Integer EDIT = 2;
	private static Integer DEL = 3;
	private static Integer OTHER = 4;
	private static RoleIntercept roleIntercept = null;
	
	/**
	 * Loads each table only while it is still null, so the tables fetched first stay in use.
	 */
	private RoleIntercept(){
		if(null == passMap){
			//获取角色地址池对象
			passMap = RoleInterceptInitializer.getRolePassMap();
		}
		if(null == failMap){
			//获取权限规则类Map
			failMap = RoleInterceptInitializer.getRoleFailMap();
		}
		if(null == adminSet){
			//获取系统管理员
			adminSet = RoleInterceptInitializer.getAdminSet();
		}
	}
	
	/**
	 * Lazily creates the single instance; the first call is what loads the role tables into the
	 * static fields.
	 */
	public static RoleIntercept getInstance(){
		if(null == roleIntercept){
			roleIntercept = new RoleIntercept();
		}
		return roleIntercept;
	}
	/**
	 * 
	 * <pre>
	 * 说明：该方法用来根据参数url过滤指定的角色
	 * </pre>
	 * 
	 * @param uri
	 * @return
	 */
	public boolean filterUrl(String uri) {
		boolean flag = false;
		if (null == uri) {
			return true;
		}
		//1 公共资源放行
		if(isCommonUrl(uri)){
			return true;
		}
		String defaultrole = UserAuthenticator.currentAuthenticator().getUser().getDefaultrole();
		// This local passMap shadows the static field and is re-read from RoleInterceptInitializer
		// on every call.
		Map<String, Set<String>> passMap = RoleInterceptInitializer.getRolePassMap();
		Set<String> urlSet = null;
		// Without a default role the user passes as soon as any one role passes; null role ids and
		// roles without a URL set are skipped.
		if (StringUtil.isNullOrEmpty(defaultrole)) {
			// 获取当前用户拥有的所有角色
			List<Long> roleList = UserAuthenticator.currentAuthenticator()
					.getUser().getRoleList();
			for (Long roleid : roleList) {
				if (null == roleid) {
					continue;
				}
				//2 管理员的角色放行
				if(adminSet.contains(roleid+"")){
					return true;
				}
				// 获取某个角色的资源
				urlSet = passMap.get(roleid.toString());
				if (null == urlSet) {
					continue;
				}
				//检验是否拥有访问权限
				flag = getPass(urlSet,uri);
				if (flag) {
					return flag;
				}
			}
		} else {
			//当defaultRole存在时，判断当前角色是否是管理员
			if(adminSet.contains(defaultrole)){
				return true;
			}
			// With a default role only that role counts, and a role with no URL set yields false.
			urlSet = passMap.get(defaultrole);
			flag = null != urlSet && getPass(urlSet,uri);
		}
		return flag;
	}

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
		// A missing or empty permission table lets every action through.
		if (null != failMap && !failMap.isEmpty()) {
			List<Map<String, Object>> failList = null;
			// Here every role must pass: the first failing role denies, so an administrator role
			// only allows if it comes before any failing role in the list.
			if (StringUtil.isNullOrEmpty(defaultrole)) {
				// 获取当前用户拥有的所有角色
				List<Long> roleList = UserAuthenticator.currentAuthenticator()
						.getUser().getRoleList();
				// A role with no permission rows gets a null list, which getFailActor treats as
				// allowed.
				for (Long roleid : roleList) {
					if (null == roleid) {
						continue;
					}
					//2 管理员的角色放行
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
				//3 当defaultRole存在时，判断当前角色是否是管理员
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
	 * 		能访问时再按角色的权限串校验actor方法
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
			// An operation without a filterpath attribute is not restricted.
			if(null == filterpath){
				return true;
			}
			//一个角色的所有访问地址
			String roleidPermis = failList.get(0).get("roleid")+"";
			Set<String> urlSet = passMap.get(roleidPermis);
			// A role with no URL set is refused outright; otherwise the set must contain
			// filterpath exactly, with no prefix comparison as in getPass.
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
				String[] permisArray = null;
				//验证权限
				Element actionE = ConfigDocument.getActionElement(sysName, oprID, action);
				String acttype = actionE.getAttributeValue("acttype");
				// The first row whose '_'-separated codes pass validRule allows the action; an
				// empty string is skipped, while a missing permis becomes the text "null" and is
				// still checked.
				for(Map<String, Object> permisMap : permisList){
					if(null == permisMap){
						continue;
					}
					//权限串以'_'分隔
					permisStr = permisMap.get("permis")+"";
					if("".equals(permisStr)){
						continue;
					}
					permisArray = permisStr.split("_");
					if(null == permisArray || !validRule(permisArray,acttype,action)){
						continue;
					}
					return true;
				}
				// No row matched, so the action is denied even though the page itself was
				// reachable.
				flag = false;
			}
		} else {
			return true;
		}
		return flag;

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
		// Only codes present in the rule map count. Codes 1 to 4 grant their own category, and any
		// configured code also grants the query category. E.g. codes 1_3 allow acttype "delete"
		// through 3 and "get" through 1, but not "edit".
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

	/**
	 * Passes when uri starts with or equals a configured URL, or has the form /x/public/... or
	 * /x/common/...; that last test only runs inside the loop, so an empty set never passes.
	 */
	private static boolean getPass(Set<String> urlSet,String uri){
		boolean flag = false;
		for (String url : urlSet) {
			if (uri.startsWith(url)||uri.equals(url) || uri.matches("^[\\/|\\\\][\\w]+[\\/|\\\\](public|common)[\\/|\\\\].*")) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 
	 * <pre>
	 * 说明：所有用户都能访问的页面
	 * 			1、以servlet结尾的及/download，
	 * 			2、白名单中的页面，
	 * 			3、jui目录下的资源
	 * </pre>
	 * 
	 * @param uri
	 * @return
	 */
	private static boolean isCommonUrl(String uri) {
		// The servlet suffix check is case-sensitive, so /app/Loginservlet is public but
		// /app/LoginServlet is not.
		Set<String> exceptSet  = null;
		// servlet和白名单的都返回true，jui目录下的同样放行
		if (uri.endsWith("servlet") || "/download".equals(uri)) {
			return true;
		}
		// Six fixed pages plus anything one level under /jui/ or \jui\ are public.
		exceptSet = new HashSet<String>();
		exceptSet.add("/login.jsp");
		exceptSet.add("/index.jsp");
		exceptSet.add("/error.jsp");
		exceptSet.add("/logout.jsp");
		exceptSet.add("/jui/nav_menu.jsp");
		exceptSet.add("/jui/menu-list.jsp");
		if (exceptSet.contains(uri)||uri.matches("^[\\/|\\\\](jui)[\\/|\\\\].*")) {
			return true;
		}
		return false;
	}
	
}
