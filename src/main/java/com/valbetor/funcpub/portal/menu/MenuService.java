/*
 * Wraps the named menu queries used when menus are inspected or removed, and scopes its own
 * queries to the current user's corpcode. getMenuSeq reads a menu's menuseq. queryMenusUnderMenu
 * turns that value into a LIKE pattern to fetch the menus in the subtree. deleteChildUnderMenu
 * uses that list inside one transaction to remove the function pages and function methods tied to
 * those menus. The CommonDao passed to the constructor is used by every method and by the page and
 * method services it creates.
 */
package com.valbetor.funcpub.portal.menu;

import com.valbetor.funcpub.portal.func.method.service.FuncMethodService;
import com.valbetor.funcpub.portal.func.page.bean.SysFuncPage;
import com.valbetor.funcpub.portal.func.page.service.FuncPageService;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class MenuService {

	private CommonDao commonDao = null;

	private Log log = new Log(MenuService.class);

	public MenuService(CommonDao commonDao) {
		this.commonDao = commonDao;
	}

	/**
	 * A null param is replaced by a new map, so the statement then runs with only corpcode set. A
	 * given map gains a corpcode entry.
	 */
	public void updateMenuIsLeaf(Map<String, Object> param) throws BimisException {
		if (param == null) {
			param = new HashMap<String, Object>();
		}
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.updateMenuIsLeaf", param);
	}

	/**
	 * menuId must parse as an int, or NumberFormatException is thrown. The parentIsLeaf result is
	 * read as an Integer and returned unboxed.
	 */
	public int menuIsLeaf(String menuId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pCode", Integer.valueOf(menuId));
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		return (Integer) commonDao.getSqlSession().selectOne(
				"com.valbetor.funcpub.mybatis.public.menumanager.parentIsLeaf", param);
	}

	/**
	 * Returns null, not an empty list, when the menu has no row or an empty menuseq. Otherwise
	 * menuseq "3.7." becomes "%3.7.%", which matches the menu itself and descendants such as
	 * "3.7.12.".
	 */
	public List<Map<String, Object>> queryMenusUnderMenu(int menuId) throws BimisException {
		String menuSeq = getMenuSeq(menuId);
		if (StringUtil.isNullOrEmpty(menuSeq)) {
			return null;
		} else {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("menuSeq", "%" + menuSeq + "%");
			param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			return commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.menumanager.queryMenusUnderMenu",
					param);
		}
	}

	@SuppressWarnings("unchecked")
	public String getMenuSeq(int menuid) throws BimisException {
		String menuseq = null;
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("menuid", menuid);
		param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
		List<Element> list = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.getMenuInfoById", param)
				.removeContent();
		if (list != null && list.size() > 0) {
			menuseq = list.get(0).getChildTextTrim("menuseq");
		}
		return menuseq;
	}

	public void deleteChildUnderMenu(int menuid) throws BimisException {
		try {
			FuncPageService funcPageService = null;
			FuncMethodService funcMethodService = null;

			funcPageService = new FuncPageService(commonDao);
			funcMethodService = new FuncMethodService(commonDao);
			// The transaction is begun before the subtree query. If the subtree is missing or
			// empty, it is committed with nothing deleted.
			commonDao.beginTransaction();
			List<Map<String, Object>> menuList = queryMenusUnderMenu(menuid);
			if (menuList != null && !menuList.isEmpty()) {
				List<String> menuids = new ArrayList<String>();
				for (Map<String, Object> map : menuList) {
					menuids.add(map.get("menuid").toString());
				}
				// 删除该菜单下的所有功能页面（顶级页面及其下级页面）及页面下的功能点
				List<String> pageCodes = new ArrayList<String>();
				for (String id : menuids) {
					Map<String, Object> menuPageParam = new HashMap<String, Object>();
					menuPageParam.put("menuId", id);
					// Each page linked to the menu by menuId is widened to all pages whose pageSeq
					// starts with that page's pageSeq, and their codes are collected.
					for (SysFuncPage topPage : funcPageService.queryFuncPageByParam(menuPageParam)) {
						Map<String, Object> seqParam = new HashMap<String, Object>();
						seqParam.put("pageSeq", topPage.getPageSeq().concat("%"));
						for (SysFuncPage funcPage : funcPageService.queryFuncPageByParam(seqParam)) {
							pageCodes.add(funcPage.getPageCode());
						}
					}
				}
				Map<String, Object> pageCodesParam = new HashMap<String, Object>();
				// Page codes and menu ids are chunked with PublicValidateUtil.splitList before
				// being passed to the deletes. Methods under the pages are removed before the
				// pages themselves.
				pageCodesParam.put("pageCodes", PublicValidateUtil.splitList(pageCodes, PublicValidateUtil.SIZE));
				funcMethodService.deleteFuncMethodUnderPages(pageCodesParam);
				funcPageService.deleteFuncPageByCodes(pageCodesParam);
				List<List<String>> lmenuids = PublicValidateUtil.splitList(menuids, PublicValidateUtil.SIZE);
				Map<String, Object> pageParam = new HashMap<String, Object>();
				pageParam.put("menuids", lmenuids);
				// 删除该菜单下的所有功能点
				funcMethodService.deleteFuncMethodUnderMenus(pageParam);
			}
			commonDao.commitTransaction();
		} catch (BimisException e) {
			commonDao.rollBack();
			log.logError("删除菜单下的功能页面，功能点错误！", e);
			throw new BimisException("删除菜单下的功能页面，功能点错误！", e);
		}
	}
}
