/*
 * Rebuilds each menu's menuseq path for one corporation by walking the menu tree depth first from
 * the root id -1. The public entry wraps one transaction around the recursive overload. That
 * overload reads a parent's children through MenuManagerDao, stores each child's path and then
 * descends into the child.
 */
package com.valbetor.funcpub.service.menumanager;

import com.valbetor.funcpub.dao.menumanager.MenuManagerDao;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜单管理服务类
 */
public class MenuManagerService {
	private MenuManagerDao menuManagerDao = null;
	private Log log = new Log(MenuManagerService.class);

	public MenuManagerService() {
		menuManagerDao = new MenuManagerDao();
	}
	
	public MenuManagerService(CommonDao commonDao) {
		menuManagerDao = new MenuManagerDao(commonDao);
	}

	/**
	 * 刷新菜单层级
	 * @param corpcode
	 * @throws Exception
	 */
	public void refreshMenuSeq(String corpcode) throws Exception {
		// Any failure during the walk is logged, rolls back every path written so far and is
		// rethrown as a plain Exception.
		try{
			//从根菜单(-1)开始
			menuManagerDao.beginTransaction();
			refreshMenuSeq(corpcode, new Long("-1"), ".");
			menuManagerDao.commitTransaction();
		}catch(Exception e){
			log.logError("更新菜单层级错误！", e);
			menuManagerDao.rollbackTransaction();
			throw  new Exception("更新菜单层级错误！",e);
		}
	}
	
	/**
	 * 递归刷新菜单层级
	 * @param corpcode
	 * @param pid
	 * @param parentSeq
	 * @throws BimisException
	 */
	public void refreshMenuSeq(String corpcode,Long pid,String parentSeq) throws BimisException{
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pid", pid);
		param.put("corpcode", corpcode);
		List<Map<String, Object>> menuList = menuManagerDao.queryMenu(param);
		// A null or empty child list ends this branch of the recursion.
		if(menuList == null || menuList.size() == 0){
			return;
		}
		for(int i=0;i<menuList.size();i++){
			Map<String, Object> menuMap = menuList.get(i);
			Long menuId = Long.valueOf(menuMap.get("menuid")
					.toString());
			// 当前菜单的层级
			String currentSeq = parentSeq + menuId + ".";
			menuMap.put("menuseq", currentSeq);
			menuManagerDao.updateMenuSeq(menuMap);
			//处理子节点层级
			refreshMenuSeq(corpcode,menuId,currentSeq);
		}
		
	}
	

}
