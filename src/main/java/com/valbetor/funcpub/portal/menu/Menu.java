/*
 * Serves the portal's navigation menus: the top bar, the children of a clicked left-menu item, the
 * whole menu tree, a one-level expansion returned as XML elements, and the user's menu style.
 * Every menu method reads the "switchrole" parameter: when it parses to 1, menus are limited to
 * one role, otherwise they are gathered across all the user's roles. The "navmenu" parameter
 * chooses function-menu queries ("menu") or subsystem queries. Helpers fill the caller's HashMap
 * with corpcode and further keys before running named MyBatis statements through commonDao, and
 * the public methods write results with req.addRspData. Menu id "0" is the synthetic favourites
 * entry.
 */
package com.valbetor.funcpub.portal.menu;

import com.valbetor.bimis.pcmc.db.PcmcUser;
import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.util.PublicUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisUser;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 菜单的处理
 */
public class Menu extends Actor {
    
	 /**
     * 初始化顶部机菜单
     */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void initTopNavMenu()throws Exception{
		
		// navMenu stays "menu" unless the navmenu parameter has a non-empty value; any other value
		// switches every lookup below to the subsystem statements.
		Long userid = req.getUserID();
		String navMenu = "menu";
		
		Map paraMap=ParameterService.getParaDataObj("navmenu");
		if(paraMap!=null && !paraMap.isEmpty()){
			SysParam para = (SysParam)paraMap.get("navmenu");
			if(para!=null && !StringUtil.isNullOrEmpty(para.getParaValue())){
				navMenu = para.getParaValue();
			}
		}
	
		HashMap<String,Object> hashMap = new HashMap<String,Object>();
		hashMap.put("userid", userid);
		
		// Integer.parseInt below throws NumberFormatException on a non-numeric switchrole value,
		// which ends the request.
		Integer switchrole = 0;
		Map switchroleMap=ParameterService.getParaDataObj("switchrole");
		if(switchroleMap!=null && !switchroleMap.isEmpty()){
			SysParam para = (SysParam)switchroleMap.get("switchrole");
			if(para!=null && !StringUtil.isNullOrEmpty(para.getParaValue())){
				switchrole = Integer.parseInt(para.getParaValue());
			}
		}
		List<HashMap<String, Object>> topNavMenu = null;
        HashMap<String, Object> userFavor = new HashMap<String, Object>();
		// In single-role mode the default role id also goes into userFavor, so the favourites
		// count below is limited to that role; a null role id leaves the count unfiltered by role.
		if(switchrole!=null && switchrole==1){
			//默认角色菜单
			topNavMenu = getDefaultRoleData(navMenu,hashMap);
			Long roleId = PublicUtil.getDefaultRoleByUserId(userid);
            if (roleId != null) {
                userFavor.put("roleId", roleId);
            }
		}else{//非默认角色的菜单
			topNavMenu = getAllUserRoleData(userid,navMenu);
		}
		
		 // 判断当前用户是否有自定义菜单
        String currentUserCode = UserAuthenticator.currentAuthenticator().getUserCode();
        userFavor.put("userCode", currentUserCode);
        userFavor.put("corpcode",req.getCorpcode());
        
        // Counts the user's favourite menus by userCode, corpcode and, when present, roleId; the
        // result is unboxed on the next line.
        Integer max = (Integer) commonDao.getSqlSession().selectOne("com.valbetor.funcpub.mybatis.public.commonmenu.queryMax", userFavor);

        List<HashMap<String, Object>> topNavMenu1 = new ArrayList<>();
        if (max > 0) {
            // The synthetic favourites entry uses menuid "0" and sortno 0 and is placed ahead of
            // the real menus; initLeftNavMenu treats menuid "0" as a request for this favourites
            // list.
            HashMap<String, Object> cymenu = new HashMap<String, Object>();
            cymenu.put("sortno", 0);
            cymenu.put("menuid", "0");
            cymenu.put("isleaf", 0);
            cymenu.put("menuname", "常用功能");
            topNavMenu1.add(cymenu);
        }
        topNavMenu1.addAll(topNavMenu);
		// removeContent detaches the row elements from the wrapper that XmlUtil built, so they can
		// be attached to the response.
		req.addRspData(XmlUtil.createDataObjectElement(topNavMenu1).removeContent());
		// 获取当日数据日期
		String dataDates = (String) commonDao.getSqlSession().selectOne("com.valbetor.funcpub.mybatis.public.menu.queryNowDataDate");
		req.addRspData("dataDate", dataDates);
		// 是否可以切换角色
        req.addRspData("switchrole", switchrole+"");
	}
	
