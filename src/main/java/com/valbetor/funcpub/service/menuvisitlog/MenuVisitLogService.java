/*
 * Records and searches menu visit logs. The two static insert methods call MenuVisitLogDao's
 * static insert and need no instance. The map variant first builds the record from the request
 * values plus the logged-in user. Only queryMenuVisitLog uses the instance DAO that the
 * constructors create.
 */
package com.valbetor.funcpub.service.menuvisitlog;

import com.valbetor.funcpub.dao.menuvisitlog.MenuVisitLogDao;
import com.valbetor.funcpub.pojo.menuvisitlog.MenuVisitLog;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.StringUtil;

import java.util.Date;
import java.util.Map;

import org.jdom.Element;

/**
 * 菜单访问日志表
 */
public class MenuVisitLogService {
    
    private MenuVisitLogDao menuVisitLogDao;
    
    public MenuVisitLogService(){
        this.menuVisitLogDao = new MenuVisitLogDao();
    }
    
    public MenuVisitLogService(CommonDao commonDao) {
        this.menuVisitLogDao = new MenuVisitLogDao(commonDao);
    }

    /**
     * 插入菜单访问日志表
     * @param menuVisitLog 菜单访问日志表实体类
     * @throws BimisException 保存错误时抛出异常
     */
    public static void insertMenuVisitLog(MenuVisitLog menuVisitLog) throws BimisException {
        try {
            // A DAO error is rethrown wrapped with error code "0".
            MenuVisitLogDao.insertMenuVisitLog(menuVisitLog);
        } catch (BimisException e) {
            throw new BimisException("0", "插入菜单访问日志失败！", e);
        }
    }

	public static void insertMenuVisitLog(Map<String, Object> menuVisitLogMap)
			throws BimisException {
		// Checks come in order: a null or empty map, then a missing or empty menuId or url, then
		// no logged-in user. Each throws with code "0" before a sequence number is taken or a row
		// is written.
		if (menuVisitLogMap != null && !menuVisitLogMap.isEmpty()) {
			if (menuVisitLogMap.get("menuId") == null
					|| "".equals(menuVisitLogMap.get("menuId"))
					|| menuVisitLogMap.get("url") == null
					|| "".equals(menuVisitLogMap.get("url"))) {
				throw new BimisException("0", "数据不完整！");
			}
			if (UserAuthenticator.currentAuthenticator() == null
					|| UserAuthenticator.currentAuthenticator().getUser() == null) {
				throw new BimisException("0", "用户为登录！");
			}
			try {
				MenuVisitLog menuVisitLog = new MenuVisitLog();
				menuVisitLog.setCorpcode(UserAuthenticator
						.currentAuthenticator().getUser().getCorpcode());
				// The id is drawn from the "sys_menu_log" sequence rather than taken from the map.
				menuVisitLog.setId(DBOprProxy
						.getNextSequenceNumber("sys_menu_log"));
				menuVisitLog.setIp(menuVisitLogMap.get("ip") == null ? "" : menuVisitLogMap.get("ip").toString());
				menuVisitLog.setUserCode(UserAuthenticator
						.currentAuthenticator().getUser().getUserCode());
				// menuId must parse as a Long; a value like "abc" throws NumberFormatException,
				// which the catch below does not wrap. ip and menuName default to empty strings.
				menuVisitLog.setMenuId(Long.valueOf(menuVisitLogMap.get(
						"menuId").toString()));
				menuVisitLog
						.setMenuName(menuVisitLogMap.get("menuName") == null ? ""
								: menuVisitLogMap.get("menuName").toString());
				menuVisitLog.setUrl(menuVisitLogMap.get("url").toString());
				menuVisitLog.setVisitTime(new Date());
				MenuVisitLogDao.insertMenuVisitLog(menuVisitLog);
			} catch (BimisException e) {
				throw new BimisException("0", "插入菜单访问日志失败！", e);
			}
		} else {
			throw new BimisException("0", "数据不能为空");
		}
	}
    
    /**
     * 查询菜单访问日志表
     * @param param 查询条件
     * @param pager 分页信息
     * @return 菜单访问日志表列表
     */
    public Element queryMenuVisitLog(Map<String,Object> param,Element pager) {
    	// Each non-empty filter is wrapped in %, so a qIp of "168" becomes "%168%". The caller's
    	// map is changed in place, so passing the same map again wraps the value twice, giving
    	// "%%168%%".
    	if(param.get("qIp") != null && !StringUtil.isNullOrEmpty(param.get("qIp").toString())){
    		param.put("qIp", "%"+param.get("qIp").toString()+"%");
    	}
    	if(param.get("qMenuName") != null && !StringUtil.isNullOrEmpty(param.get("qMenuName").toString())){
    		param.put("qMenuName", "%"+param.get("qMenuName").toString()+"%");
    	}
    	if(param.get("qUrl") != null && !StringUtil.isNullOrEmpty(param.get("qUrl").toString())){
    		param.put("qUrl", "%"+param.get("qUrl").toString()+"%");
    	}
    	
    	return menuVisitLogDao.queryMenuVisitLog(param,pager);
    }
}
