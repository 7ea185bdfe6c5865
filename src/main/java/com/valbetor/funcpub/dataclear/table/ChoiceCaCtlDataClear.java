/*
 * Handles requests that clear expired data from configured tables. queryDataClear reads a date, an
 * area and an optional comma-separated table list, loads the active configuration rows (status
 * "1"), and calls dataClear once per row. It then merges the returned messages into one response,
 * with retCode 200, or 300 carrying the exception text. dataClear moves the date back by keepDay
 * and skips any cut-off that falls on a month end. Otherwise it either backs up and deletes rows
 * (clearType "1") or backs up a partition and runs a partition statement built from SQL templates.
 * querychoiceCaCtlDataClearLookUp serves a filtered list of the same configuration.
 */
package com.valbetor.funcpub.dataclear.table;

import com.valbetor.funcpub.dbback.table.MysqlBackupsTable;
import com.valbetor.funcpub.util.PublicUtil;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.framework.FrameWorkConfiguration;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.jdom.Element;
import org.jdom.JDOMException;

public class ChoiceCaCtlDataClear extends Actor
{
	private Log log = new Log(ChoiceCaCtlDataClear.class);

	public void queryDataClear()
	{
		try
		{
			String dataDate = req.getReqDataStr("dataDate");
			String areaNo = req.getReqDataStr("areaNo");
			String tableNames = req.getReqDataStr("choiceCaCtlDataClear.tableName");
			String[] lTableNames = null;
			if(tableNames != null && !tableNames.equals(""))
			{
				// A missing or empty request value leaves lTableNames null, and that null is what
				// goes into the map.
				lTableNames = tableNames.split(",");
			}
			HashMap<String,Object> hashmap = new HashMap<String,Object>();
			hashmap.put("status", "1");
			hashmap.put("tableNames", lTableNames);
			StringBuffer cadataClear = new StringBuffer();
			// JDOM removeContent detaches the children of the result element and returns them, one
			// element per configuration row.
			List<Element> clearTables = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.dataClearTable.queryCaCtlDataClearlistPage", hashmap).removeContent();
			if (clearTables.size() > 0) 
			{
				for (Element clearTable : clearTables) 
				{
					// Each call returns "" when its table is cleared and otherwise returns
					// messages, so all the messages concatenate into one string.
					cadataClear.append(this.dataClear(dataDate, areaNo, clearTable));
				}
			}
			String cadataClears = cadataClear.toString();
			if("".equals(cadataClears))
			{
				cadataClears ="操作成功";
			}
			else
			{
				// Splitting on ";" and loading a HashSet drops repeated messages, but the set's
				// order is not fixed. For example, "T.01 表分区卸载失败！;T.01 表分区卸载失败！;" becomes the
				// single entry "T.01 表分区卸载失败！". Messages without a trailing ";" stay joined to
				// whatever follows them.
				String[] cadataClearsArr = cadataClears.split(";");
				HashSet<String> hs = new HashSet<String>();
				for (String s : cadataClearsArr) 
				{
					hs.add(s);
				}
				Iterator<String> it=hs.iterator();
				if(it.hasNext())
				{
					// HashSet.toString gives "[a, b]", and stripping the brackets leaves "a, b" as
					// the returned message.
					cadataClears = hs.toString().replace("[", "").replace("]", "");
				}
			}
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", cadataClears);
		} 
		catch (Exception e)
		{
			try 
			{
				req.addRspData("retCode", "300");
				String errMsg = e.toString();
				// Keeps the text from the last "Cause" onward when it is present; for example, "X:
				// ...; Cause: java.sql.SQLException: y" becomes "Cause: java.sql.SQLException: y".
				int causeIndex = errMsg.lastIndexOf("Cause");
				req.addRspData("retMessage", causeIndex >= 0 ? errMsg.substring(causeIndex) : errMsg);
			} catch (JDOMException e1) 
			{
				log.logError(e1.getMessage());
			}
		}
	}

