/*
 * Loads three role-access tables from the database through the current root session and publishes
 * them to the shared JrafCache under keys prefixed with the class's simple name. The load methods
 * each clear and refill an instance field from one mapped query. onInit runs all three loads, then
 * writes the fields to the cache. The static getters read only from the cache, so they return data
 * only after onInit has stored it. A load method called on its own refills the field; the cache is
 * written in onInit.
 */
package com.valbetor.funcpub.roleintercept;

import com.valbetor.jraf.cache.JrafCache;
import com.valbetor.jraf.cache.JrafCacheFactory;
import com.valbetor.jraf.services.Initializer;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;

public class RoleInterceptInitializer implements Initializer {
	/**
	 * Volatile so that threads passing the unlocked check in getInstance see a fully constructed
	 * instance.
	 */
	private static volatile RoleInterceptInitializer instance = null;
	/**
	 * Cache keys come out as, for example, "RoleInterceptInitializer_passMap".
	 */
	private static final String REDIS_KEY_PREFIX = RoleInterceptInitializer.class.getSimpleName();
	private Log log = LogFactory.getLog(RoleInterceptInitializer.class);
	/**
	 * Role id as a string, mapped to the URL directory prefixes that role may open.
	 */
	private  Map<String,Set<String>> passMap = new ConcurrentHashMap<String,Set<String>>();
	/**
	 * Role id as a string, mapped to the raw rows of the menu filter query for that role, kept in
	 * query order.
	 */
	private  Map<String,List<Map<String,Object>>> failMap = new ConcurrentHashMap<String,List<Map<String,Object>>>();
	/**
	 * Role ids of admin type; filterUrl lets these roles open any URL.
	 */
	private  Set<String> adminSet = Collections.synchronizedSet(new HashSet<String>());;
	private static String ROLEINTERCEPT = "com.valbetor.funcpub.mybatis.public.roleintercept.";
	/**
	 * Static and shared by all load methods; initSession refetches it when it is missing or stale.
	 */
	private static JrafSession session = null;
	private static JrafCache jrafCache = JrafCacheFactory.getInstance();

	/**
	 * The outer check skips locking once the instance exists, and the inner check stops two
	 * threads that both saw null from building two instances.
	 */
	public static RoleInterceptInitializer getInstance(){
		if (instance == null) {
			synchronized (RoleInterceptInitializer.class) {
				if (instance == null) {
					instance = new RoleInterceptInitializer();
				}
			}
		}
		return  instance;
	}
	/**
	 * The three loads must finish before the cache writes below, or the cache would receive partly
	 * filled collections.
	 */
	public void onInit(Element stepConf) {
       session = JrafSession.getCurrentRootSession();
		log.debug("正在初始化角色过滤url信息...");
		loadRoleUrlPass();
		loadRoleActorFail();
		loadAdminRole();
		jrafCache.setMap(buildRedisKey("passMap"),passMap);
		jrafCache.setMap(buildRedisKey("failMap"),failMap);
		jrafCache.setSet(buildRedisKey("adminSet"),adminSet);
		log.debug("完成初始化角色过滤url信息...");
	}

	/**
	 * Only the instance references are dropped; entries already written to the cache are not
	 * removed here.
	 */
	public void onDestroy(Element stepConf) {
		passMap = null;
		failMap = null;
		session = null;
	}

	/**
	 * For example, "passMap" becomes "RoleInterceptInitializer_passMap".
	 */
	private static String buildRedisKey(String key){
		return REDIS_KEY_PREFIX + "_"+ key;
	}

	/**
	 * Refetches the root session when none is held or when the held wrapper no longer has an
	 * underlying session.
	 */
	private static void initSession(){
		if(null == session || null == session.getSession()){
			session = JrafSession.getCurrentRootSession();
		}
	}

	/**
	 * Reads from the cache rather than the field, so the result reflects the last onInit.
	 */
	public static Map<String,Set<String>> getRolePassMap(){
		return jrafCache.getMap(buildRedisKey("passMap"));
	}
	public static Map<String,List<Map<String,Object>>> getRoleFailMap(){
		return jrafCache.getMap(buildRedisKey("failMap"));
	}
	public static Set<String> getAdminSet(){
		return jrafCache.getSet(buildRedisKey("adminSet"));
	}
	