	/**
	 * 获取所有用户角色数据
	 * @param userid
	 * @param navMenu
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	private List<HashMap<String, Object>> getAllUserRoleData(Long userid,
			String navMenu) throws BimisException {
		List<HashMap<String, Object>> topNavMenu;
		Map<String,Object> param = new HashMap<String,Object>();
		// The user id goes under MyBatis's "_parameter" key. corpcode here comes from the
		// authenticated user rather than from req.
		param.put("_parameter", userid);
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// Both statements search across all the user's roles; navMenu only picks between
		// first-level function menus and subsystem menus.
		if("menu".equals(navMenu)){
			topNavMenu = (List<HashMap<String,Object>>)commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.menu.queryOneLevelMenuByUserId", param) ;
		}else{
			//查询用户（所有角色包含的）子系统下的一级菜单
			topNavMenu = (List<HashMap<String,Object>>)commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.menu.querySubsysMenuByUserId", param) ;
		}
		return topNavMenu;
	}

	/**
	 * 默认角色菜单
	 * @param navMenu
	 * @param hashMap
	 * @return
	 * @throws BimisException
	 */
	@SuppressWarnings("unchecked")
	private List<HashMap<String, Object>> getDefaultRoleData(String navMenu,
			HashMap<String, Object> hashMap) throws BimisException {
		List<HashMap<String, Object>> topNavMenu;
		if(hashMap == null){
			hashMap = new HashMap<String, Object>();
		}
		// This writes into the caller's map, which already holds userid; roleid is added below,
		// and the same map is passed to the menu query.
		hashMap.put("corpcode", req.getCorpcode());
		// 默认角色
		List<Map<String,Object>> roleid_list = (List<Map<String,Object>>)commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.menu.queryDefaultRoleidByuserid", hashMap);
		// Only the first row's default_role is used. With no rows, roleid stays an empty string.
		String default_role = "";
		if(roleid_list!=null && roleid_list.size()>0){
			default_role = String.valueOf(roleid_list.get(0).get("default_role"));
		}
		hashMap.put("roleid", default_role);
		if("menu".equals(navMenu)){
			topNavMenu = (List<HashMap<String,Object>>)commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.menu.queryOneLevelMenu", hashMap);
		}else{
			//查询用户（所有角色包含的）子系统下的一级菜单
			topNavMenu = (List<HashMap<String,Object>>)commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.menu.querySubsysMenu", hashMap);
		}
		return topNavMenu;
	}

	/**
	 * 左侧菜单数据，唯一查询方式
	 * @throws Exception 
	 */
	@SuppressWarnings("unchecked")
	public void initLeftNavMenu() throws Exception{
		Long userid = req.getUserID();
		String menuid = req.getReqDataStr("menuid"); // 用户菜单ID
		String navMenu = "menu";
		Map paraMap=ParameterService.getParaDataObj("navmenu");
		if(paraMap!=null && !paraMap.isEmpty()){
			SysParam para = (SysParam)paraMap.get("navmenu");
			if(para!=null && !StringUtil.isNullOrEmpty(para.getParaValue())){
				navMenu = para.getParaValue();
			}
		}
		//用户信息
		PcmcUser currentUser=(PcmcUser)commonDao.getById(PcmcUser.class, userid);
		HashMap<String,Object> hashMap = new HashMap<String,Object>();
		List<?> leftNavMenu = null;
		Integer switchrole = 0;
		Map switchroleMap=ParameterService.getParaDataObj("switchrole");
		if(switchroleMap!=null && !switchroleMap.isEmpty()){
			SysParam para = (SysParam)switchroleMap.get("switchrole");
			if(para!=null && !StringUtil.isNullOrEmpty(para.getParaValue())){
				switchrole = Integer.parseInt(para.getParaValue());
			}
		}
		// Any navmenu value other than "menu" makes the helpers treat menuid as a subsystem id.
		boolean isMenu = navMenu.equals("menu");
		if(switchrole!=null && switchrole==1){
			leftNavMenu=queryMenuByPid(userid,menuid,currentUser,hashMap,isMenu);
		}else{
			leftNavMenu=queryMenuByUserIdAndPid(userid,menuid,hashMap,isMenu);
		}
		// The result is serialized to JSON and returned under "jsonDataStr".
		req.addRspData("jsonDataStr",JsonUtil.convertObject2Json(leftNavMenu));
	}
	
