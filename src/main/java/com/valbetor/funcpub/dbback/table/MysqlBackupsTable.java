/*
 * Backs up table data to delimited text files and maintains the list of tables to back up. Each
 * public method except BackupTable is a request handler that reads from and writes to req.
 * TableQuery runs a listing query taken from configuration for the current database type, and the
 * CaCtlDataBak handlers query, add, update and delete configuration rows through named SQL.
 * backCaCtlDataBak walks the rows whose bakFlag is 1 and calls BackupTable for each, which writes
 * one file per table under the backSavePath system parameter, joining columns with the Separator
 * parameter. Handlers answer with retCode 200 for success and 300 for failure.
 */
package com.valbetor.funcpub.dbback.table;

import com.valbetor.funcpub.util.PublicUtil;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.db.PlatformDao;
import com.valbetor.jraf.framework.FrameWorkConfiguration;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

public class MysqlBackupsTable extends Actor{

	private static Log log = new Log(MysqlBackupsTable.class);
	
	/**
	 * Two queries run in sequence: the named SQL picks the configured listing statement for this
	 * database type, then that row's exesql text is run as is and its rows are returned.
	 */
	public void TableQuery(){
		try{
			String DBType =FrameWorkConfiguration.getDBType().toLowerCase();			
			HashMap<String, String> hashmap = new HashMap<String, String> ();
			hashmap.put("DBType", DBType);
			// removeContent detaches the result's child nodes and returns them as the row list.
			List<Element> Data = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.bdbackTable.queryTableData",hashmap).removeContent();
			String sql = "";
			// A missing configuration row ends the call with 300 before any further SQL runs.
			if(Data==null || Data.size()<1){
				req.addRspData("retCode", "300");					
				req.addRspData("retMessage", "没有相应的配置！");
				return ;
			}
			Element element;
			element = Data.get(0);
			if(element!=null){
				sql = element.getChildTextTrim("exesql");
			}
			PlatformDao dao = new PlatformDao();
			dao.setSql(sql);		
			Element ele = dao.executeQuerySql(-1, 1);
			req.addRspData(ele.removeContent());
		} catch (Exception e) {
			log.logError(e.getMessage());
		}
		
	}
	
	/**
	 * Returns "0" when the file is fully written and "1" on any failure. The file is
	 * savePath/Table.sql and is overwritten on each call; bindVals may be null for a statement
	 * without placeholders.
	 */
	public String BackupTable(String savePath,String Table,String sql,String fg,ArrayList<String> bindVals){
		String backup = "";
		FileWriter outputStream=null;
		PlatformDao dao = new PlatformDao();
		try{
			String filePath=savePath+File.separator+Table+".sql";	
			// FileWriter writes with the platform default charset.
			outputStream = new FileWriter(filePath);
			dao.setSql(sql);
			if(null!=bindVals){
				dao.setBindValues(bindVals);
			}
			Element ele = dao.executeQuerySql(-1, 1);
			List Data = ele.removeContent();
			// Starts at index 2, skipping the first two content nodes of the result element; each
			// later node is treated as one record.
			for(int i=2;i<Data.size();i++){
				Element element = (Element)Data.get(i);
				List propertList = element.getChildren();			
				StringBuffer sb = new StringBuffer();
				String Value;	
				for(int j=0;j<propertList.size();j++){
					String proper = propertList.get(j).toString();
					// JDOM renders a child as [Element: <name/>], so the text between < and / is
					// the column name.
					proper = proper.substring(proper.indexOf("<")+1, proper.indexOf("/"));
					String name = element.getChildTextTrim(proper);
					// Keeps what follows the first =, or the whole text when there is none,
					// because indexOf gives -1 and the start becomes 0.
					String value = name.substring(name.indexOf("=")+1, name.length());
					sb.append(value+fg);
					
				}
				if(sb.length()>0){
					// Drops the trailing separator: values a and b with fg "," build "a,b,", and
					// the line written is "a,b" followed by CRLF.
					Value = sb.substring(0, sb.lastIndexOf(fg));
					outputStream.write(Value+"\r\n");
				}
						
			}
			 outputStream.close();
			 backup = "0";
		}catch (Exception e) {
			try {
				// Any failure, whether opening the file, running the query or writing, marks the
				// result as "1".
				backup = "1";
				if(outputStream!=null){
					outputStream.close();
				}
			} catch (IOException e1) {

			}		
		}	finally{

			try {
				if(outputStream!=null){
					outputStream.close();
				}
			} catch (IOException e) {

			}
		}
			return backup;
	}
	