	/**
	 * Groups every filter row by role id so that callers can fetch all rows for one role at once.
	 */
	public void loadRoleActorFail(){
        initSession();
		failMap.clear();
		Map<String,Object> param = new HashMap<String, Object>();
		List<Map<String,Object>> filterList = session.getSqlsession().selectList(ROLEINTERCEPT+"query_pcmc_menu_filter_list",param);
	    // A null or empty result leaves failMap empty, because it was already cleared.
	    if(null == filterList || filterList.isEmpty()){
	    	return;
	    }
	    String roleid = null;
	    for(Map<String,Object> filterMap:filterList){
	    	
	    	if(null == filterMap){
	    		continue;
	    	}
	    	// Appending "" turns numeric ids into strings that match the keys of the other tables;
	    	// a missing roleid becomes the text "null".
	    	roleid = filterMap.get("roleid")+"";
	    	// The first row for a role creates its list, and later rows for that role are appended
	    	// to it.
	    	if(null == failMap.get(roleid)){
	    		List<Map<String,Object>> failList = new ArrayList<Map<String,Object>>();
	    		failList.add(filterMap);
	    		failMap.put(roleid, failList);
	    	}else{
	    		List<Map<String,Object>> failList = failMap.get(roleid);
	    		failList.add(filterMap);
	    	}
	    }
	}
  
  /**
   * Builds passMap by reducing each granted link URL to its directory prefix and collecting the
   * prefixes per role.
   */
  public void loadRoleUrlPass(){
	       initSession();
	        passMap.clear();
		List<Map<String,Object>> roleUrlList = session.getSqlsession().selectList(ROLEINTERCEPT+"query_role_url_list",new HashMap<String,Object>());
		if(null == roleUrlList){
			return;
		}
		String roleUrl = null,roleId = null;
		Set<String> urlSet = null;
		String roleUrlKey = null;
		for(Map<String,Object> roleUrlMap : roleUrlList){
			if(null == roleUrlMap){
				continue;
			}
			roleUrl = roleUrlMap.get("linkurl")+"";
			roleId = roleUrlMap.get("roleid")+"";
			// Rows with an empty URL or role id are skipped.
			if(StringUtil.isNullOrEmpty(roleUrl) || StringUtil.isNullOrEmpty(roleId)){
				continue;
			}
			roleUrlKey = getRoleUrlKey(roleUrl);
			if(null == roleUrlKey){
				continue;
			}
			urlSet = passMap.get(roleId);
			if(null == urlSet){
				urlSet = new HashSet<String>();
				urlSet.add(roleUrlKey);
				passMap.put(roleId, urlSet);
			}else{
				urlSet.add(roleUrlKey);
				passMap.put(roleId, urlSet);
			}
		}
		
	}
	/**
	 * Backslashes are turned into slashes first, then the URL is cut after its last slash.
	 */
	private static String getRoleUrlKey(String roleUrl){
		roleUrl = roleUrl.replaceAll("\\\\", "/");
		String urlKey = "";
		if(roleUrl.startsWith("/httpprocesserservlet")){
			// For example, "/httpprocesserservlet?forward=/pams/user/list.jsp" keeps the text
			// between the last "forward=" and the last slash, which gives "/pams/user/".
			urlKey = roleUrl.substring(roleUrl.lastIndexOf("forward=")+"forward=".length(), roleUrl.lastIndexOf("/")+1); 
		}else{
			// For example, "/pams/user/list.do" gives "/pams/user/"; a URL with no slash gives "",
			// because lastIndexOf returns -1 and the end index becomes 0.
			urlKey = roleUrl.substring(0, roleUrl.lastIndexOf("/")+1); 
		}
		return urlKey;
	}
  
  public void loadAdminRole(){
      initSession();
      adminSet.clear();
      Map<String,Object> param = new HashMap<String,Object>();
      List<Map<String,Object>> roleList = session.getSqlsession().selectList(ROLEINTERCEPT+"query_pcmc_role_admin_type",param);
      for(Map<String,Object> roleMap : roleList){
          // Stores each admin role id as a string so that contains checks in filterUrl can compare
          // it with string role ids.
          adminSet.add(roleMap.get("roleid")+"");
      }
  }

}
