/*
 * Business logic for function methods that hang under either a menu or a function page. Add and
 * update turn the request keys pType, pmenuid and pPagecode into methodMenuid, methodPageCode and
 * methodType. Add and delete also set the parent's leaf flag through MenuService or
 * FuncPageService built on the same CommonDao, so those writes commit or roll back together with
 * the method row. Lookups delegate to FuncMethodDao, and getFuncMethodsByPageCodeOrMenuId turns
 * rows into ZTree nodes for a role tree.
 */
package com.valbetor.funcpub.portal.func.method.service;

import com.valbetor.funcpub.portal.func.method.bean.SysFuncMethod;
import com.valbetor.funcpub.portal.func.method.dao.FuncMethodDao;
import com.valbetor.funcpub.portal.func.page.service.FuncPageService;
import com.valbetor.funcpub.portal.menu.MenuService;
import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class FuncMethodService {
	private FuncMethodDao funcMethodDao = null;
	private Log log = new Log(FuncMethodService.class);
	private CommonDao commonDao = null;
	
	public FuncMethodService(CommonDao commonDao) {
		this.commonDao = commonDao;
		this.funcMethodDao = new FuncMethodDao(this.commonDao);
	}

	/**
	 * This runs in one transaction on commonDao. The parent menu or page services are built on the
	 * same commonDao, and any exception rolls everything back.
	 */
	public void addFuncMethod(Map<String, Object> param) throws BimisException {
		try {
			funcMethodDao.beginTransaction();
			
			// pType must be present. A missing key throws here, and the catch below rolls back and
			// rethrows it as BimisException.
			String pType = param.get("pType").toString();
			String pagePcode = null;
			MethodType methodType = MethodType.PAGE;
			if("menu".equals(pType)){
				//新增到菜单下的方法点
				Object methodMenuid = param.remove("pmenuid");
				param.put("methodMenuid", methodMenuid);
				methodType = MethodType.MENU;
				
				Map<String, Object> menuIsLeafMap = new HashMap<String, Object>();
				menuIsLeafMap.put("menuid", methodMenuid);
				// The parent menu now has a child, so its isLeaf becomes "0".
				menuIsLeafMap.put("isLeaf", "0");
				
				new MenuService(commonDao).updateMenuIsLeaf(menuIsLeafMap);
			}else{
				//新增到功能页面下的方法点
				methodType = MethodType.PAGE;
				// pPagecode is required whenever pType is anything other than "menu".
				pagePcode = param.get("pPagecode").toString();
				
				Map<String, Object> parentMap = new HashMap<String, Object>();
				parentMap.put("pageCode", pagePcode);
				parentMap.put("pageIsleaf", "0");
				new FuncPageService(commonDao).updateFuncPageIsleaf(parentMap);
			}
			
			// Under a menu parent pagePcode is still null, so methodPageCode is written as null.
			param.put("methodPageCode", pagePcode);
			param.put("methodType", methodType.value());
			
			funcMethodDao.addFuncMethod(param);
			funcMethodDao.commitTransaction();
		} catch (Exception e) {
			// The catch takes every Exception, not only BimisException, so runtime failures such
			// as a missing key also roll back.
			funcMethodDao.rollbackTransaction();
			throw new BimisException("新增错误！", e);
		}	
	}

	/**
	 * Uses the same key translation as add, but changes no parent's leaf flag.
	 */
	public void updateFuncMethod(Map<String, Object> param) throws BimisException {
		try {
			funcMethodDao.beginTransaction();
			
			String pType = param.get("pType").toString();
			String pagePcode = null;
			MethodType methodType = MethodType.PAGE;
			if("menu".equals(pType)){
				//修改菜单下的方法点
				Object methodMenuid = param.remove("pmenuid");
				param.put("methodMenuid", methodMenuid);
				methodType = MethodType.MENU;
			}else{
				methodType = MethodType.PAGE;
				pagePcode = param.get("pPagecode").toString();
			}
			
			param.put("methodPageCode", pagePcode);
			param.put("methodType", methodType.value());
			
			funcMethodDao.updateFuncMethod(param);
			funcMethodDao.commitTransaction();
		} catch (Exception e) {
			funcMethodDao.rollbackTransaction();
			throw new BimisException("修改错误！", e);
		}	
	}
	
	public Element queryFuncMethod(Element page, Map<String, Object> param) {
		return funcMethodDao.queryFuncMethod(page, param);
	}
	
	/**
	 * On failure this logs and returns null rather than an empty list, so callers must check for
	 * null.
	 */
	public List<SysFuncMethod> queryFuncMethodByParam(Map<String, Object> param){
		try {
			return funcMethodDao.queryFuncMethodByParam(param);
		} catch (BimisException e) {
			log.logError("查询菜单下的功能页面错误！", e);
			return null;
		}
	}
	
	public List<Map<String, Object>> queryFuncMethodByParamWidthRoleId(Map<String, Object> param){
		try {
			return funcMethodDao.queryFuncMethodByParamWidthRoleId(param);
		} catch (BimisException e) {
			log.logError("查询菜单下的功能页面错误！", e);
			return null;
		}
	}
		
	public boolean existFuncMethod(Map<String, Object> param) {
		return funcMethodDao.existFuncMethod(param);
	}
	
	public Element getFuncMethod(Map<String, Object> param) throws BimisException {
		return funcMethodDao.getFuncMethod(param);
	}
	
	/**
	 * Begins the transaction on commonDao directly, which is the same object the DAO uses. pType
	 * and pCode are both required. For a menu, pCode must parse as an integer, or Integer.valueOf
	 * throws and everything rolls back.
	 */
	public void deleteFuncMethod(Map<String, Object> param) throws BimisException {
		try {
			commonDao.beginTransaction();
			String pType = param.get("pType").toString();
			String pCode = param.get("pCode").toString();
			if("menu".equals(pType)){
				//删除菜单下的方法点
				MenuService ms = new MenuService(commonDao);
				int count = ms.menuIsLeaf(pCode);
				// A count of 0 or 1 for the parent marks it a leaf with "1"; 2 or more leaves the
				// flag alone. The flag change is made before the delete but within the same
				// transaction.
				if(count <2){
					Map<String, Object> menuLeafParam = new HashMap<String, Object>();
					menuLeafParam.put("menuid", Integer.valueOf(pCode));
					menuLeafParam.put("isLeaf", "1");
					ms.updateMenuIsLeaf(menuLeafParam);
				}
			}else{
				//删除功能页面下的方法点
				FuncPageService fps = new FuncPageService(commonDao);
				int count = new FuncPageService(commonDao).getPageChildCound(pCode);
				// Same rule for a page parent: a child count below 2 sets pageIsleaf to "1" before
				// the delete.
				if(count <2){
					Map<String, Object> pageLeafParam = new HashMap<String, Object>();
					pageLeafParam.put("pageCode", pCode);
					pageLeafParam.put("pageIsleaf", "1");
					fps.updateFuncPageIsleaf(pageLeafParam);
				}
			}
			funcMethodDao.deleteFuncMethod(param);
			commonDao.commitTransaction();
		} catch (Exception e) {
			commonDao.rollBack();
			throw new BimisException("删除功能点错误！", e);
		}
	}
	
	public void deleteFuncMethodUnderPages(Map<String, Object> param) throws BimisException {
		funcMethodDao.deleteFuncMethodUnderPages(param);
	}
	
	public void deleteFuncMethodUnderMenus(Map<String, Object> param) throws BimisException {
		funcMethodDao.deleteFuncMethodUnderMenus(param);
	}
	
	/**
	 * Appends one tree node per method row to the caller's resultList. The node id is "fm-" plus
	 * methodCode. The parent id is pageCode as given for a menu, or "fp-" plus pageCode for a
	 * page. For example, code "save" under page "orders" gives id "fm-save" with parent
	 * "fp-orders". A node is checked when the row carries a non-empty roleId.
	 */
	public void getFuncMethodsByPageCodeOrMenuId(boolean isMenu, String pageCode, int level,Map<String, Object> param,List<ZTree> resultList){
		List<Map<String, Object>> tempMethodList = queryFuncMethodByParamWidthRoleId(param);
		// The loop condition also covers the null that the query returns on failure, so no nodes
		// are added then.
		for(int j = 0 ; tempMethodList !=null && !tempMethodList.isEmpty() && j < tempMethodList.size(); j++){
			Map<String, Object> tempMethodMap = tempMethodList.get(j);
			String methodCode = tempMethodMap.get("methodCode").toString();
			String methodName = tempMethodMap.get("methodName").toString();
			// A null roleId becomes "", which leaves the node unchecked.
			String methodRoleId = tempMethodMap.get("roleId") == null?"":tempMethodMap.get("roleId").toString();
			boolean methodChecked = !StringUtil.isNullOrEmpty(methodRoleId);
			ZTree treeObj = new ZTree("fm-"+methodCode, isMenu? pageCode : "fp-"+pageCode, methodName,"", "ajax",
					"", level , false, false, methodChecked, false);
			treeObj.setCode("func_method");
			resultList.add(treeObj);
		}
	}
}