	public String dataClear(String dataDate, String areaNo, Element clearTable) throws ParseException 
	{
		StringBuffer recode = new StringBuffer();
		HashMap<String,Object> hashmap = new HashMap<String,Object>();
		String DBType = FrameWorkConfiguration.getDBType().toLowerCase();
		String tableName = clearTable.getChildTextTrim("tableName");
		String clearType = clearTable.getChildTextTrim("clearType");
		String dateKey = clearTable.getChildTextTrim("dateKey");
		String keepDay = clearTable.getChildTextTrim("keepDay");
		String DayM = "";
		SqlSession sqlSession = commonDao.getSqlSession();
		Connection connection = sqlSession.getConnection();
		// A keepDay of "-1" means the table has no retention of its own and uses the system
		// parameter dtKeepDays; a null keepDay fails here with NullPointerException.
		if(keepDay.equals("-1"))
		{
			keepDay = PublicUtil.getSysPubParaValue("dtKeepDays");
		}
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date d = format.parse(dataDate);
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // With keepDay "30", the cut-off is 30 days before dataDate. A non-numeric value throws
        // NumberFormatException, which dataClear does not catch, so it ends up in queryDataClear's
        // 300 response.
        c.add(Calendar.DATE, -Integer.parseInt(keepDay));
        Date cutOffDate =  c.getTime();
        log.logDebug(format.format(cutOffDate));

        // 清理日期的次日为1号，说明清理日期为月末
        c.set(Calendar.DATE, c.get(Calendar.DATE) + 1);
        // c now holds the day after the cut-off, while cutOffDate still holds the cut-off itself.
        if(c.get(Calendar.DATE) == 1)
        {
        	// DayM "1" marks a month-end cut-off, which sends control to the final else branch, so
        	// that table is not cleared.
        	DayM = "1";
        }
        else 
        {
        	DayM = "2";
        }
		// From here dataDate holds the cut-off as yyyy-MM-dd text, for bind values and the
		// partition name, while the map's dataDate entry holds the Date object.
		dataDate = format.format(cutOffDate);
		// The table name and date column go into the map only when they pass the identifier
		// checks; otherwise those keys are absent for the named statements.
		if(PublicValidateUtil.isLegalDBTableName(tableName))
		{
			hashmap.put("tableName", tableName);
		}
		hashmap.put("dataDate", cutOffDate);
		if(PublicValidateUtil.isLegalDBColumnName(dateKey))
		{
			hashmap.put("dateKey", dateKey);
		}
		hashmap.put("dbtype", DBType);
		hashmap.put("areaNo", areaNo);
		// functype "3" selects the cleanup template row from the sysPubBack query; it is later
		// switched to "6" to fetch the backup query.
		hashmap.put("functype", "3");
		MysqlBackupsTable mysqlBackupsTable = new MysqlBackupsTable();
		String savePath = PublicUtil.getSysPubParaValue("backSavePath");
		String fg = PublicUtil.getSysPubParaValue("Separator");
		String sql = "";
		if(DayM == "2")
		{
			if (clearType.equals("1")) 
			{
				try
				{
					if(!PublicValidateUtil.isLegalDBTableName(tableName))
					{
						throw new BimisException("-1", "非法的表名");
					}
					// The cut-off date and area are bound as parameters. The backup helper must
					// return "0" before the delete runs.
					sql = "SELECT * FROM " + tableName +" WHERE " + dateKey + " = DATE ? AND AREA_NO =?";
					ArrayList<String> bindVals = new ArrayList<String>();
					bindVals.add(dataDate);
					bindVals.add(areaNo);
					if(!"0".equals(mysqlBackupsTable.BackupTable(savePath, tableName, sql, fg, bindVals)))
					{
						throw new BimisException("-1", tableName + "备份失败");
					}
					// The delete is reached only after the backup is written.
					commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.dataClearTable.delDataClear", hashmap);
				}
				catch (BimisException e)
				{
					// Any BimisException from the name check, the backup or the delete is turned
					// into this message; it has no ";", so it joins the next message when
					// queryDataClear splits the text.
					recode.append(tableName + " 表数据删除失败！");
				}	
			}
			else
			{
				Statement statement = null;
				try
				{
					 // With functype "3", the first returned row supplies two templates:
					 // paravalue, which checks that the partition exists, and exesql, the
					 // statement run on the partition.
					 List<Element> sysPubBack = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.sysPubBack.querySysPubBacklistPage", hashmap).removeContent();
					 // The partition name is "P", the cut-off digits without dashes, then the area
					 // number; for example, area "01" gives "P" plus eight digits plus "01". After
					 // this line, tableName carries ".areaNo" in every message.
					 String partition = "P" + dataDate.replaceAll("-", "") + areaNo;
					 tableName = tableName + "." + areaNo;
					 if(!PublicValidateUtil.isLegalDBTableName(partition))
					 {
						 recode.append(tableName+" 表分区卸载失败！;");
					 }
					 else if(sysPubBack.size() > 0)
					 {
						 String paraVlue = sysPubBack.get(0).getChildTextTrim("paravalue");
						 // In the check template, the placeholders are replaced with quoted
						 // values, whereas the exesql and backup templates below get them
						 // unquoted.
						 paraVlue = paraVlue.replaceAll("\\$partition\\$", "'" + partition + "'");
						 if(PublicValidateUtil.isLegalDBTableName(tableName))
						 {
							 paraVlue = paraVlue.replaceAll("\\$tableName\\$", "'" + tableName + "'");
						 }
						 hashmap.put("paraVlue", paraVlue);
						 List<Element> partitions= commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.dataClearTable.queryPartition", hashmap).removeContent();
						 // If the partition check returns no rows, nothing is backed up or
						 // executed and no message is added.
						 if (partitions.size() > 0)
						 {
							 String exesql = sysPubBack.get(0).getChildTextTrim("exesql");
							 if(PublicValidateUtil.isLegalDBTableName(tableName))
							 {
								 exesql = exesql.replaceAll("\\$tableName\\$" , tableName);
							 }
							 exesql = exesql.replaceAll("\\$partition\\$" , partition);
							 hashmap.put("functype", "6");
							 // The same query with functype "6" yields the backup SELECT template
							 // for the partition.
							 List<Element> queryExesqlBack = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.sysPubBack.querySysPubBacklistPage", hashmap).removeContent();
							 if (queryExesqlBack.size() > 0)
							 {
								 sql = queryExesqlBack.get(0).getChildTextTrim("exesql");
								 if(PublicValidateUtil.isLegalDBTableName(tableName))
								 {
									 sql = sql.replaceAll("\\$tableName\\$" , tableName);
								 }
								 sql = sql.replaceAll("\\$partition\\$" , partition);
								 // A failed backup throws IOException, which the generic catch
								 // below reports as a partition unload failure, so exesql never
								 // runs.
								 if(!"0".equals(mysqlBackupsTable.BackupTable(savePath, tableName, sql, fg, null)))
								 {
									 throw new IOException(tableName + "备份失败");
								 }
								 // Auto-commit is turned off so that exesql is committed
								 // explicitly on the SqlSession's connection.
								 connection.setAutoCommit(false);
								 statement = connection.createStatement();
								 statement.execute(exesql);
								 connection.commit();
							 }
							 else
							 {
								 recode.append("请检查sys_pub_diffsql表数据,无数据备份语句;");
							 }
						 }
					 }
					 else
					 {
						 recode.append("请检查sys_pub_diffsql表数据,数据清理语句;");
					 }
				}
				catch (BimisException e)
				{
					// BimisException comes from the named configuration queries and is reported as
					// missing cleanup SQL.
					recode.append("请检查sys_pub_diffsql表数据,数据清理语句;");
				} catch (SQLException e) {
					recode.append(tableName+" 表分区卸载失败！;");
				} 
				catch (Exception e) 
				{
					recode.append(tableName+" 表分区卸载失败！;");
				}
				finally
				{
					try 
					{
						// Only the Statement is closed here; the connection belongs to the
						// SqlSession.
						if(statement != null)
						{
							statement.close();
						}
					} catch (SQLException e) 
					{
						log.logError(e.getMessage());
					}
				}
				
			}
			
		}
		else
		{
			// This month-end message carries no ";" separator.
			recode.append(tableName + "表数据删除日期为月末，默认不执行删除。");
		}
		// An empty string means this table was cleared with nothing to report.
		return recode.toString();
	}
	public void querychoiceCaCtlDataClearLookUp()
	{
		try 
		{
			String tableName = req.getReqDataStr("tableName1");
			String tableInfo = req.getReqDataStr("tableInfo1");
			HashMap<String,String> hashmap = new HashMap<String,String>();
			// Both filters go through bindingLike before being bound, and only active rows (status
			// "1") are returned.
			hashmap.put("tableName", PublicValidateUtil.bindingLike(tableName));
			hashmap.put("tableInfo", PublicValidateUtil.bindingLike(tableInfo));
			hashmap.put("status", "1");
			Element CaCtlDataClear = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.dataClearTable.queryCaCtlDataClearlistPage", hashmap);
			// The detached configuration rows go straight into the response data.
			req.addRspData(CaCtlDataClear.removeContent());
		} 
		catch (BimisException e) 
		{
			// Errors are only logged, and unlike queryDataClear no retCode is set.
			log.logError(e.getMessage());
		}
		catch (JDOMException e) 
		{
			log.logError(e.getMessage());
		}
	}
}
