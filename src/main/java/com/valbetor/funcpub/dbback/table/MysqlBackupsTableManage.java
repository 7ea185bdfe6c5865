/*
 * Handles request actions that export database tables to delimited text files and that manage the
 * backup configuration rows. BackupsMysql and backCaCtlDataBak check each table name, build a
 * SELECT * query and pass it to BackupTable. BackupTable writes one line per result row into
 * savePath/<table>.sql and returns a status of "0", "1" or "2". The configuration actions pass
 * request fields to named SQL through the commonDao inherited from Actor. Each action answers
 * through the inherited req with retCode 200 or 300, plus navTabId, callbackType and forwardUrl
 * fields.
 */
package com.valbetor.funcpub.dbback.table;

import com.valbetor.funcpub.util.FileHelper;
import com.valbetor.funcpub.util.PublicUtil;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.db.PlatformDao;
import com.valbetor.jraf.framework.FrameWorkConfiguration;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 
 * 数据表备份管理
 */
public class MysqlBackupsTableManage extends Actor {
	/**
	 * Logger used by the request actions; BackupTable logs through getLog() instead.
	 */
	private Log log = new Log(MysqlBackupsTableManage.class);

	/**
	 * 数据备份
	 */
	public void BackupsMysql(){
		try {
			String table      = this.req.getReqDataStr("org3.tablename"); //获取数据库表名
			String savePath   = this.req.getReqDataStr("direction");   //获取保存路径
			String fg         = this.req.getReqDataStr("fg");
			
			//执行备份操作
			String reCode = "";
			String errMsg = "";
			// The request may name several tables separated by commas, e.g. "a,b" gives two
			// passes. A failing table only adds text to errMsg, so the remaining tables are still
			// backed up.
			String[] Table =table.split(",");
			for(int n=0;n<Table.length;n++){
				try{
					// The name is concatenated straight into the query text, so it is checked
					// before any SQL is built.
					if(!PublicValidateUtil.isLegalDBTableName(Table[n])){
						throw new SQLException("非法的表名");
					}
					String sql  = "SELECT * FROM  "+Table[n];
						reCode = BackupTable(savePath,Table[n],sql,fg);
						// Any status other than "0" counts as failure, whether the query failed or
						// the file write failed.
						if(!"0".equals(reCode)){
							errMsg += "表"+Table[n]+"备份失败！";
						}
					} catch (SQLException e) {
						// lastIndexOf returns -1 when "Cause" is absent, and Math.max turns that
						// into 0 so the whole exception text is kept, e.g. "java.sql.SQLException:
						// 非法的表名".
						errMsg += e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause")));
					}
				
			}
		
			// An empty errMsg means every listed table returned "0"; otherwise all collected
			// messages go back together with code 300.
			if(!"".equals(errMsg)){
			   this.req.addRspData("retCode", "300");
			   this.req.addRspData("retMessage", errMsg);
			}else{
			   this.req.addRspData("retCode", "200");
			   this.req.addRspData("retMessage", "操作成功");
			}
			   this.req.addRspData("navTabId", "");
			   this.req.addRspData("callbackType", "");
			   this.req.addRspData("forwardUrl", "");
		} catch (Exception e) {
			try {
				// 返回错误信息
				this.req.addRspData("retCode", "300");
				// Same trimming as in the loop: the text from the last "Cause" onward, or the full
				// text when there is none.
				this.req.addRspData("retMessage", e.toString().substring(Math.max(0, e.toString().lastIndexOf("Cause"))));
				this.req.addRspData("navTabId", "");
				this.req.addRspData("callbackType", "");
				this.req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
				log.logError(e.getMessage());
		} 
	}
	/**
	 * 根据系统参数表查询
	 */
	public void TableQuery(){
		try {
			// The lowercased database type is the only parameter of the named query, so the
			// configuration row is chosen by the database in use.
			String DBType =FrameWorkConfiguration.getDBType().toLowerCase();
		HashMap<String, String> hashmap = new HashMap<String, String>(); 
		hashmap.put("DBType", DBType);
		Element Element =this.commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.bdbackTable.queryTableData", hashmap);
		List Data = Element.removeContent();
		String sql = "";
		// With no configuration row, code 300 is returned and no SQL is run.
		if (Data== null || Data.size() < 1) {
			this.req.addRspData("retCode", "300");
			this.req.addRspData("retMessage", "没有相应的配置！");
			return;
		}else{
			// Only the first row's exesql is used; if that row is null, sql stays empty.
			Element element = (Element) Data.get(0);
			if(element !=null){
		    sql = element.getChildTextTrim("exesql");
			}
			PlatformDao dao =new PlatformDao();
			dao.setSql(sql);
			Element ele =dao.executeQuerySql(-1,1);
			// The children of the query result are appended to the response as they are.
			this.req.addRspData(ele.removeContent());
		} 
		} catch (Exception e) {
			// Failures here are only logged; no retCode is added to the response.
			log.logError(e.getMessage());
		}
		
		
	}
	/**
	 * 将查询结果按分隔符逐行写入文件，返回"0"成功，"1"查询失败，"2"文件写入失败
	 */
	public String BackupTable(String savePath,String Table,String sql,String fg){
		String backup ="";
        PlatformDao dao = new PlatformDao();
		FileWriter outputStream =null;
		try {
			// For example, savePath "/data/bak" and Table "user" give "/data/bak/user.sql" on a
			// system whose separator is "/".
			String filePath = savePath+File.separator+Table+".sql";
			//备份文件须在系统参数backSavePath配置的目录下
			if(!FileHelper.isWithinDir(PublicUtil.getSysPubParaValue("backSavePath"), filePath)){
				throw new IOException("备份路径不在backSavePath配置的目录下");
			}
		    // FileWriter replaces any existing file of the same name, so each backup overwrites
		    // the previous one.
		    outputStream = new FileWriter(filePath);
			dao.setSql(sql);
			Element ele = dao.executeQuerySql(-1,1);												
			List Data = ele.removeContent();
            // Starts at index 2, so the first two children of the result element are never written
            // as rows.
            for(int i=2;i<Data.size();i++){
            Element element = (Element) Data.get(i);
            List propertList =element.getChildren(); 	    	            
            StringBuffer sb = new StringBuffer();
				  for(int j=0;j<propertList.size();j++){
                       String proper = propertList.get(j).toString();	
                       // The column name is the text between the first "<" and the first "/" of
                       // the child's string form, e.g. "<NAME/>" gives "NAME".
                       proper = proper.substring(proper.indexOf("<")+1,proper.indexOf("/"));
                       String name = element.getChildTextTrim(proper);
                       // Keeps what follows the first "="; with no "=", indexOf gives -1 and the
                       // whole text is kept. For example, "5" stays "5" and "k=5" becomes "5".
                       String value = name.substring(name.indexOf("=")+1,name.length());
                       sb.append(value+fg);
				  }
			        	 if(sb.length()>0){
			        		 // Drops the trailing separator: values 1 and a with fg "|" build
			        		 // "1|a|", which becomes "1|a". Each row then ends with CRLF.
			        		 String Value = sb.substring(0, sb.lastIndexOf(fg));
			        		 outputStream.write(Value + "\r\n");
	    			   }
            }  
           // Closing here flushes the data before "0" is set; the finally block only matters on
           // the error paths.
           outputStream.close();
           backup = "0";
      
		} catch (IOException e) {
			// IOException (path check, open or write) maps to "2" and SQLException maps to "1".
			// Other exceptions propagate to the caller.
			getLog().logError(e);
			backup = "2";
		} catch (SQLException e) {
			getLog().logError(e);
			backup="1";
		}finally{ 
		  try {
			if(outputStream != null){
				outputStream.close();
			}
		  } catch (IOException e) {
		}  
	}
		return backup;
		
	}

	/**
	 * 查询批量备份表数据
	 */
	public void queryCaCtlDataBak() {
		try {
			//获取页面传递参数
			String tableName1   = this.req.getReqDataStr("tableName1");
			String tableInfo1   = this.req.getReqDataStr("tableInfo1");
			String tableName    = this.req.getReqDataStr("tableName");
			this.req.getReqDataStr("ad");
			
			String pageNo       = this.req.getReqDataStr("pageNum");
			/*
			 * 拼装查询参数
			 */
			HashMap<String, String> hashmap = new HashMap<String, String>(); 
			// All three filters go through bindingLike before being passed as parameters of the
			// paged query.
			tableName1 = PublicValidateUtil.bindingLike(tableName1);
			tableInfo1 = PublicValidateUtil.bindingLike(tableInfo1);
			tableName  = PublicValidateUtil.bindingLike(tableName);
			hashmap.put("tableName1",tableName1);
			hashmap.put("tableInfo1",tableInfo1);
			hashmap.put("tableName",tableName );
			// The page number is set only when sent. A non-numeric value makes parseInt throw, and
			// the catch answers 300 "操作失败".
			if(pageNo!=null && !"".equals(pageNo)){
				this.req.setReqPageNo(Integer.parseInt(pageNo));
			}
			Element CaCtlDataBak = this.commonDao.queryByNamedSqlWithPage(
					"com.valbetor.funcpub.mybatis.public.bdbackTable.queryCaCtlDataBaklistPage",
					this.req.getReqPageInfo(), hashmap);
			this.req.addRspData(CaCtlDataBak.removeContent());
		} catch (Exception e) {
			try {
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "操作失败");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
	}
	/**
	 * 添加批量表备份配置数据
	 */
    public void addCaCtlDataBak(){
    	try {
			HashMap<String,String> hashmap = new HashMap<String,String>();
			 String tableName = this.req.getReqDataStr("tableName");
			 String tableInfo = this.req.getReqDataStr("tableInfo");
			 String bakCond   = this.req.getReqDataStr("bakCond");
			 String bakFlag   = this.req.getReqDataStr("bakFlag");
			 hashmap.put("tableName",tableName);
			 hashmap.put("tableInfo", tableInfo);
			 hashmap.put("bakCond", bakCond);
			 hashmap.put("bakFlag", bakFlag);
			int result = this.commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.bdbackTable.addCaCtlDataBak", hashmap);
			// The affected row count decides the outcome; only success sets callbackType
			// "closeCurrent".
			if(result>0){
				this.req.addRspData("retCode", "200");
				this.req.addRspData("retMessage", "操作成功");
				this.req.addRspData("navTabId", "");
				this.req.addRspData("callbackType", "closeCurrent");
				this.req.addRspData("forwardUrl", "");
			}else{
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "操作失败");
				this.req.addRspData("navTabId", "");
				this.req.addRspData("callbackType", "");
				this.req.addRspData("forwardUrl", "");
			}
    	} catch (Exception e) {
    		try {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", e.toString().substring(e.toString().lastIndexOf("Cause")));
					this.req.addRspData("navTabId", "");
					this.req.addRspData("callbackType", "");
					this.req.addRspData("forwardUrl", "");
				} catch (JDOMException e1) {
					log.logError(e1.getMessage());
				}
		log.logError(e.getMessage());
	  }
    }
    /**
     * 删除批量表备份配置数据
     */
    public void delCaCtlDataBak(){
       
    	try {
			@SuppressWarnings("unchecked")
    		List<String> parampList = this.req.getReqDataTexts("paramp");
			// The transaction opens before the loop, so all deletes commit together and any
			// failure rolls them all back. An empty list commits nothing and still reports
			// success.
			this.commonDao.beginTransaction();
			if(parampList != null && parampList.size() > 0){
    		   for(int i = 0 ;i < parampList.size(); i++){
    			   String tableName = parampList.get(i);
    			   HashMap<String,String> hashmap = new HashMap<String,String>();
    			   hashmap.put("tableName", tableName);
    			   // 执行删除操作
					this.commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.bdbackTable.delCaCtlDataBak",
							hashmap);
				}
    	   }
			this.commonDao.commitTransaction();
			this.req.addRspData("retCode", "200");
			this.req.addRspData("retMessage", "操作成功");
			this.req.addRspData("navTabId", "");
			this.req.addRspData("callbackType", "");
			this.req.addRspData("forwardUrl", "");
		} catch (Exception e) {
			try {
				this.commonDao.rollBack();
				// 返回错误信息
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", e.toString().substring(e.toString().lastIndexOf("Cause")));
				this.req.addRspData("navTabId", "");
				this.req.addRspData("callbackType", "");
				this.req.addRspData("forwardUrl", "");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
    }
    /**
     * 修改批量表备份配置数据
     * 
     */
    public void updateCaCtlDataBak(){
    	try {
			HashMap<String,String> hashmap = new HashMap<String,String>();
			 String tableName = this.req.getReqDataStr("tableName");
			 String tableInfo = this.req.getReqDataStr("tableInfo");
			 String bakCond   = this.req.getReqDataStr("bakCond");
			 String bakFlag   = this.req.getReqDataStr("bakFlag");
			 hashmap.put("tableName",tableName);
			 hashmap.put("tableInfo", tableInfo);
			 hashmap.put("bakCond", bakCond);
			 hashmap.put("bakFlag", bakFlag);
			int result = this.commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.bdbackTable.updateCaCtlDataBak", hashmap);
			// Same response pattern as addCaCtlDataBak, driven by the updated row count.
			if(result>0){
				this.req.addRspData("retCode", "200");
				this.req.addRspData("retMessage", "操作成功");
				this.req.addRspData("navTabId", "");
				this.req.addRspData("callbackType", "closeCurrent");
				this.req.addRspData("forwardUrl", "");
			}else{
				this.req.addRspData("retCode", "300");
				this.req.addRspData("retMessage", "操作失败");
				this.req.addRspData("navTabId", "");
				this.req.addRspData("callbackType", "");
				this.req.addRspData("forwardUrl", "");
			}
		}catch (Exception e) {
			try {
					this.req.addRspData("retCode", "300");
					this.req.addRspData("retMessage", e.toString().substring(e.toString().lastIndexOf("Cause")));
					this.req.addRspData("navTabId", "");
					this.req.addRspData("callbackType", "");
					this.req.addRspData("forwardUrl", "");
				} catch (JDOMException e1) {
					log.logError(e1.getMessage());
				}
		log.logError(e.getMessage());
      }
    }
    /**
     * 按备份配置批量备份所选数据表
     */
    public void backCaCtlDataBak() throws JDOMException {
		try {
		@SuppressWarnings("unchecked")
		List<String> parampList = this.req.getReqDataTexts("paramp");
		HashMap<String, Object> hashmap = new HashMap<String, Object>();
		hashmap.put("bakFlag", "1");
		// Selected table names are split into chunks of PublicValidateUtil.SIZE and passed as
		// codes, together with bakFlag "1", to the list query.
		List<List<String>> codes = PublicValidateUtil.splitList(parampList, PublicValidateUtil.SIZE);
		hashmap.put("codes", codes);
		StringBuffer reCode = new StringBuffer();
		List<Element> CaCtlDataBak = this.commonDao
				.queryByNamedSql("com.valbetor.funcpub.mybatis.public.bdbackTable.queryCaCtlDataBaklistPage", hashmap)
				.removeContent();
				if (CaCtlDataBak.size() > 0) {
					for (Element row : CaCtlDataBak) {
						String sql = "SELECT * FROM ";
						String tableName = row.getChildTextTrim("tableName");
						// An illegal name is reported and skipped, so it never reaches the SQL
						// text.
						if (!PublicValidateUtil.isLegalDBTableName(tableName)) {
							reCode.append("表"+tableName+"备份失败！");
							continue;
						}
						sql += tableName;
						// The target directory is backSavePath, the same directory BackupTable
						// checks against. The separator comes from the Separator system parameter.
						String savePath = PublicUtil.getSysPubParaValue("backSavePath");
						String fg = PublicUtil.getSysPubParaValue("Separator");
						String Backup = BackupTable(savePath, tableName, sql, fg);
						// Status mapping: "0" is silent, "1" is reported as a missing table, "2"
						// as a wrong backSavePath, and anything else as a general failure.
						if(Backup.equals("0")){
							continue;
						}else if("1".equals(Backup)){
							reCode.append("表"+tableName+"不存在！");
						}else if("2".equals(Backup)){
							reCode.append("表"+tableName+"备份失败，备份路径backSavePath配置错误！");
						}else{
							reCode.append("表"+tableName+"备份失败！");
						}
					}
				}
				String code = reCode.toString();
				if(!code.equals("")){
					// The "faild" prefix marks collected row messages. The catch block strips its
					// 5 characters, e.g. "faild表x不存在！" becomes "表x不存在！".
					throw new Exception("faild"+code);
				}
				code = "操作成功";
				this.req.addRspData("retCode", "200");
				this.req.addRspData("retMessage", code);
				this.req.addRspData("navTabId", "queryCaCtlBataBak");
				this.req.addRspData("callbackType", "");
				this.req.addRspData("forwardUrl", "");
		} catch (Exception e) {
			// addRspData may throw JDOMException here; the method declares it rather than catching
			// it. Exceptions without the prefix are returned through toString.
			this.req.addRspData("retCode", "300");
			if(e.getMessage()!=null && e.getMessage().startsWith("faild")){
				this.req.addRspData("retMessage", e.getMessage().substring(e.getMessage().indexOf("faild")+5,e.getMessage().length()));
			}else{
				this.req.addRspData("retMessage", e.toString());
			}
			this.req.addRspData("navTabId", "queryCaCtlBataBak");
			this.req.addRspData("callbackType", "");
			this.req.addRspData("forwardUrl", "");
		}
	}
    	
  }