	/**
	 * 获取所有菜单，生成菜单树。
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void loadAllMenu() throws Exception{
		HashMap<String,Object> hashMap = new HashMap<String,Object>();
		List<?> leftNavMenu = null;
		Integer switchrole = 0;
		Map<String,SysParam> switchroleMap=(Map<String,SysParam>)ParameterService.getParaDataObj("switchrole");
		if(switchroleMap!=null && !switchroleMap.isEmpty()){
			SysParam para = switchroleMap.get("switchrole");
			if(para!=null && !StringUtil.isNullOrEmpty(para.getParaValue())){
				switchrole = Integer.parseInt(para.getParaValue());
			}
		}
		hashMap.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		BimisUser bu = UserAuthenticator.currentAuthenticator().getUser();
		if(switchrole!=null && switchrole==1){
			// The requested role is kept only when the user actually holds it; otherwise the
			// default role is used. Example: default "10", roles ["10","20"], request "30" gives
			// "10".
			String currentRole = req.getReqDataStr("currentRole");
			if(StringUtil.isNullOrEmpty(currentRole) || !userHasRole(bu, currentRole)){
				currentRole = bu.getDefaultrole();
			}
			leftNavMenu = queryAllMenuByRole(hashMap,currentRole);
		}else{
			// Without role switching, the tree covers the whole role list of the authenticated
			// user.
			leftNavMenu = queryAllMenuByRoles(hashMap,bu.getRoleList());
		}
		req.addRspData("jsonDataStr",JsonUtil.convertObject2Json(leftNavMenu));
	}
	
	/**
	 * 判断用户是否拥有指定角色
	 * @param bu
	 * @param roleId
	 * @return
	 */
	private boolean userHasRole(BimisUser bu, String roleId) {
		// roleId must be non-null here; loadAllMenu checks it for null or empty before calling.
		if (roleId.equals(bu.getDefaultrole())) {
			return true;
		}
		List<?> roleList = bu.getRoleList();
		if (roleList == null) {
			return false;
		}
		for (Object role : roleList) {
			// Each role is compared through String.valueOf, so a numeric role 20 matches the id
			// "20".
			if (role != null && roleId.equals(String.valueOf(role))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 查询角色下的所有菜单
	 * @param hashMap 
	 * @param roleId
	 * @throws BimisException
	 */
	public List<?> queryAllMenuByRole(HashMap<String, Object> hashMap, String roleId) throws BimisException {
		// This puts roleid into the caller's map, so the map is changed for later use.
		hashMap.put("roleid", roleId);
		return commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.menu.queryAllMenuByRole", hashMap);
	}
	/**
	 * 查询角色下的所有菜单
	 * @param hashMap 
	 * @param roleidList
	 * @throws BimisException
	 */
	public List<?> queryAllMenuByRoles(HashMap<String, Object> hashMap,List<?> roleidList) throws BimisException {
		// The list is passed whole as one parameter for the statement to use.
		hashMap.put("roleidList", roleidList);
		return commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.menu.queryAllMenuByRoles", hashMap);
	}
	
	/**
	 * 左侧菜单数据，唯一查询方式（不是默认角色）
	 * @param userid
	 * @param menuid
	 * @param hashMap
	 * @return
	 * @throws BimisException 
	 */
	private List<?> queryMenuByUserIdAndPid(Long userid, String menuid,
			HashMap<String, Object> hashMap,boolean isMenu) throws BimisException {
		if(hashMap == null){
			hashMap = new HashMap<String, Object>();
		}
		hashMap.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		List<?> leftNavMenu;
		//功能菜单结构，点击左侧选项获取相关子节点内容
		if(isMenu){
			// menuid "0" returns the favourites for the user code across all roles. Any other id
			// returns the children of that parent menu for the user.
			if(menuid.equals("0")){
				String userCode = UserAuthenticator.currentAuthenticator().getUser().getUserCode();
		        hashMap.put("userCode", userCode);
		        leftNavMenu = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.commonmenu.queryUserMenu", hashMap);
			}else{
				hashMap.put("userid", userid);
				hashMap.put("pmenuid", menuid);
				// 用户下一级菜单
				leftNavMenu = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.menu.queryMenuByUserIdAndPid", hashMap);
			}
		}else{
			//子系统结构菜单，点击左侧选项获取子系统下的一级菜单内容。
			hashMap.put("userid", userid);
			// In subsystem mode the clicked id is treated as a subsystem id, and first-level menus
			// under it are returned.
			hashMap.put("subsysid", menuid);
			//用户下一级菜单
			leftNavMenu = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.menu.queryOneLevelMenuByUidAndSubsysid", hashMap);
		}
		return leftNavMenu;
	}
	
	/**
	 * 左侧菜单数据，唯一查询方式（默认角色）
	 * @param userid
	 * @param menuid
	 * @param hashMap
	 * @return
	 * @throws BimisException
	 */
	private List<?> queryMenuByPid(Long userid, String menuid,PcmcUser currentUser,
			HashMap<String, Object> hashMap,boolean isMenu) throws BimisException {
		if(hashMap == null){
			hashMap = new HashMap<String, Object>();
		}
		hashMap.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		List<?> leftNavMenu;
		if(isMenu){
			//功能菜单结构，点击左侧选项获取相关子节点内容
			if(menuid.equals("0")){//常用功能菜单
				String userCode = UserAuthenticator.currentAuthenticator().getUser().getUserCode();
				hashMap.put("userCode", userCode);
				// Unlike the all-roles branch, favourites here are filtered by the default role
				// stored on the user record loaded from the database.
				hashMap.put("roleId", currentUser.getDefaultRole());
				//用户下一级菜单
				leftNavMenu = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.commonmenu.queryUserMenu", hashMap);
			}else{//非常用功能菜单
				hashMap.put("userid", userid);
				hashMap.put("pmenuid", menuid);
				// The same default role limits the child menus returned for pmenuid.
				hashMap.put("roleid", currentUser.getDefaultRole());
				//用户下一级菜单
				leftNavMenu = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.menu.queryMenuByPid", hashMap);
			}
		}else{
			//子系统结构菜单，点击左侧选项获取子系统下的一级菜单内容。
			hashMap.put("userid", userid);
			hashMap.put("subsysid", menuid);
			// The subsystem first-level menus are also limited to the default role.
			hashMap.put("roleid", currentUser.getDefaultRole());
			//用户下一级菜单
			leftNavMenu = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.menu.queryOneLevelMenuBySubsysid", hashMap);
		}
		return leftNavMenu;
	}
	/**
	 * 展开下一级菜单
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void getMenu()throws Exception{
		Long userid=req.getUserID();
		//用户菜单ID
		String menuid=req.getReqDataStr("menuid");
		//用户信息
		PcmcUser currentUser=(PcmcUser)commonDao.getById(PcmcUser.class, userid);
		List<Element> menuList = null;
		HashMap<String,Object> hashMap = new HashMap<String,Object>();
		// Both helpers use userid and pmenuid from this map as the parent whose children are
		// returned.
		hashMap.put("userid", userid);
		hashMap.put("pmenuid", menuid);
		Integer switchrole = 0;
		Map paraMap=ParameterService.getParaDataObj("switchrole");
		if(paraMap!=null && !paraMap.isEmpty()){
			SysParam para = (SysParam)paraMap.get("switchrole");
			if(para!=null && !StringUtil.isNullOrEmpty(para.getParaValue())){
				switchrole = Integer.parseInt(para.getParaValue());
			}
		}
		if(switchrole!=null && switchrole==1){
			//默认角色
			menuList=queryMenuByPid(currentUser,hashMap);
		}else{
			//非默认角色
			menuList=queryMenuByUidAndPid(hashMap);
		}
		// The map is cleared so it can be reused for the system-parameter lookup without the menu
		// keys.
		hashMap.clear();
		hashMap.put("paracode", "menuIconStyle");
		// selectOne expects at most one row; its "paravalue" column holds the icon style.
		Map<String,String> iconStyleMap =(Map<String,String>)commonDao.getSqlSession().selectOne("com.valbetor.funcpub.mybatis.public.syspara.querySysparalistPage", hashMap);
		//图标样式，未配置时为 1
		String iconStyle = "1";
		if(iconStyleMap!=null && !iconStyleMap.isEmpty()){
			String paravalue = iconStyleMap.get("paravalue");
			if(!StringUtil.isNullOrEmpty(paravalue)){
				iconStyle = paravalue;
			}
		}
		req.addRspData("iconStyle", iconStyle);
		// The menu row elements, each with a rel child added when it has a link, go straight into
		// the response.
		req.addRspData(menuList);
	}
	
	
	/**
	 * 查询菜单
	 *
	 * @param hashMap
	 * @return
	 * @throws BimisException
	 */
	private List<Element> queryMenuByUidAndPid(HashMap<String, Object> hashMap) throws BimisException {
		//查询用户下一级菜单的SQL,userid,menuid
		if(hashMap == null){
			hashMap = new HashMap<String, Object>();
		}
		hashMap.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		// queryByNamedSql returns a wrapper element whose children are the result rows;
		// removeContent detaches them as a list.
		Element menuElement=commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menu.queryMenuByUidAndPid", hashMap);
		return addRelToMenu(menuElement.removeContent());
	}
	
	private List<Element> queryMenuByPid(PcmcUser currentUser,
			HashMap<String, Object> hashMap) throws BimisException {
		if(hashMap == null){
			hashMap = new HashMap<String, Object>();
		}
		// The role comes from the user record passed in, not from the authenticated session.
		hashMap.put("roleid", currentUser.getDefaultRole());
		hashMap.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		Element menuElement=commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menu.queryMenuByPid", hashMap);
		//对于星图url给出rel属性
		return addRelToMenu(menuElement.removeContent());
	}
	

	  /**
	   * Adds a "rel" child to each row that has a non-empty linkurl and returns the same list.
	   * Rows without a link get no rel.
	   */
	  private List<Element> addRelToMenu(List<Element> menuList){
			for(Element e :menuList){
				String rel="";
				String linkurl=e.getChildTextTrim("linkurl");
				if (linkurl != null && !"".equals(linkurl)) {
						//星图
						if(linkurl.matches("^(.+?\\&rptuid=)(\\w+)(\\&?.*?)$")){
							rel="export_show_"+linkurl.replaceAll("^(.+?\\&rptuid=)(\\w+)(\\&?.*?)$", "$2");
						}else if(linkurl.matches("^([\\w/\\-]*?)([\\w-]+?)(.jsp.*?)$")){
							//jsp页面取文件名作为rel
							rel= linkurl.replaceAll("^([\\w/\\-]*?)([\\w-]+?)(.jsp.*?)$", "$2");
						}else{
							// A link that matches neither pattern falls back to the menu id as
							// rel.
							rel=e.getChildTextTrim("menuid");
						}
						e.addContent(new Element("rel").setText(rel));
				}
			}
			return menuList;
	}

	  /**
	   * 获取用户菜单样式
	   * @throws JDOMException
	   */
	  public void getMenuStyle() throws JDOMException{
		  Long userid=req.getUserID();
		  // With no user id, the response gets no menuStyle entry.
		  if(userid != null){
			  Map<String,Object> param = new HashMap<String,Object>();
			  param.put("userid", userid);
			  param.put("corpcode", req.getCorpcode());
			  // The style is looked up for this user and corpcode; a null result is sent as it is.
			  String menuStyle = (String) commonDao.getSqlSession().selectOne("com.valbetor.funcpub.mybatis.public.menu.getMenuStyle", param);
			  req.addRspData("menuStyle", menuStyle);
		  }
	  }
}
