/*
 * Keeps a dated password-history record per user, using MyBatis statements under one namespace on
 * the CommonDao given to the constructor. Reading returns a user's history rows. Inserting a new
 * entry first closes the previous one one minute before the new start, then adds the new entry
 * running to the fixed far end date, both in one transaction. synPcmcUser inserts an entry
 * starting at the current date, without the closing update and without its own transaction.
 */
package com.valbetor.funcpub.service.pcmcuserh;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 密码历史服务类
 */
public class PcmcUserHServer {
	
	/** 日志输出类 */ 
	private Log log = new Log(PcmcUserHServer.class);
	
	/** 数据库会话 */ 
	private CommonDao commonDao;
	
	/**Mybatis命名空间*/
	private String mybatisNameSpace = "com.valbetor.funcpub.mybatis.public.pcmcuserh.";
	
	/**
	 * This date is parsed with pattern yyyy-MM-dd and written as the end date of every newly
	 * inserted entry.
	 */
	private String maxEndDate = "2099-12-31";
	
	public PcmcUserHServer(CommonDao commonDao) {
		this.commonDao = commonDao;
	}
	
	public List<PcmcUserPasswordH> getPcmcUserPasswordH(String corpCode,
			String userCode) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("corpCode", corpCode);
		param.put("userCode", userCode);
		List<PcmcUserPasswordH> list = commonDao.getSqlSession().selectList(
				mybatisNameSpace + "getPcmcUserPasswordH", param);
		return list;
	}
	
	/**
	 * 插入用户密码历史信息
	 * @param corpCode 法人代码
	 * @param userCode 用户代码
	 * @param startDate 生效日期
	 * @return boolean 操作结果
	 */
	public boolean inserPcmcUserPasswordH(String corpCode, String userCode,
			Date startDate) {
		try {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("corpCode", corpCode);
			param.put("userCode", userCode);

			commonDao.beginTransaction();
			// For example, a startDate of 10:00:00 gives prevEndDate 09:59:00, one minute (60 *
			// 1000 ms) earlier.
			Date prevEndDate = new Date(startDate.getTime() - 60 * 1000);
			param.put("prevEndDate", prevEndDate);
			param.put("maxEndDate", DatetimeUtil.convertStrToDate(
					maxEndDate, "yyyy-MM-dd"));
			// The update and insert share one param map, so the insert also receives prevEndDate
			// and maxEndDate. A BimisException in either step rolls both back and returns false.
			commonDao.getSqlSession().update(
					mybatisNameSpace + "updatePrevEndDate", param);
			param.put("startDate", startDate);
			commonDao.getSqlSession().insert(
					mybatisNameSpace + "inserPcmcUserPasswordH", param);
			commonDao.commitTransaction();
			return true;
		} catch (BimisException e) {
			log.logError(e.getMessage());
			commonDao.rollBack();
			return false;
		}
	}
	
	/**
	 * Unlike inserPcmcUserPasswordH, this neither updates earlier entries nor begins or commits a
	 * transaction, so committing is left to the caller's CommonDao.
	 */
	public void synPcmcUser(String corpCode, String userCode) {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("corpCode", corpCode);
		param.put("userCode", userCode);
		param.put("startDate", DatetimeUtil.getCurrentDate());
		param.put("maxEndDate", DatetimeUtil.convertStrToDate(
				maxEndDate, "yyyy-MM-dd"));
		commonDao.getSqlSession().insert(
				mybatisNameSpace + "inserPcmcUserPasswordH", param);
	}
	
	public static void main(String[] args) {
		Date date = DatetimeUtil.getCurrentDate();
		DatetimeUtil.formatDate(date, "yyyy-MM-dd HH:mm:ss");
		DatetimeUtil.formatDate(new Date(date.getTime() - 60*1000), "yyyy-MM-dd HH:mm:ss");
	}
	
}
