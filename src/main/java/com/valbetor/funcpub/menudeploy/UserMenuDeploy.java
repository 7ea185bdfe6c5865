/*
 * Builds the menu tree a user sees and toggles the user's common-menu entries. getUserMenu reads
 * the "switchrole" parameter to decide whether the request's currentRole narrows the query. It
 * then calls getMenuTree, which walks subsystems, top-level menus and child menus recursively
 * through three named queries. Every node is collected into one flat list, returned as JSON under
 * "menutree". setCommonMenu takes a comma-separated list of menu ids and, inside one transaction,
 * adds each id not yet stored for the user and removes each id already stored.
 */
package com.valbetor.funcpub.menudeploy;

import com.valbetor.bimis.pcmc.parameter.para.bean.SysParam;
import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class UserMenuDeploy extends Actor {

	private Log log = new Log(UserMenuDeploy.class); //日志

	/**
	 * 查询用户菜单列表树
	 */
	public void getUserMenu() {
		try {
			/**
			 * 获取Action请求数据
			 */
			Integer switchrole = 0;
			// switchrole stays 0 unless the parameter exists with a non-empty value; a non-numeric
			// value throws and goes to catchException.
			Map paraMap = ParameterService.getParaDataObj("switchrole");
			if (paraMap != null && !paraMap.isEmpty()) {
				SysParam para = (SysParam) paraMap.get("switchrole");
				if (para != null && !StringUtil.isNullOrEmpty(para.getParaValue())) {
					switchrole = Integer.parseInt(para.getParaValue());
				}
			}
			String roleId = "";
			// Only a switchrole of exactly 1 passes currentRole on. Otherwise roleId stays empty
			// and getMenuTree leaves roleId out of its query map.
			if (switchrole != null && switchrole == 1) {
				roleId = req.getReqDataStr("currentRole");
			}
			String userId = String.valueOf(UserAuthenticator.currentAuthenticator().getUser().getUserID());
			String id = req.getReqDataStr("id");// 父级菜单ID，为空时查询子系统
			String level = req.getReqDataStr("level");// 当前请求菜单等级
			List<ZTree> treeList = new ArrayList<ZTree>();
			// A blank id starts from the subsystem list; otherwise the tree starts from the
			// children of the given menu at the given level. The same list object is filled and
			// returned.
			treeList = getMenuTree(id, level, userId,roleId, treeList);
			req.addRspData("menutree", JsonUtil.convertObject2Json(treeList));
			setErrorNo("0");
		} catch (Exception e) {
			catchException(e);
		}
	}

	/**
	 * 递归查询某一级菜单下的所有菜单，加入菜单树
	 * 
	 * @param id  父级菜单ID
	 * @param level 当前菜单等级
	 * @param userId  用户ID
	 * @param roleId 角色ID
	 * @param treeList Tree
	 * @return Tree
	 */
	private List<ZTree> getMenuTree(String id, String level, String userId,String roleId, List<ZTree> treeList) {
		// One map serves all three statements: id goes in as both subsysid and menuid, while
		// userCode, userId and corpcode come from the current user and request.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		String userCode=UserAuthenticator.currentAuthenticator().getUser().getUserCode();
		hashMap.put("userCode", userCode);
		hashMap.put("subsysid", id);
		hashMap.put("userId", userId);
		hashMap.put("menuid", id);
		hashMap.put("corpcode", req.getCorpcode());
		if(!StringUtil.isNullOrEmpty(roleId)){
			hashMap.put("roleId", roleId);
		}
		
		try {
			// Subsystem nodes get ids prefixed with "sys". The top-level menus fetched below with
			// level "0" use that same prefixed id as their parent, and their integer argument is 1
			// against 0 here.
			if(id == null || "".equals(id)){	//获取子系统数据
				List<Element> subsysList = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.commonmenu.favorGetSubsys", hashMap).removeContent();
				if(subsysList != null && subsysList.size() > 0){
					for(Element subsys : subsysList){
						ZTree zt1 = new ZTree("sys" + subsys.getChildTextTrim("subsysid"),"",subsys.getChildTextTrim("cnname"),"","ajax","",Integer.valueOf(0),true,true,false,true);
						treeList.add(zt1);
						// Each node is added before its children are fetched, so the flat list is
						// in depth-first order: a subsystem, then its first top menu and that
						// menu's whole subtree, and so on.
						getMenuTree(subsys.getChildTextTrim("subsysid"), "0", userId, roleId, treeList);
					}
				}
			} else if ("0".equals(level)) {		//顶级菜单数据
				List<Element> oneLevelMenuList = this.commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.commonmenu.getOneLevelMenu",
							hashMap).removeContent();
				
				if (oneLevelMenuList != null && oneLevelMenuList.size() > 0) {
					for (Element menu : oneLevelMenuList) {
						// checked must hold an integer. Any value above 0 marks the node checked,
						// while a missing or non-numeric value throws and aborts the whole tree.
						boolean cheaked = Integer.valueOf(menu.getChildTextTrim("checked")) > 0 ? true : false;
						ZTree zt1 = new ZTree(menu.getChildTextTrim("menuid"),"sys"+id,menu.getChildTextTrim("menuname"),"","ajax","",Integer.valueOf(1),true,false,cheaked,false);
						treeList.add(zt1);
						getMenuTree(menu.getChildTextTrim("menuid"), "1", userId, roleId, treeList);
					}
				}
			}else{
				List<Element> oneLevelMenuList = this.commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.commonmenu.getChildMenu",
							hashMap).removeContent();
				if (oneLevelMenuList != null && oneLevelMenuList.size() > 0) {
					for (Element menu : oneLevelMenuList) {
						boolean cheaked = Integer.valueOf(menu.getChildTextTrim("checked")) > 0 ? true : false;
						boolean isParent = "0".equals(menu.getChildTextTrim("isleaf")) ? true : false;
						// The level argument is the parent level plus one: a request at level "1"
						// builds level 2 nodes and recurses with "2".
						ZTree zt1 = new ZTree(menu.getChildTextTrim("menuid"),id,menu.getChildTextTrim("menuname"),"","ajax","",Integer.valueOf(Integer.parseInt(level)+1),isParent,true,cheaked,false);
						treeList.add(zt1);
						// Only nodes whose isleaf is "0" are expanded, which ends the recursion at
						// leaves.
						if(isParent){
							getMenuTree(menu.getChildTextTrim("menuid"), String.valueOf(Integer.parseInt(level)+1), userId, roleId, treeList);
						}
					}
				}
			}
		} catch (Exception e) {
			log.logError(e.getMessage());
			// Wrapping the exception in a RuntimeException lets a failure at any depth unwind
			// through every recursive call to getUserMenu's catchException.
			throw new RuntimeException(e);
		}

		return treeList;
	}
	
	/**
	 * 设置常用菜单
	 * 
	 */
	public void setCommonMenu(){
		try{
			String menuids = req.getReqDataStr("menuids");
			String userCode=UserAuthenticator.currentAuthenticator().getUser().getUserCode();
			
			HashMap<String,Object> hashmap = new HashMap<String,Object>();
			// The transaction opens before the loop, so all toggles commit together or, on any
			// exception, are rolled back together.
			commonDao.beginTransaction();
			if(menuids != null && !"".equals(menuids)){
				// Each id is toggled: for "12,15" where 12 is already stored, 12 is deleted and 15
				// is inserted.
				String[] menuidArray = menuids.split(",");
				for(String menuid : menuidArray){
					// The map is cleared and refilled for each id because the same instance is
					// passed to every statement in the loop.
					hashmap.clear();
					hashmap.put("menuId", menuid);
					hashmap.put("userCode", userCode);
					hashmap.put("corpcode", req.getCorpcode());
					Integer count = (Integer)commonDao.getSqlSession().selectOne("com.valbetor.funcpub.mybatis.public.commonmenu.queryCommonMenu", hashmap);
					if(count < 1){
						commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.commonmenu.addCommonMenu", hashmap);
					}else{
						commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.commonmenu.delCommonMenu", hashmap);
					}
				}
			}
			// An empty or null menuids still commits the empty transaction and answers success.
			commonDao.commitTransaction();
			this.req.addRspData("msg", "success");
		}catch(Exception e){
			commonDao.rollBack();
			try {
				this.req.addRspData("msg", "设置失败");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
	}
}
