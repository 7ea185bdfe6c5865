/*
 * Keeps date-ranged history for users and departments: user-to-department assignment rows under
 * the pcmcuserdept namespace, and snapshot rows of department and user records under the
 * deptusermanager namespace. Open rows end at maxEndDate; a change closes the current row on the
 * day before it takes effect and inserts a new row from that day. updateDeptH and updateUserH
 * compare configured fields of the live record with the history row and write a new version only
 * when one differs, replacing the row instead when the current version began today. deleteDept
 * reuses userChangeDept to move each user of a department.
 */
package com.valbetor.funcpub.portal.organization.service;

import com.valbetor.funcpub.pojo.userext.PcmcUserExt;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.DeptUserConfig;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class PcmcUserDeptServer {
	
	/**
	 * 用于人员、机构的修改、添加、删除历史记录
	 */
	private String nameSpace="com.valbetor.funcpub.mybatis.public.pcmcuserdept.";
	//截止日期
	private String maxEndDateStr="2099-12-31";
	private String dateFmt="yyyy-MM-dd";
	/**
	 * Parsed once per instance from maxEndDateStr with dateFmt; passed as maxEndDate to the
	 * assignment statements.
	 */
	private Date maxEndDate=DatetimeUtil.changeToDate(maxEndDateStr, dateFmt);
	
	/**
	 * Second statement prefix, used for the department and user history tables.
	 */
	private static final String DEPTUSERMANAGER = "com.valbetor.funcpub.mybatis.public.deptusermanager.";
	
	private Log log=new Log(PcmcUserDeptServer.class.getName());
	
	private CommonDao commonDao=null;
	
    /**
     * Uses the caller's DAO; the other constructor builds one from a JrafSession.
     */
    public PcmcUserDeptServer(CommonDao commonDao){
    	this.commonDao=commonDao;
    }
    
    public PcmcUserDeptServer(JrafSession session){
    	commonDao=new CommonDao(session);
    }
	/**
	 * 人员 调整机构后的机构信息修改
	 * @param userCode
	 * @param oldDept
	 * @param newDept
	 * @param corpCode
	 * @param changeDate
	 */
	public void userChangeDept(String userCode,String oldDept,String newDept,String corpCode,Date changeDate){
		
		//调整机构的情况下 人员离开原任职机构的日期应该是生效日（调整日）的前一天
				Date changeDateYesterDay=DatetimeUtil.changeToDate(DatetimeUtil.getYesterdayOfOneDay(changeDate, dateFmt), dateFmt);
				
				//调整开始日期就是生效日 两边都是closed。比如 YYYY-mm-dd 那么就是 YYYY-mm-dd YYYY-mm-dd
				HashMap<String, Object> param=new HashMap<String, Object>();
				// For a change on day D the old assignment gets end D-1 and a new row runs from D
				// to maxEndDate. The map carries both department codes, both dates and the open
				// end date for all three statements.
				param.put("userCode", userCode);
				param.put("oldDept", oldDept);
				param.put("newDept", newDept);
				// updateEndDate runs only when deletePcmcUserDept affects no row; the insert of
				// the new row follows in both cases, so each call adds one assignment row.
				param.put("corpCode", corpCode);
				// 调整开始日期就是生效日 两边都是closed。比如 YYYY-mm-dd 那么就是 YYYY-mm-dd YYYY-mm-dd
				param.put("changeDate", changeDate);
				// 这边是生效日的前一天
				param.put("endDate", changeDateYesterDay);
				// 截止日
				param.put("maxEndDate", maxEndDate);
				
				//删除
				int result=  commonDao.getSqlSession().update(nameSpace + "deletePcmcUserDept",param);
				// 没有删除到记录时修改原记录
				if(result<=0){
					//修改结束时间为生效日的前一天
					commonDao.getSqlSession().update(nameSpace + "updateEndDate",param);
				}
				//新增
				commonDao.getSqlSession().insert(nameSpace+"addPcmcUserDept", param);
		
	}
	
	/**
	 * 人员 增加后的机构信息修改
	 * @param userCode
	 * @param corpCode
	 * @param changeDate
	 */
	public void addUser(String userCode,String corpCode,Date changeDate){
		//新增
		HashMap<String, Object> param=new HashMap<String, Object>();
		// Opens an assignment row from changeDate to maxEndDate through the same addPcmcUserDept
		// statement as userChangeDept, but the map has no oldDept or newDept entries.
		param.put("userCode", userCode);
		param.put("corpCode", corpCode);
		// 调整开始日期就是生效日 两边都是closed。比如 YYYY-mm-dd 那么就是 YYYY-mm-dd YYYY-mm-dd
		param.put("changeDate", changeDate);
		// 截止日
		param.put("maxEndDate", maxEndDate);
		
		commonDao.getSqlSession().insert(nameSpace+"addPcmcUserDept", param);
		
	}
	/**
	 * 删除人员的历史记录信息
	 * @param userCode
	 * @param corpCode
	 * @param endDate
	 */
	public void deleteUser(String userCode,String corpCode,Date endDate){
		//更新结束日期为申请日期endDate
		HashMap<String, Object> param=new HashMap<String, Object>();
		// Closes the user's assignment on endDate itself, not on the day before as userChangeDept
		// does.
		param.put("userCode", userCode);
		param.put("corpCode", corpCode);
		param.put("endDate", endDate);
		// 截止日
		param.put("maxEndDate", maxEndDate);
		commonDao.getSqlSession().update(nameSpace + "updateEndDate",param);
	}
	
	/**
	 * 删除机构的历史记录信息 人员会跟着部门变，
	 * @param deptCode
	 * @param corpCode
	 * @param endDate
	 */
	public void deleteDept(String deptCode,String corpCode,Date endDate){
		
		// Every user returned by queryUserCode is moved to the one code from getPdeptCode,
		// effective on endDate; an empty user list writes nothing.
		HashMap<String,Object> param = new HashMap<String, Object>();
		param.put("deptCode", deptCode);
		param.put("corpCode",corpCode);
		List<String> userCodeList = commonDao.getSqlSession().selectList(nameSpace + "queryUserCode",param);
		String newDept = (String)commonDao.getSqlSession().selectOne(nameSpace + "getPdeptCode",param);
		//调用人员的 机构变化方法
		for (String userCode : userCodeList) {
			//因为是部门失效的前一天把人员转到其他部门的，在转部的方法里做了-1操作，所以这里不用再-1
			userChangeDept(userCode,deptCode,newDept, corpCode, endDate);
		}
	}

	/**
	 * 更新人员国际化编码
	 * @param usercode
	 * @param corpcode
	 * @param newI18nCode
	 * @throws BimisException
	 */
	public void updateUserI18n(String usercode, String corpcode,String newI18nCode) throws BimisException
	{
		Map<String, Object> param=new HashMap<String, Object>();
		param.put("usercode", usercode);
		param.put("corpcode", corpcode);
		param.put("i18nCode", newI18nCode);
		
		commonDao.updateByNamedSql(nameSpace+"updateUserI18n", param);
	}
	
	/**
	 * 增加部门历史数据
	 * 
	 * @param deptcode
	 * @param corpcode
	 */
	public void addDeptH(String deptcode, String corpcode) {
		// Inserts a department history row from today to maxEndDateStr; today is formatted and
		// parsed back, so the start date has no time part.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("deptcode", deptcode);
		param.put("corpcode", corpcode);
		param.put("startDate",
				DatetimeUtil.changeToDate(
						DatetimeUtil.getCurrentDate("yyyy-MM-dd"),
						"yyyy-MM-dd"));
		param.put(
				"endDate",
				DatetimeUtil.convertStrToDate(maxEndDateStr, "yyyy-MM-dd"));
		// A failed insert is rolled back, logged and rethrown to the caller as an unchecked exception.
		try {
			commonDao.insertByNamedSql(DEPTUSERMANAGER + "addDeptH", param);
		} catch (BimisException e) {
			commonDao.rollBack();
			log.logError("新增机构历史信息失败");
			log.logError(e.getMessage());
			throw new RuntimeException(e);
		}
		
	}

	/**
	 * 增加人员历史数据
	 * 
	 * @param usercode
	 * @param corpcode
	 * @throws BimisException
	 */
	public void addUserH(String usercode, String corpcode)
			throws BimisException {
		// Same dates as addDeptH, but on failure no rollback is made and the BimisException is
		// rethrown as it is.
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("usercode", usercode);
		param.put("corpcode", corpcode);
		param.put("startDate",
				DatetimeUtil.changeToDate(
						DatetimeUtil.getCurrentDate("yyyy-MM-dd"),
						"yyyy-MM-dd"));
		param.put(
				"endDate",
				DatetimeUtil.convertStrToDate(maxEndDateStr, "yyyy-MM-dd"));
		try {
			commonDao.insertByNamedSql(DEPTUSERMANAGER + "addUserH", param);
		} catch (BimisException e) {
			log.logError("新增人员历史信息失败");
			throw e;
		}
		
	}

	/**
	 * 机构更新时，记录机构历史信息
	 * 
	 * @param deptCode
	 * @param corpCode
	 */
	@SuppressWarnings("unchecked")
	public void updateDeptH(String deptCode, String corpCode) {

		// isUpdateDeptH records that a compared field changed; isAddDeptH picks between closing
		// the old row and adding one (true) and replacing today's row (false).
		boolean isUpdateDeptH = false;// 是否需要新增 历史
		boolean isAddDeptH = true; // 是否新增历史

		try {
			// 需要对比的字段
			List<String> deptUseList = DeptUserConfig.getDeptUseList();
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("corpcode", corpCode);
			hashMap.put("deptcode", deptCode);
			// 查询传过来的机构数据
			Element dept = commonDao.queryByNamedSql(
					DEPTUSERMANAGER + "getDeptByid", hashMap);
			// 查询数据库表查询机构历史表数据，
			List<Map<String, Object>> deptHList = commonDao
					.queryByNamedSqlForList(DEPTUSERMANAGER
							+ "getDeptHByDeptCode", hashMap);
			HashMap<String, Object> deptH = null;
			// Only the first history row returned is compared.
			if (deptHList.size() > 0) {
				deptH = (HashMap<String, Object>) deptHList.get(0);
			}
			// With no history row or no configured fields nothing is compared and nothing is
			// written, so a department without history gets none here.
			if (deptUseList.size() > 0 && deptHList.size() > 0) {
				for (String name : deptUseList) { // 从配置文件读取字段信息
					// The live record is read as XML under Record; a configured field missing from
					// it makes getChild return null, and the resulting NullPointerException
					// reaches the catch and its rollback.
					String newValue = dept.getChild("Record")
							.getChild(name.trim()).getText();
					// A field counts as changed when the stored value differs from the live text,
					// or when no value is stored and the live value is non-empty; the first change
					// ends the loop.
					if (deptH.get(name.trim()) != null) { // 修改，非增加
						String oldValue = deptH.get(name.trim()).toString();
						if (!newValue.equals(oldValue)) {
							isUpdateDeptH = true;
							break;
						}
					} else { // 增加，非修改
						if (!StringUtil.isNullOrEmpty(newValue)) {
							isUpdateDeptH = true;
							break;
						}
					}
				}
			}
			if (isUpdateDeptH) {
				List<Date> startDateList = commonDao.queryByNamedSqlForList(
						DEPTUSERMANAGER + "getDeptHStartDateByid", hashMap);
				// Start dates are compared as yyyy-MM-dd strings, so any earlier start, even
				// yesterday, takes the add path.
				if (startDateList.size() > 0) {
					String startDate = DatetimeUtil.formatDate(
							startDateList.get(0), "yyyy-MM-dd");
					String currentDate = DatetimeUtil.getCurrentDate("yyyy-MM-dd");
					if (startDate.equals(currentDate)) {// 同一天，更新
						isAddDeptH = false;
					}
				}
				hashMap.put(
						"startDate",
						DatetimeUtil.changeToDate(
								DatetimeUtil.getCurrentDate("yyyy-MM-dd"),
								"yyyy-MM-dd"));
				hashMap.put(
						"endDate",
						DatetimeUtil.changeToDate(maxEndDateStr, "yyyy-MM-dd"));
				if (isAddDeptH) { // 新增
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Yesterday is now minus 86,400,000 ms, cut to a day. For example a row that
					// began on day D-3, changed on day D, is closed at D-1 and a row from D to
					// maxEndDateStr is inserted.
					String prevEndDate = sdf.format(new Date(DatetimeUtil
							.getCurrentDate().getTime()
							- 1000 * 60 * 60 * 24));
					hashMap.put("prevEndDate", DatetimeUtil.changeToDate(
							prevEndDate, "yyyy-MM-dd"));
					commonDao.updateByNamedSql(DEPTUSERMANAGER
							+ "updatePrevEndDate", hashMap);// 原历史记录的结束日期改为前一天
					commonDao.insertByNamedSql(DEPTUSERMANAGER + "addDeptH",
							hashMap); // 新增一行数据
				} else {
					// When the current version began today it is deleted and reinserted with
					// today's values, so repeated changes on one day replace that day's row
					// instead of adding another.
					commonDao.deleteByNamedSql(DEPTUSERMANAGER + "deleteDeptH",
							hashMap); // 删除当前一行数据
					commonDao.insertByNamedSql(DEPTUSERMANAGER + "addDeptH",
							hashMap); // 新增一行数据
				}
			}
		} catch (Exception e) {
			// Every exception, runtime ones included, is rethrown unchecked after the rollback, so
			// callers learn that history was not written.
			commonDao.rollBack();
			log.logError("更新机构历史信息失败");
			log.logError(e.getMessage());
			throw new RuntimeException(e);
		}

	}

	/**
	 * 人员更新时，记录人员历史信息
	 * 
	 * @param userCode
	 * @param corpCode
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void updateUserH(String userCode, String corpCode) throws Exception {

		// Same flags as in updateDeptH, applied to user history.
		boolean isUpdateUserH = false;// 是否需要新增 历史
		boolean isAddUserH = true; // 是否新增历史

		try {
			// 需要对比的字段
			List<String> userUseList = DeptUserConfig.getUserUseList();
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("corpcode", corpCode);
			hashMap.put("usercode", userCode);
			// 查询传过来的人员数据
			Element user = commonDao.queryByNamedSql(
					DEPTUSERMANAGER + "getUserById", hashMap);
			// 查询数据库表查询人员历史表数据，
			List<Map<String, Object>> userHlist = commonDao
					.queryByNamedSqlForList(DEPTUSERMANAGER + "getUserHByid",
							hashMap);
			HashMap<String, Object> userH = null;
			if (userHlist.size() > 0) {
				userH = (HashMap<String, Object>) userHlist.get(0);
			}
			// Mirrors updateDeptH's comparison over the user field list from DeptUserConfig; with
			// no history row nothing is written.
			if (userUseList.size() > 0 && userHlist.size() > 0) {
				for (String name : userUseList) { // 从配置文件读取字段信息
					String newValue = user.getChild("Record")
							.getChild(name.trim()).getText();
					if (userH.get(name.trim()) != null) { // 修改，非增加
						String oldValue = userH.get(name.trim()).toString();
						if (!newValue.equals(oldValue)) {
							isUpdateUserH = true;
							break;
						}
					} else { // 增加，非修改
						if (!StringUtil.isNullOrEmpty(newValue)) {
							isUpdateUserH = true;
							break;
						}
					}
				}
			}
			if (isUpdateUserH) {
				List<Date> startDateList = commonDao.queryByNamedSqlForList(
						DEPTUSERMANAGER + "getUserHStartDateByid", hashMap);
				// Dates here use dateFmt, the same yyyy-MM-dd pattern updateDeptH writes out
				// literally.
				if (startDateList.size() > 0) {
					String startDate = DatetimeUtil.formatDate(
							startDateList.get(0), dateFmt);
					String currentDate = DatetimeUtil.getCurrentDate(dateFmt);
					if (startDate.equals(currentDate)) {// 同一天，更新
						isAddUserH = false;
					}
				}
				hashMap.put(
						"startDate",
						DatetimeUtil.changeToDate(
								DatetimeUtil.getCurrentDate(dateFmt), dateFmt));
				hashMap.put(
						"endDate",
						DatetimeUtil.changeToDate(maxEndDateStr, "yyyy-MM-dd"));
				if (isAddUserH) { // 新增
					SimpleDateFormat sdf = new SimpleDateFormat(dateFmt);
					String prevEndDate = sdf.format(new Date(DatetimeUtil
							.getCurrentDate().getTime()
							- 1000 * 60 * 60 * 24));
					hashMap.put("prevEndDate", DatetimeUtil.changeToDate(
							prevEndDate, dateFmt));
					commonDao.updateByNamedSql(DEPTUSERMANAGER
							+ "updateUserhPrevEndDate", hashMap);// 原历史记录的结束日期改为前一天
					commonDao.insertByNamedSql(DEPTUSERMANAGER + "addUserH",
							hashMap); // 新增一行数据
				} else {
					commonDao.deleteByNamedSql(DEPTUSERMANAGER + "deleteUserH",
							hashMap); // 删除当前一行数据
					commonDao.insertByNamedSql(DEPTUSERMANAGER + "addUserH",
							hashMap); // 新增一行数据
				}
			}

		} catch (Exception e) {
			// Unlike updateDeptH, no rollback is made and the original exception is rethrown
			// unchanged.
			log.logError("更新人员历史信息失败");
			throw e;
		}

	}

	/**
	 * 增量扩展表 更新到 人员历史表
	 * 
	 * @param pcmcUserExt
	 * @throws BimisException
	 */
	public void updateExtToPcmcUserH(PcmcUserExt pcmcUserExt)
			throws BimisException {
		// An extension without a user id is skipped; otherwise its start date is set to today at
		// day precision before updateExtToPcmcUserH runs, which changes the caller's object.
		if (pcmcUserExt.getUserId() != null) {
			pcmcUserExt
					.setStartDate((DatetimeUtil.changeToDate(
							DatetimeUtil.getCurrentDate("yyyy-MM-dd"),
							"yyyy-MM-dd")));
			commonDao.updateByNamedSql(DEPTUSERMANAGER
					+ "updateExtToPcmcUserH", pcmcUserExt);
		}
	}
	
	
}
