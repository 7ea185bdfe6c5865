/*
 * Runs manual data clearing for configured tables and serves a lookup of those tables.
 * queryDataClear reads the active table configurations, hands each one to dataClear with the
 * request's date and area, and folds the returned messages into one response. dataClear computes a
 * cut-off date from the keep-day count and skips cut-offs that fall on a month's last day.
 * Otherwise it backs the matching rows up to a file, then either deletes them through a mapped
 * statement or runs a partition clearing statement built from SQL templates in the backup
 * configuration rows. Most failure messages end with a semicolon, and the caller splits on it to
 * de-duplicate them.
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

public class caCtlDataClear extends Actor {

	private Log log = new Log(caCtlDataClear.class);
	
	/** 
	* <p>功 能：手动数据清理</p> 
	* 
	*/
	@SuppressWarnings("unchecked")
	public void queryDataClear() 
	{
		try 
		{
			// dataDate must be in yyyy-MM-dd form, since dataClear parses it with that pattern; a
			// ParseException ends the whole run in the catch below with retCode 300.
			String dataDate= req.getReqDataStr("dataDate");
			String areaNo= req.getReqDataStr("areaNo");		
			String tableNames= req.getReqDataStr("choiceCaCtlDataClear.tableName");
			String[] lTableNames=null;
			// With no selection, lTableNames stays null and is passed that way in the query
			// parameters; otherwise the comma-separated names are split into an array.
			if(tableNames==null ||tableNames.equals("")){
			}else
			{
				lTableNames=tableNames.split(",");
			}
			HashMap<String,Object> hashmap = new HashMap<String,Object>();
            hashmap.put("status", "1");
            hashmap.put("tableNames", lTableNames);
            StringBuffer cadataClear=new StringBuffer();
            // Only configurations with status 1 are read; each returned element carries the
            // tableName, clearType, dateKey and keepDay children that dataClear reads.
            List<Element> clearElements = commonDao.queryByNamedSql(
					"com.valbetor.funcpub.mybatis.public.dataClearTable.queryCaCtlDataClearlistPage",hashmap).removeContent();
            
            if(clearElements.size() > 0) {
            	for(Element clearElement : clearElements) {
            		// Tables are processed one after another; an exception that escapes dataClear
            		// leaves later tables unprocessed and drops the messages gathered so far.
            		cadataClear.append(dataClear(dataDate,areaNo,clearElement));
            	}
            }
            
            String cadataClears=cadataClear.toString(); 
            // An empty result means no table reported anything, so a fixed success text is
            // returned.
            if(cadataClears.equals(""))
            {
            	cadataClears="操作成功";
            }else
            {
            	// Example: "T.01 表分区卸载失败！;T.01 表分区卸载失败！;" splits into two equal strings (split
            	// drops the trailing empty piece), the set keeps one, and removing the brackets
            	// from the set's text gives "T.01 表分区卸载失败！". Distinct messages come out
            	// comma-separated in the set's order, not the order they were produced.
            	String[] cadataClearsArr = cadataClears.split(";");
            	HashSet<String> hs = new HashSet<String>();
            	for(String s : cadataClearsArr){
            		  hs.add(s);
            	}	
            	Iterator<String> it=hs.iterator();
            	if(it.hasNext())
            	{
            		cadataClears=hs.toString().replace("[", "").replace("]", "");
            	}
            	
            }
            
            // retCode is 200 whenever no exception escaped, even if retMessage lists per-table
            // failures.
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", cadataClears);
           
		} catch (Exception e) 
		{
			try 
			{
				req.addRspData("retCode", "300");
				String errorText = e.toString();
				// When the text contains "Cause", only the part from its last occurrence onward is
				// shown, trimming a long exception chain; otherwise the whole exception text is
				// used.
				int causeIndex = errorText.lastIndexOf("Cause");
				req.addRspData("retMessage", causeIndex >= 0 ? errorText.substring(causeIndex) : errorText);
			} catch (JDOMException e1) 
			{
				log.logError(e1.getMessage());
			}
		}
	}
	/**
	 * Returns an empty string when the table was cleared or its partition was not found, or a
	 * message saying why it was skipped or failed. A ParseException from dataDate or a
	 * NumberFormatException from a non-numeric keepDay propagates to the caller.
	 */
	public String dataClear(String dataDate,String areaNo,Element clearElement) throws ParseException{
		StringBuffer recode=new StringBuffer();
		HashMap<String,Object> hashmap = new HashMap<String,Object>();
		String DBType=FrameWorkConfiguration.getDBType().toLowerCase();		
		// 表名
        String tableName = clearElement.getChildTextTrim("tableName");
        // 清理类型 1 delete删除，其他 分区卸载
        String clearType = clearElement.getChildTextTrim("clearType");
        String dateKey = clearElement.getChildTextTrim("dateKey");
        String keepDay = clearElement.getChildTextTrim("keepDay");
        String DayM="";
        Connection connection=null;
		// The session's connection is taken because the partition branch runs its statement
		// directly over JDBC rather than through a mapped statement.
		SqlSession sqlSession = commonDao.getSqlSession();
		connection = sqlSession.getConnection(); 
		// A keepDay of -1 means the system-wide dtKeepDays parameter is used instead.
		if(keepDay.equals("-1"))
		{
			keepDay=PublicUtil.getSysPubParaValue("dtKeepDays");
		}
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		Date d=format.parse(dataDate);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Example: with keepDay 7 and a dataDate on the 10th, the cut-off falls on the 3rd of the
		// same month.
		c.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(keepDay));
		Date cutOffDate=c.getTime();
		log.logDebug(format.format(cutOffDate));
		// Moving the calendar one day past the cut-off shows whether the cut-off is a month's last
		// day. The lenient Calendar rolls day 31 of a 30-day month over to day 1, so DayM becomes
		// 1 only in that case. In the example the next day is the 4th, so DayM is 2 and clearing
		// goes ahead.
		c.set(Calendar.DAY_OF_MONTH,c.get(Calendar.DAY_OF_MONTH)+1);
		if(c.get(Calendar.DAY_OF_MONTH)==1)
		{
			DayM="1";
		}else
		{
			DayM="2";
		}
		// From here dataDate holds the cut-off as text, used both as the backup bind value and
		// inside the partition name.
		dataDate=format.format(cutOffDate);
		
		// tableName and dateKey go into the parameter map only when they pass the identifier
		// checks, so the mapped statements never receive a rejected name.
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
		// functype 3 selects the clearing template row in the backup configuration query below; it
		// is changed to 6 later to fetch the backup template.
		hashmap.put("functype", "3");
        MysqlBackupsTable mysqlBackupsTable=new MysqlBackupsTable();
        String savePath = PublicUtil.getSysPubParaValue("backSavePath");
        String Separator = PublicUtil.getSysPubParaValue("Separator");
		String sql="";
		//表数据删除的日期为月末时不进行清理。清理类型 1 delete删除，其他 分区卸载
		if(DayM=="2")
		{
		     if(clearType.equals("1"))
				{
					try 
					{
						if(!PublicValidateUtil.isLegalDBTableName(tableName))
						{
							throw new BimisException("-1", "非法的表名");
						}
						// The rows about to be deleted are first written to a file under
						// backSavePath; the date and area are bound as parameters, while the
						// identifiers are placed into the text.
						sql="SELECT * FROM "+tableName+" WHERE "+dateKey+" = DATE ? AND AREA_NO =?";
						ArrayList<String> bindVals=new ArrayList<String>();
						bindVals.add(dataDate);
						bindVals.add(areaNo);
						// A backup result other than "0" counts as failure and skips the delete,
						// so no rows are removed without a backup.
						if(!"0".equals(mysqlBackupsTable.BackupTable(savePath, tableName, sql, Separator,bindVals )))
						{
							throw new BimisException("-1", tableName + "备份失败");
						}
						commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.dataClearTable.delDataClear", hashmap);
					} catch (BimisException e) 
					{
						// This message has no trailing semicolon, so in queryDataClear it stays
						// joined to whatever message follows it.
						recode.append(tableName+" 表数据删除失败！");
					}
				}else
				{
					Statement statement =null;
					try {
						List<Element> sysPubBack = commonDao.queryByNamedSql(
								 "com.valbetor.funcpub.mybatis.public.sysPubBack.querySysPubBacklistPage", hashmap).removeContent();
						// The partition name is P followed by the cut-off date's eight digits
						// without dashes and then the area number; area 01 appends "01" after the
						// digits.
						String partition = "P"+dataDate.replaceAll("-", "")+areaNo;
						// From here the table is addressed as tableName.areaNo, including in
						// failure messages.
						tableName=tableName+"."+areaNo;
						if(!PublicValidateUtil.isLegalDBTableName(partition)){
							recode.append(tableName+" 表分区卸载失败！;");
						}else if(sysPubBack.size()>0){
							String paraVlue=sysPubBack.get(0).getChildTextTrim("paravalue");
							// In paravalue the placeholders get quoted values because it feeds the
							// query that checks whether the partition exists; in exesql below they
							// are replaced unquoted because that text is run as a statement.
							paraVlue=paraVlue.replaceAll("\\$partition\\$", "'"+partition+"'");
							if(PublicValidateUtil.isLegalDBTableName(tableName))
							{
								paraVlue=paraVlue.replaceAll("\\$tableName\\$", "'"+tableName+"'");
							}
							hashmap.put("paraVlue", paraVlue);
						
							List<Element> partitions = commonDao.queryByNamedSql(
									 "com.valbetor.funcpub.mybatis.public.dataClearTable.queryPartition", hashmap).removeContent();
                             // If the partition is not found nothing runs and no message is added,
                             // so the table counts as handled.
                             if(partitions.size() > 0){
                            	 String exesql=sysPubBack.get(0).getChildTextTrim("exesql");
 								if(PublicValidateUtil.isLegalDBTableName(tableName))
 								{
 									exesql=exesql.replaceAll("\\$tableName\\$", tableName);
 								}
								exesql=exesql.replaceAll("\\$partition\\$", partition);
								//参数的封装
								//查询备份语句 功能类型 数据量备份 6
								hashmap.put("functype", "6");
								List<Element> queryExesqlBack = commonDao.queryByNamedSql(
										 "com.valbetor.funcpub.mybatis.public.sysPubBack.querySysPubBacklistPage", hashmap).removeContent();
								if(queryExesqlBack.size()>0){
									sql=queryExesqlBack.get(0).getChildTextTrim("exesql");
									if(PublicValidateUtil.isLegalDBTableName(tableName))
									{
										sql=sql.replaceAll("\\$tableName\\$", tableName);
									}
									sql=sql.replaceAll("\\$partition\\$", partition);
									ArrayList<String> binddingVal=new ArrayList<String>();
									binddingVal.add(partition);
									if(!"0".equals(mysqlBackupsTable.BackupTable(savePath, tableName, sql, Separator,binddingVal )))
									{
										throw new IOException(tableName + "备份失败");
									}
									// Autocommit is switched off on the session connection so the
									// clearing statement is committed explicitly once it has run,
									// and only after the backup returned "0".
									connection.setAutoCommit(false);
									statement=connection.createStatement();
									statement.execute(exesql);
									connection.commit();
								}else{
									recode.append("请检查sys_pub_diffsql表数据,无数据备份语句;");
								}
                             }
			
						}else{
							recode.append("请检查sys_pub_diffsql表数据,数据清理语句;");
						}
						
	
						
					} catch (BimisException e) {
						recode.append("请检查sys_pub_diffsql表数据,数据清理语句;");
					}catch (SQLException e) {
						recode.append(tableName+" 表分区卸载失败！;");
					}catch (Exception e) {
						recode.append(tableName+" 表分区卸载失败！;");
					}finally
					{	
						// The statement is closed on every outcome; the connection belongs to the
						// session and is not closed here.
						if(statement!=null)
						{
							try {
								statement.close();
							} catch (SQLException e) {
								log.logError(e.getMessage());
							}
						}
					}
	
				}
 	
		}else
		{
			// This message also has no trailing semicolon; month-end cut-offs are reported but
			// never cleared.
			recode.append(tableName+"表数据删除日期为月末，默认不执行删除。");
		}
       
		return recode.toString();
	}
	   /**
	    * Serves the table picker: both filters are wrapped for LIKE matching and only status 1
	    * configurations are returned. Failures are only logged and add no retCode.
	    */
	   public void querychoiceCaCtlDataClearLookUp() {
			try {
				String tableName = req.getReqDataStr("tableName1");
				String tableInfo = req.getReqDataStr("tableInfo1");
				HashMap<String, String> hashmap = new HashMap<String, String>();
				hashmap.put("tableName", PublicValidateUtil.bindingLike(tableName));
				hashmap.put("tableInfo", PublicValidateUtil.bindingLike(tableInfo));
				hashmap.put("status", "1");
				Element CaCtlDataClear = commonDao.queryByNamedSql(
						"com.valbetor.funcpub.mybatis.public.dataClearTable.queryCaCtlDataClearlistPage",hashmap);
				req.addRspData(CaCtlDataClear.removeContent());
				
			} catch (BimisException e) {
				log.logError(e.getMessage());
			} catch (JDOMException e) {
				log.logError(e.getMessage());
			}
	   }

}
