/*
 * Serves menu administration requests: it builds a tree of subsystems and menus one level per
 * request, creates folder menus, and publishes a batch of linked leaf entries under a parent menu.
 * getMenuTree answers each tree request through getMenuTreeNodes. That method picks one of three
 * named queries from the given id and level and turns each returned row into a ZTree node. addMenu
 * and publishMenuAction both read the parent row by id and draw new ids from the pcmc_menu
 * sequence. Each builds the new menuseq by appending the new id and a dot to the parent's menuseq.
 * All database and request access goes through the inherited commonDao and req.
 */
package com.valbetor.funcpub.portal.menu;

import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class MenuPublish extends Actor {

	private Log log = new Log(MenuPublish.class);

	/**
	 * Any failure, including a level that does not parse as a number, is only logged, so the error
	 * number is never set to "0" and no menutree data is added.
	 */
	public void getMenuTree() {
		try {
			String id = req.getReqDataStr("id");
			String level = req.getReqDataStr("level");
			List<ZTree> treeList = getMenuTreeNodes(id, level);
			req.addRspData("menutree", JsonUtil.convertObject2Json(treeList));
			setErrorNo("0");
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	private List<ZTree> getMenuTreeNodes(String id, String level) {
		List<ZTree> treeList = new ArrayList<ZTree>();
		try {
			if (id != null && !"".equals(id)) {
				if ("0".equals(level)) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("subsysid", id);
					params.put("corpcode", req.getCorpcode());
					List<Element> oneLevelMenuList = commonDao.queryByNamedSql(
							"com.valbetor.funcpub.mybatis.public.menumanager.getOneLevelMenu", params).removeContent();
					if (oneLevelMenuList != null && oneLevelMenuList.size() > 0) {
						for (Element menu : oneLevelMenuList) {
							treeList.add(new ZTree(menu.getChildTextTrim("menuid"), "", menu
									.getChildTextTrim("menuname"), "", "ajax", "menuBox", 1, true, false,
									false, false));
						}
					}
				} else {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("menuid", id);
					params.put("corpcode", req.getCorpcode());
					List<Element> oneLevelMenuList = commonDao.queryByNamedSql(
							"com.valbetor.funcpub.mybatis.public.menumanager.getChildMenu", params).removeContent();
					if (oneLevelMenuList != null && oneLevelMenuList.size() > 0) {
						for (Element menu : oneLevelMenuList) {
							params.clear();
							String isleaf = menu.getChildTextTrim("isleaf");
							// Only children whose isleaf is "0" become nodes, so leaf entries
							// written by publishMenuAction never show here. For level "2", a kept
							// child sits at level 3. A level that is not an int throws
							// NumberFormatException once a non-leaf child is reached.
							if ("0".equals(isleaf)) {
								treeList.add(new ZTree(menu.getChildTextTrim("menuid"), "", menu
										.getChildTextTrim("menuname"), "", "ajax", "menuBox",
										Integer.parseInt(level) + 1, true, false, false, false));
							}
						}
					}
				}
			} else {
				Map<String, Object> param = new HashMap<String, Object>();
				param.put("corpcode", req.getCorpcode());
				List<Element> subsysList = commonDao.queryByNamedSql(
						"com.valbetor.funcpub.mybatis.public.menumanager.getSubsys", param).removeContent();
				if (subsysList != null && subsysList.size() > 0) {
					for (Element subsys : subsysList) {
						treeList.add(new ZTree(subsys.getChildTextTrim("subsysid"), "", subsys
								.getChildTextTrim("cnname"), "", "ajax", "menuBox", 0, true, false,
								false, false));
					}
				}
			}
		} catch (Exception e) {
			log.logError(e.getMessage());
			throw new RuntimeException(e);
		}
		return treeList;
	}

	@SuppressWarnings("unchecked")
	public void addMenu() {
		try {
			HashMap<String, String> reqData = (HashMap<String, String>) req.getReqDataMap();
			HashMap<String, String> menuQuery = new HashMap<String, String>();
			// Stays empty if the parent row is not found, so the new menu's sequence is then only
			// its own id and a dot.
			String menuseq = "";
			long menuid = DBOprProxy.getNextSequenceNumber("pcmc_menu");
			String pmenuid = reqData.get("pmenuid");
			menuQuery.put("menuid", pmenuid);
			menuQuery.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			List<Element> MenuList = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.getMenuInfoById",
					menuQuery).removeContent();
			if (MenuList != null && MenuList.size() > 0) {
				Element menu = MenuList.get(0);
				menuseq = menu.getChildTextTrim("menuseq");
			}
			reqData.put("linkurl", "");
			reqData.put("menuid", String.valueOf(menuid));
			reqData.put("isleaf", "0");
			// For example, parent menuseq "3.7." and new id 12 give "3.7.12.". Setting isleaf to
			// "0" makes the menu a folder that getMenuTreeNodes will list.
			reqData.put("menuseq", menuseq + menuid + ".");
			reqData.put("corpcode", req.getCorpcode());
			commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.addMenu", reqData);
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "添加成功");
		    req.addRspData("callbackType","closeCurrent");
		} catch (Exception e) {
			// Any failure answers retCode 300. If writing that response itself fails, the stack
			// trace is printed and the original error is still logged.
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "添加失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	}

	@SuppressWarnings("unchecked")
	public void publishMenuAction() {
		try {
			HashMap<String, String> menuParams = new HashMap<String, String>();
			HashMap<String, String> menuQuery = new HashMap<String, String>();
			String subsysid = "";
			String menuseq = "";
			// The parent menu id is read from the request key menuids, and the same value is
			// stored as pmenuid on every inserted entry.
			String pmenuid = req.getReqDataStr("menuids");
			String levels = req.getReqDataStr("levels");
			menuQuery.put("menuid", pmenuid);
			menuQuery.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			List<Element> MenuList = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.getMenuInfoById",
					menuQuery).removeContent();
			if (MenuList != null && MenuList.size() > 0) {
				Element menu = MenuList.get(0);
				subsysid = menu.getChildTextTrim("subsysid");
				menuseq = menu.getChildTextTrim("menuseq");
			}
			String data = req.getReqDataStr("data");
			// The data is URL-decoded first, and only then is each ~ turned into &, so a link sent
			// as list.do?a=1~b=2 is stored as list.do?a=1&b=2.
			data = URLDecoder.decode(data, "utf-8");
			data = data.replaceAll("~", "&");
			// Entries are separated by ";" and each one is "name,link". For example,
			// "Orders,list.do;Users,user.do" inserts two leaf menus. An entry without a comma
			// throws ArrayIndexOutOfBoundsException, which stops the loop and answers 300.
			for (int i = 0; i < data.split(";").length; i++) {
				menuParams.clear();
				String mata = data.split(";")[i];
				// Each entry draws its own id, which also becomes the last segment of its menuseq.
				long menuid = DBOprProxy.getNextSequenceNumber("pcmc_menu");
				menuParams.put("menuid", String.valueOf(menuid));
				menuParams.put("menuname", mata.split(",")[0]);
				menuParams.put("linkurl", mata.split(",")[1]);
				menuParams.put("pmenuid", pmenuid);
				// levels is the parent's level, so "1" stores the new entries at level "2".
				menuParams.put("levelp", Integer.parseInt(levels) + 1 + "");
				menuParams.put("isleaf", "1");
				menuParams.put("subsysid", subsysid);
				menuParams.put("menuseq", menuseq + menuid + ".");
				menuParams.put("corpcode", req.getCorpcode());
				commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.menumanager.addMenu", menuParams);
			}
			req.addRspData("retCode", "200");
			req.addRspData("msg", "success");
		    req.addRspData("callbackType","closeCurrent");
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("msg", "发布失败");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	}
}
