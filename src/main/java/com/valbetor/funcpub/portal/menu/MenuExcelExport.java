/*
 * Builds a flat list of menu rows for the current corpcode and exports it as an Excel file.
 * getMenuDetail takes the first subsystem returned by getSubsys and passes it to getTopMenu.
 * getTopMenu queries the top-level menus and, for each one, calls getAllMenu, which recurses on
 * "pid". Every row is appended before its children, so parents always come before their
 * descendants. Each method catches exceptions, logs the message and returns the rows gathered so
 * far. getMenuExport hands the list to ExcelUtil and returns the file as "功能菜单表.xls", or sets
 * errMsg if the export fails.
 */
package com.valbetor.funcpub.portal.menu;

import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.JDOMException;

/**
 * 菜单Excel报表导出
 */
public class MenuExcelExport extends Actor {
    /** mybatis 语句命名空间 */
    private static final String MYBATISID = "com.valbetor.funcpub.mybatis.public.menuexport.";
    
    private Log log = new Log(MenuExcelExport.class);
    
    //查询符合条件的“菜单”信息
    public List<menuObject> getMenuDetail() {
    	
    	// Returned as it is when anything below fails, so the caller gets either the full list or
    	// an empty one.
    	List<menuObject> menuList = new ArrayList<menuObject>();
        try {
        	//查询条件对象
        	Map<String,Object> param = new HashMap<String,Object>();
        	//当前机构号
			param.put("corpcode", req.getCorpcode());
			
        	//查询顶层菜单
			//一级子系统 及其层数level_p 的集合
        	String levelTop = "1";
        	List<menuObject> sysList = new ArrayList<menuObject>();
        	
        	//查询子系统集合
			List<String> topSysList = (List<String>) commonDao.queryByNamedSqlForList(
					MYBATISID + "getSubsys",
					param);
			
			//递归赋值，查询出所有的符合条件的菜单信息集合
			 menuList = getTopMenu(sysList,topSysList.get(0),levelTop);
            // If getSubsys returns no rows, get(0) throws; the catch logs it and returns the empty
            // list.
            return menuList;
        } catch (Exception e) {
            log.logError(e.getMessage());
            return menuList;
        }
    }
    //补全菜单树层级关系，并将顶层菜单集合加入菜单列表，加入的同时查询下一级菜单
	@SuppressWarnings("unchecked")
	public List<menuObject> getTopMenu(List<menuObject> menuList,String topSys,String levelTop) {
    	
    	List<menuObject> nextMenus = new ArrayList<menuObject> ();
    	Map<String, String> param = new HashMap<String, String>();
		param.put("corpcode", req.getCorpcode());
		//当前节点
		if(!StringUtil.isNullOrEmpty(topSys)){
			// An empty topSys leaves the key out entirely, so the statement gets no topSys value.
			param.put("topSys", topSys);
		}
		//顶层菜单层级
		param.put("levelp", levelTop);
        try {
            // 查询顶层菜单
        	nextMenus =(List<menuObject>) commonDao.queryByNamedSqlForList(
					MYBATISID + "queryMenu",
					param);
        	if(nextMenus.size()>0){
        		for (menuObject menu : nextMenus) {
        			// The parent is appended before its subtree is fetched, which gives a
        			// depth-first order: A, A's children, then B.
        			menuList.add(menu);
        			//递归，查询每个节点的下一级菜单;
	        		menuList=getAllMenu(menuList,menu.getMenuid().toString());
        		}
        	}
            return menuList;
        } catch (Exception e) {
        	log.logError(e.getMessage());
            return menuList;
        }
    }
    
    //补全菜单树层级关系，递归查询
	@SuppressWarnings("unchecked")
	public List<menuObject> getAllMenu(List<menuObject> menuList, String pid) {
    	List<menuObject> nextMenus = new ArrayList<menuObject> ();
    	Map<String, String> param = new HashMap<String, String>();
		param.put("corpcode", req.getCorpcode());
		//当前节点
    	param.put("pid", pid);
        try {
            // 查询子节点
        	nextMenus =(List<menuObject>) commonDao.queryByNamedSqlForList(
					MYBATISID + "queryMenu",
					param);
        	if(nextMenus.size()>0){
        		for (menuObject menu : nextMenus) {
        			// Recursion stops at nodes for which queryMenu returns no children. The
        			// accumulated list is passed down and returned at each level.
        			menuList.add(menu);
        			//递归，查询每个节点的下一级菜单;
	        		menuList=getAllMenu(menuList,menu.getMenuid());
        		}
        	}
        	return menuList;
        } catch (Exception e) {
        	log.logError(e.getMessage());
            return menuList;
        }
    }
    
    // "功能菜单表"导出
    public void getMenuExport() {
        List menuList = getMenuDetail();
        List<List<Object>> exportObject = new ArrayList<List<Object>>();
        // The whole menu list becomes the only entry of the outer list that ExcelUtil takes.
        exportObject.add(menuList);
        try {
            String filePath = ExcelUtil.exportExcelWithObject(exportObject,
                    null, "menuExport", "menuExport");
            String fileName = "功能菜单表.xls";
            // Registers the generated file so the response downloads it under the Chinese display
            // name.
            req.addRspFilePathName(filePath, fileName);
        } catch (Exception e) {
            try {
                // On failure the client only gets errMsg "error"; the exception message goes to
                // the log.
                req.addRspData("errMsg", "error");
            } catch (JDOMException e1) {
                e1.printStackTrace();
            }
            log.logError(e.getMessage());
        } 
  
    }
}
