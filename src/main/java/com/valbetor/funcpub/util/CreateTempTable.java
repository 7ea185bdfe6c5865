/*
 * Prepares a CREATE TABLE statement for a temporary table but does not execute it. createTempTable
 * first reads the schema name through a named query, then counts tables with the given name in
 * that schema, and drops the table when the count is positive. On success it returns the SQL text.
 * A failure at any step is logged through PubSimpleUtil.writeLog at level "4" and returns "-1".
 * The logCode and logDetail fields are shared scratch state written before each log call.
 */
package com.valbetor.funcpub.util;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PkgUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.ibatis.session.SqlSession;

/**
 * 创建临时表
 */
public class CreateTempTable {

	// 程序名称
	private String programName = "CreateTempTable";
	/**
	 * dorpTabel reuses whatever logCode currently holds; it stays null until a failure branch in
	 * createTempTable sets it to "".
	 */
	private String logCode;
	private String logDetail;
	private Log log = new Log(CreateTempTable.class);
	private CommonDao commonDao;
	private PubSimpleUtil psu;

	public CreateTempTable(PkgUtil req, CommonDao commonDao) {
		this.commonDao = commonDao;
		psu = new PubSimpleUtil(req,commonDao);
	}

	/**
	 * 创建临时表
	 * 1、获取系统关键字
	 * 2、判断临时表是否存在
	 * 3、如果存在，删除表
	 * 4、生成建表sql
	 * 
	 * @param dt 日志日期
	 * @param tableName 表名
	 * @param column 字段sql
	 * @return Sql/-1
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String createTempTable(Date dt,String tableName,String column) {
		// 获取系统关键字
		String sysSchema = getSysSchema();
		// getSysSchema returns "-1" both when the query throws and when it returns no rows.
		if("-1".equals(sysSchema)){
			logCode = "";
			logDetail = "Error:获取系统模式参数处理出错:"+sysSchema;
			psu.writeLog(dt,programName,"4",logCode,logDetail);
			return "-1";
		}
		
		// 判断是否存在	
		int tabelExist = queryTabelExist(tableName,sysSchema);
		if (tabelExist == -1) {
			logCode = "";
			logDetail = "Error:获取临时表是否存在出错："+tableName;
			psu.writeLog(dt, programName,"4",logCode,logDetail);
			return "-1";
		}
		
		// A count of 0 skips the drop; any positive count drops the table before the CREATE text
		// is returned.
		if(tabelExist > 0){
			int dorpTabel = dorpTabel(tableName);
			if(dorpTabel == -1){
				logCode = "";
				logDetail = "Error:删除临时表出错："+tableName;
				psu.writeLog(dt, programName,"4",logCode,logDetail);
				return "-1";
			}
		}
	
		// For tableName "TMP_A" and column "ID INT" this returns "CREATE TABLE TMP_A (ID INT) ";
		// the caller must execute it.
		return "CREATE TABLE " + tableName+" ("+column+") ";
	}
	
	/** 
	 * 获取系统关键字
	 * 
	 * @return val 系统关键字/-1
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private String getSysSchema() {
		HashMap<String,String> hashmap = new HashMap<String,String>();
		// Each call passes a new random UUID as parameter "id" to the schema query.
		hashmap.put("id", UUID.randomUUID().toString());
		String sysSchema = "-1";
		try {
			List sysSchemas = this.commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.temptable.querySchemaSql", hashmap);
			// Only the first row's "val" is used, and an empty result keeps the "-1" sentinel.
			if (sysSchemas.size() > 0) {
				sysSchema = (String) ((Map) sysSchemas.get(0)).get("val");
			} 
		} catch (BimisException e) {
			log.logError(e.getMessage());
		}
		return sysSchema;	
	}
	
	/**
	 * 判断是否存在该表
	 * @param tableName 表名
	 * @param sysSchema 系统模式
	 * @return tcount/-1
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private int queryTabelExist(String tableName,String sysSchema) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("tableName", tableName);
		paramsMap.put("sysSchema", sysSchema);
		List tableCounts; 
		try {
			tableCounts = this.commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.temptable.queryExistSql", paramsMap);
		} catch (BimisException e) {
			log.logError(e.getMessage());
			return -1;
		}
		// Parses "tcount" from the first row; an empty list or a non-numeric value throws here
		// instead of returning -1.
		return Integer.parseInt(((Map) tableCounts.get(0)).get("tcount").toString());	
	}
	
	/**
	 * 删除表
	 * @param tableName 表名
	 * @return 0/-1
	 */
	private int dorpTabel(String tableName) {
		// 获取sql链接
		SqlSession sqlSession = this.commonDao.getSqlSession();
		Connection connection = sqlSession.getConnection();
		Statement statement = null;	
		try {
			// IF EXISTS lets the drop succeed even if the table is already gone when it runs.
			String sql = "DROP TABLE IF EXISTS " + tableName;
			statement = connection.createStatement();
			statement.execute(sql);
		} catch (Exception e) {
			logDetail = "Warn:删除临时表出错.";
			// Logs a level "2" warning stamped with the current time rather than dt; the caller
			// then adds its own level "4" entry.
			psu.writeLog(new Date(), programName,"2",logCode,logDetail);
			log.logError(e.getMessage());
			return -1;
		} finally {
			// Only the statement is closed here; the connection obtained from the SqlSession is
			// left open.
			if (statement != null) {
				try {
					statement.close();						
				} catch (SQLException e) {
					log.logError(e.getMessage());
				}
			}
		}
		return 0;
	}
	
}