	/**
	 * Name and info filters are wrapped by bindingLike for a LIKE match. pageNum is optional, and
	 * a non-numeric value makes parseInt throw, which lands in the 300 branch.
	 */
	public void queryCaCtlDataBak(){
		try{
			String tableName1 = req.getReqDataStr("tableName1");
			String tableInfo1 = req.getReqDataStr("tableInfo1");
			String tableName = req.getReqDataStr("tableName");
			req.getReqDataStr("ad");
			String pageNo = req.getReqDataStr("pageNum");
			HashMap<String, String> hashmap = new HashMap<String, String> ();
			hashmap.put("tableName1", PublicValidateUtil.bindingLike(tableName1));
			hashmap.put("tableInfo1", PublicValidateUtil.bindingLike(tableInfo1));
			hashmap.put("tableName", PublicValidateUtil.bindingLike(tableName));
			if(pageNo!=null&&!"".equals(pageNo)){
				req.setReqPageNo(Integer.parseInt(pageNo));
			}
			Element CaCtlDataBak = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.bdbackTable.queryCaCtlDataBaklistPage", req.getReqPageInfo(),hashmap);
			req.addRspData(CaCtlDataBak.removeContent());
		}catch (Exception e) {
			try {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "操作失败");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
	}
	
	/**
	 * Request fields are stored as given; only an insert count above zero counts as success and
	 * closes the dialog through callbackType.
	 */
	public void addCaCtlDataBak(){
		try{
			HashMap<String, String> hashmap = new HashMap<String, String> ();
			String tableName = req.getReqDataStr("tableName");
			String tableInfo = req.getReqDataStr("tableInfo");
			String bakCond = req.getReqDataStr("bakCond");
			String bakFlag = req.getReqDataStr("bakFlag");
			hashmap.put("tableName", tableName);
			hashmap.put("tableInfo", tableInfo);
			hashmap.put("bakCond", bakCond);
			hashmap.put("bakFlag", bakFlag);
			int result = commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.bdbackTable.addCaCtlDataBak", hashmap);
			if(result>0){
				req.addRspData("retCode", "200");					
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId","");				
				req.addRspData("callbackType","closeCurrent");
				req.addRspData("forwardUrl","");
			}else{
				req.addRspData("retCode", "300");					
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId","");				
				req.addRspData("callbackType","");
				req.addRspData("forwardUrl","");
			}
		}catch (Exception e) {
			try {
				req.addRspData("retCode", "300");					
				// Shows the exception text from its last "Cause" onward, or all of it when "Cause"
				// is absent, because lastIndexOf gives -1 and Math.max turns that into 0.
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId","");				
				req.addRspData("callbackType","");
				req.addRspData("forwardUrl","");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
			
		}
	}
	/**
	 * All deletes share one transaction, so any failure rolls back every row. An empty or missing
	 * paramp list still commits and reports success.
	 */
	public void delCaCtlDataBak(){
		try{
			List parampList = req.getReqDataTexts("paramp");
			commonDao.beginTransaction();
			if(parampList != null && parampList.size()>0){
				for(int i=0;i<parampList.size();i++){
					String tableName = (String)parampList.get(i);
					HashMap<String, String> hashmap = new HashMap<String, String> ();
					hashmap.put("tableName", tableName);
					commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.bdbackTable.delCaCtlDataBak", hashmap);
				}
			}
			commonDao.commitTransaction();
			req.addRspData("retCode", "200");					
			req.addRspData("retMessage", "操作成功");
			req.addRspData("navTabId","");				
			req.addRspData("callbackType","");
			req.addRspData("forwardUrl","");
			
		}catch(Exception e){
			try {
				commonDao.rollBack();
				req.addRspData("retCode", "300");					
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				req.addRspData("navTabId","");				
				req.addRspData("callbackType","");
				req.addRspData("forwardUrl","");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
	}
	/**
	 * Uses the same field set as addCaCtlDataBak; a zero update count gives 300.
	 */
	public void updateCaCtlDataBak(){
		try{			
			HashMap<String, String> hashmap = new HashMap<String, String> ();
			String tableName = req.getReqDataStr("tableName");
			String tableInfo = req.getReqDataStr("tableInfo");
			String bakCond = req.getReqDataStr("bakCond");
			String bakFlag = req.getReqDataStr("bakFlag");
			hashmap.put("tableName", tableName);
			hashmap.put("tableInfo", tableInfo);
			hashmap.put("bakCond", bakCond);
			hashmap.put("bakFlag", bakFlag);
			int result = commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.bdbackTable.updateCaCtlDataBak", hashmap);
			if(result>0){
				req.addRspData("retCode", "200");					
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId","");				
				req.addRspData("callbackType","closeCurrent");
				req.addRspData("forwardUrl","");
			}else{
				req.addRspData("retCode", "300");					
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId","");				
				req.addRspData("callbackType","");
				req.addRspData("forwardUrl","");
			}
		}catch (Exception e) {
			try {
				req.addRspData("retCode", "300");					
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));	
				req.addRspData("navTabId","");				
				req.addRspData("callbackType","");
				req.addRspData("forwardUrl","");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
	}
	/**
	 * Failures are collected per table instead of stopping the loop, so one bad table does not
	 * skip the rest; retCode is 200 only when no table failed.
	 */
	public void backCaCtlDataBak(){
		try{
			HashMap<String, String> hashmap = new HashMap<String, String> ();
			hashmap.put("bakFlag", "1");
			StringBuffer reCode = new StringBuffer();
			List<Element> CaCtlDataBak = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.bdbackTable.queryCaCtlDataBaklistPage", hashmap).removeContent();
			if(CaCtlDataBak.size()>0){
				for(Element dataBak:CaCtlDataBak){
					 String sql = "SELECT * FROM ";
					 String tableName = dataBak.getChildTextTrim("tableName");
					 // The table name is concatenated into SQL, so a name that fails
					 // isLegalDBTableName is reported and skipped.
					 if(PublicValidateUtil.isLegalDBTableName(tableName) == true){
						  sql = sql+dataBak.getChildTextTrim("tableName");
					 }else{
						 reCode.append(tableName+"保存失败");
						 continue;
					 }
					 // Path and separator are read again from system parameters for each table.
					 String savePath = PublicUtil.getSysPubParaValue("backSavePath");
					 String fg = PublicUtil.getSysPubParaValue("Separator");					 
					 String Backup = BackupTable(savePath, tableName, sql, fg, null);
					 if(Backup.equals("0")){
						 
					 }else{
						 reCode.append(tableName+"保存失败");
					 }
				}
			}
			String code = reCode.toString();
			// An empty failure buffer means every table succeeded.
			if(code.equals("")){
				code = "操作成功";
			}
			req.addRspData("retCode", reCode.length() == 0 ? "200" : "300");					
			req.addRspData("retMessage", code);
			req.addRspData("navTabId","queryCaCtlBataBak");				
			req.addRspData("callbackType","");
			req.addRspData("forwardUrl","");
		}catch(Exception e){
			try {
				req.addRspData("retCode", "300");					
				req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));	
				req.addRspData("navTabId","queryCaCtlBataBak");				
				req.addRspData("callbackType","");
				req.addRspData("forwardUrl","");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
	}
	
}
