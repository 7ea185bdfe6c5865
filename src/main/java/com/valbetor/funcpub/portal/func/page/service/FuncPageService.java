/*
 * Maintains function pages as a tree keyed by page code and a dotted sequence path, and builds
 * role authorization trees from it. A page hangs either off a menu, with parent code "root" and
 * the menu id stored on the page, or under another page. Add and update derive the sequence from
 * the parent and mark that parent non-leaf. Update and delete set a parent left without children
 * back to leaf. Delete removes a page's whole subtree and its function methods in one transaction.
 * getFuncPagesByMenuId turns the tree into ZTree nodes, checking those granted to a role.
 */
package com.valbetor.funcpub.portal.func.page.service;

import com.valbetor.funcpub.portal.func.method.service.FuncMethodService;
import com.valbetor.funcpub.portal.func.page.bean.SysFuncPage;
import com.valbetor.funcpub.portal.func.page.dao.FuncPageDao;
import com.valbetor.funcpub.portal.menu.MenuService;
import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class FuncPageService {
	private FuncPageDao funcPageDao = null;
	private Log log = new Log(FuncPageService.class);
	private CommonDao commonDao = null;
	
	public FuncPageService(CommonDao commonDao){
		this.commonDao = commonDao;
		funcPageDao = new FuncPageDao(this.commonDao);
	}
	
	/**
	 * 新建功能页面
	 * @param param
	 * @throws BimisException
	 */
	public void addFuncPage(Map<String,Object> param) throws BimisException{
		try {
			// The insert and the parent leaf update share one transaction; any exception
			// triggers the rollback.
			funcPageDao.beginTransaction();
			// pType "menu" puts the page directly under a menu; any other value means param
			// carries the parent page code in pPagecode.
			String pType = param.get("pType").toString();
			String pageSeq = null;
			String pageCode = param.get("pageCode").toString();
			String pagePcode = null;
			if("menu".equals(pType)){
				pagePcode = "root";
				// A top-level page P1 gets ".P1."; a child C of a page whose sequence is ".P1."
				// gets ".P1.C.", so the sequence lists each ancestor code between dots.
				pageSeq = ".".concat(pageCode).concat(".");
				// The menu id arrives as pmenuid and is moved to pageMenuid in the map passed to
				// the insert.
				Object pageMenuid = param.remove("pmenuid");
				param.put("pageMenuid", pageMenuid);
				
				//更新菜单叶子属性
				Map<String, Object> menuIsLeafMap = new HashMap<String, Object>();
				menuIsLeafMap.put("menuid", pageMenuid);
				menuIsLeafMap.put("isLeaf", "0");
				new MenuService(commonDao).updateMenuIsLeaf(menuIsLeafMap);
				
			}else{
				pagePcode = param.get("pPagecode").toString();
				Map<String,Object> seqParam = new HashMap<String,Object>();
				seqParam.put("pageCode", pagePcode);
				List<SysFuncPage> funcPageList = funcPageDao.queryFuncPageByParam(seqParam);
				// An unknown parent code leaves the list empty, so get(0) throws and the catch
				// below rolls the transaction back.
				SysFuncPage funcPage = funcPageList.get(0);
				pageSeq = funcPage.getPageSeq().concat(pageCode).concat(".");
				
				//更新页面Leaf属性
				Map<String,Object> parentMap = new HashMap<String,Object>();
				parentMap.put("pageCode", pagePcode);//父级页面CODE
				parentMap.put("pageIsleaf", "0");//叶子属性，否
				this.updateFuncPageIsleaf(parentMap);
			}
			param.put("pageSeq", pageSeq);
			param.put("pagePcode", pagePcode);
			funcPageDao.addFuncPage(param);
			funcPageDao.commitTransaction();
		} catch (Exception e) {
			funcPageDao.rollbackTransaction();
			throw new BimisException("新增错误！",e);
		}
	}
	
	/**
	 * 修改功能页面
	 * @param param
	 * @throws BimisException
	 */
	public void updateFuncPage(Map<String,Object> param) throws BimisException{
		// Recomputes this page's seq from its parent the same way addFuncPage does, carries the
		// pages below it along and sets the leaf flags of the new and the old parent; no
		// transaction is opened here.
		String pType = param.get("pType").toString();
		String pageSeq = null;
		String pageCode = param.get("pageCode").toString();
		String pagePcode = null;
		Map<String,Object> oldParam = new HashMap<String,Object>();
		oldParam.put("pageCode", pageCode);
		// The stored row is read before anything changes so its old sequence and old parent stay
		// available for the subtree rewrite and the leaf fix-up.
		SysFuncPage oldPage = funcPageDao.queryFuncPageByParam(oldParam).get(0);
		Map<String,Object> leafParam = new HashMap<String,Object>();
		if("menu".equals(pType)){
			pagePcode = "root";
			pageSeq = ".".concat(pageCode).concat(".");
			Object pageMenuid = param.remove("pmenuid");
			param.put("pageMenuid", pageMenuid);
			//更新菜单叶子属性
			leafParam.put("menuid", pageMenuid);
			leafParam.put("isLeaf", "0");
			new MenuService(commonDao).updateMenuIsLeaf(leafParam);
		}else{
			pagePcode = param.get("pPagecode").toString();
			Map<String,Object> seqParam = new HashMap<String,Object>();
			seqParam.put("pageCode", pagePcode);
			List<SysFuncPage> funcPageList = funcPageDao.queryFuncPageByParam(seqParam);
			SysFuncPage funcPage = funcPageList.get(0);
			// Moving C under a parent with sequence ".P1.C.D." finds ".C." in it and is refused,
			// since that parent is C itself or below C.
			if(funcPage.getPageSeq().indexOf(".".concat(pageCode).concat("."))>=0){
				throw new BimisException("updateFuncPage", "上级页面不能为自己或自己的下级页面!");
			}
			pageSeq = funcPage.getPageSeq().concat(pageCode).concat(".");
			//更新页面Leaf属性
			leafParam.put("pageCode", pagePcode);
			leafParam.put("pageIsleaf", "0");
			this.updateFuncPageIsleaf(leafParam);
		}
		param.put("pageSeq", pageSeq);
		param.put("pagePcode", pagePcode);
		//更新下级页面路径：旧路径开头换成新路径
		oldParam.put("oldPageSeq", oldPage.getPageSeq());
		oldParam.put("pageSeq", pageSeq);
		funcPageDao.updateFuncPageSeqUnder(oldParam);
		funcPageDao.updateFuncPage(param);
		//原上级已无下级时更新其叶子属性
		leafParam.clear();
		if(!"root".equals(oldPage.getPagePcode())){
			if(getPageChildCound(oldPage.getPagePcode())==0){
				leafParam.put("pageCode", oldPage.getPagePcode());
				leafParam.put("pageIsleaf", "1");//叶子属性，是
				updateFuncPageIsleaf(leafParam);
			}
		}else if(!StringUtil.isNullOrEmpty(oldPage.getPageMenuid()) && new MenuService(commonDao).menuIsLeaf(oldPage.getPageMenuid())==0){
			leafParam.put("menuid", oldPage.getPageMenuid());
			leafParam.put("isLeaf", "1");//叶子属性，是
			new MenuService(commonDao).updateMenuIsLeaf(leafParam);
		}
	}
	
	/**
	 * 查询功能页面
	 * @param page
	 * @param param
	 * @return
	 */
	public Element queryFuncPage(Element page,Map<String,Object> param){
		return funcPageDao.queryFuncPage(page,param);
	}
	
	/**
	 * 根据条件查询功能页面
	 * @param param
	 * @return
	 */
	public List<SysFuncPage> queryFuncPageByParam(Map<String,Object> param){
		try {
			return funcPageDao.queryFuncPageByParam(param);
		} catch (BimisException e) {
			log.logError("查询菜单下的功能页面错误！",e);
			// Errors are logged and null is returned instead of thrown, so callers get null rather
			// than an empty list.
			return null;
		}
	}
	
	/**
	 * 判断页面编码是否存在
	 * @param param
	 * @return
	 */
	public boolean existFuncPage(Map<String,Object> param){
		return funcPageDao.existFuncPage(param);
	}
	
	/**
	 * 根据页面Code获取功能页面信息
	 * @param param
	 * @return
	 * @throws BimisException
	 */
	public Element getFuncPage(Map<String,Object> param) throws BimisException{
		return funcPageDao.getFuncPage(param);
	}
	
	/**
	 * 更新叶子属性
	 * @param param
	 * @throws BimisException
	 */
	public void updateFuncPageIsleaf(Map<String,Object> param) throws BimisException{
		funcPageDao.updateFuncPageIsleaf(param);
	}
	
	/**
	 * 删除功能页面
	 * @param param
	 * @throws BimisException
	 */
	public void deleteFuncPage(Map<String,Object> param) throws BimisException{
		try {
			commonDao.beginTransaction();
			String pType = param.get("pType").toString();
			String pCode = param.get("pCode").toString();
			String pageCode = param.get("pageCode").toString();
			
			if("menu".equals(pType)){
				MenuService ms = new MenuService(commonDao);
				int count = ms.menuIsLeaf(pCode);
				// The value from menuIsLeaf is tested against 2 in the same way as the page child
				// count below.
				if(count<2){
					//更新菜单叶子属性
					Map<String,Object> menuLeafParam = new HashMap<String,Object>();
					menuLeafParam.put("menuid", Integer.valueOf(pCode));
					menuLeafParam.put("isLeaf", "1");//叶子属性，是
					new MenuService(commonDao).updateMenuIsLeaf(menuLeafParam);
				}
			}else{
				//父级页面子节点少于2个时更新其叶子属性
				int count = getPageChildCound(pCode);
				// The count still includes the page being deleted, so a value below 2 means it was
				// the only child and the parent becomes a leaf.
				if(count<2){
					Map<String,Object> pageLeafParam = new HashMap<String,Object>();
					pageLeafParam.put("pageCode", pCode);
					pageLeafParam.put("pageIsleaf", "1");//叶子属性，是
					updateFuncPageIsleaf(pageLeafParam);
				}
			}
			//查询当前页面及其下级页面
			Map<String,Object> pageParam =  new HashMap<String,Object>();
			// The LIKE pattern "%.C.%" matches every sequence containing ".C.", which is page C
			// itself and all its descendants.
			pageParam.put("pageSeq", "%.".concat(pageCode).concat(".%"));
			List<SysFuncPage> pageList = queryFuncPageByParam(pageParam);
			List<String> pageCodes = new ArrayList<String>();
			for (SysFuncPage funcPage : pageList) {
				pageCodes.add(funcPage.getPageCode());
			}
			// The codes go to the DAOs as sublists of at most PublicValidateUtil.SIZE entries;
			// methods are deleted before the pages that own them.
			List<List<String>> lpageCode = PublicValidateUtil.splitList(pageCodes, PublicValidateUtil.SIZE);
			Map<String,Object> pageCodesParam = new HashMap<String, Object>();
			pageCodesParam.put("pageCodes", lpageCode);
			//删除方法
			FuncMethodService fms = new FuncMethodService(commonDao);
			fms.deleteFuncMethodUnderPages(pageCodesParam);
			//删除功能点
			deleteFuncPageByCodes(pageCodesParam);
			commonDao.commitTransaction();
		} catch (Exception e) {
			// Any failure, such as a non-numeric menu pCode or a null page list, undoes the leaf
			// updates and deletes together.
			commonDao.rollBack();
			throw new BimisException("删除功能点错误！",e);
		}
	}
	
	/**
	 * 获取指定父级页面下的子节点个数
	 * @param pageCode
	 * @return
	 */
	public int getPageChildCound(String pageCode){
		return funcPageDao.getPageChildCound(pageCode);
	}
	
	/**
	 * 根据功能编码批量删除功能页面
	 * @param param
	 * @throws BimisException
	 */
	public void deleteFuncPageByCodes(Map<String,Object> param) throws BimisException{
		funcPageDao.deleteFuncPageByCodes(param);
	}
	
	/**
	 * 根据业务条件查询功能权限
	 * @param param
	 * @return
	 */
	public List<Map<String, Object>> queryFuncPageByParamWidthRoleId(Map<String,Object> param){
		try {
			return funcPageDao.queryFuncPageByParamWidthRoleId(param);
		} catch (BimisException e) {
			log.logError("查询菜单下的功能页面错误！",e);
			return null;
		}
	}
	
	/**
	 * 授权树，应该查询菜单下的功能点树及方法
	 * @param menuId
	 * @param level
	 * @param roleId
	 * @return
	 */
	public List<ZTree> getFuncPagesByMenuId(int menuId,int level,int roleId){
		List<ZTree> result = new ArrayList<ZTree>();
		FuncMethodService fms = new FuncMethodService(commonDao);
	
		//递归查询功能页面，页面下面的功能方法（深度优先遍历）
		getFuncPagesByParentCodes(true, String.valueOf(menuId), level+1, roleId,result,fms);
		return result;
	}
	
	
	/**
	 * Adds one node per page under the given parent, recursing into each page before its next
	 * sibling. After the child pages it appends the parent's function methods. The parent is a
	 * menu id on the first call and a page code below it.
	 */
	private void getFuncPagesByParentCodes(boolean isMenu,String pagePcode,int level,int roleId,List<ZTree> resultList,FuncMethodService fms){
		Map<String,Object> param = new HashMap<String,Object>();
		Map<String,Object> tempMethodParam = new HashMap<String,Object>();
		if(isMenu){
			param.put("menuId", Integer.valueOf(pagePcode));
			tempMethodParam.put("menuId", Integer.valueOf(pagePcode));
		}else{
			param.put("pagePcode", pagePcode);
			tempMethodParam.put("methodPageCode", pagePcode);
		}
		param.put("roleId", roleId);
		tempMethodParam.put("roleId", roleId);
		List<Map<String,Object>> tempList = queryFuncPageByParamWidthRoleId(param);
		if(tempList!=null && !tempList.isEmpty()){
			ZTree treeObj;
			for(int i=0;tempList!=null && !tempList.isEmpty()&&i<tempList.size();i++){
				Map<String,Object> tempMap = tempList.get(i);
				
				String tempPageCode = tempMap.get("pageCode").toString();
				String tempRoleId = tempMap.get("roleId")==null?"":tempMap.get("roleId").toString();
				String isLeaf = tempMap.get("pageIsleaf").toString();
				String tempPageName = tempMap.get("pageName").toString();
				// A non-empty roleId in the row means the role already holds the page, which
				// checks the node; pageIsleaf "0" marks it as a parent.
				boolean checked = !StringUtil.isNullOrEmpty(tempRoleId);
				boolean isParent = "0".equals(isLeaf);
				// Page ids carry the prefix fp-; first-layer pages point to the bare menu id,
				// deeper ones to fp- plus the parent code, e.g. fp-C under fp-P1.
				treeObj = new ZTree("fp-"+tempPageCode,isMenu?pagePcode:"fp-"+pagePcode,tempPageName,"","ajax","",level,isParent,false,checked,false);
				treeObj.setCode("func_page");
				resultList.add(treeObj);
				//递归
				getFuncPagesByParentCodes(false, tempPageCode, level+1, roleId,resultList,fms);
			}
		}
		// Methods are looked up by menuId on the menu call and by methodPageCode otherwise, at the
		// same level as the sibling pages.
		fms.getFuncMethodsByPageCodeOrMenuId(isMenu,pagePcode,level,tempMethodParam,resultList);
	}
}
