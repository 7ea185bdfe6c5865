/*
 * Writes program log records to the database through a named insert statement on the CommonDao it
 * is built with, packing the log fields into a parameter map.
 */
package com.valbetor.funcpub.util;

import com.valbetor.funcpub.util.concurrence.ConcurrenceDateTools;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PkgUtil;

import java.util.Date;
import java.util.HashMap;

@SuppressWarnings({ "all" })
public class PubSimpleUtil {
	private PkgUtil req;
	private CommonDao commonDao;
	private Log log=new Log(PubSimpleUtil.class);
	
	public PubSimpleUtil(CommonDao commonDao){
		this.commonDao=commonDao;
	}
	

	/**
	 * 插入日志，数据库异常只记录不抛出。
	 * 输入参数:
	 * dataDate 数据日期
	 * programName 程序名
	 * logLevel 1-xml,2-log,3-xml/log
	 * logCode 日志代码
	 * logDetail 日志明细
	 * */
	public void writeLog(Date dataDate,String programName,String logLevel,String logCode,String logDetail){
		// Level "1" is excluded, so only levels that include the log target reach the table.
		if("1".equals(logLevel)){
			return;
		}
		HashMap<String,String> hashmap=new HashMap<String,String>();
		// The date is stored as text in yyyy-MM-dd form, so any time of day is dropped.
		hashmap.put("dataDate",ConcurrenceDateTools.format(dataDate,"yyyy-MM-dd"));
		hashmap.put("programName", programName);
		hashmap.put("logLevel", logLevel);
		hashmap.put("logCode", logCode);
		hashmap.put("logDetail", logDetail);
		try{
			commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.pubSimpleUtil.logInsertWay",hashmap);
		}catch ( BimisException exception) {
			log.logError(exception.getMessage());
		}
	}

	public PubSimpleUtil(PkgUtil req,CommonDao commonDao){
		this.req=req;
		this.commonDao=commonDao;
	}
	
}
