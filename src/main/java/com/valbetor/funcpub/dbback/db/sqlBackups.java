/*
 * Runs a database backup by launching an external command configured per database type in
 * SYS_PUB_DIFFSQL (rows with FUNCTYPE '1'). sysSql returns that row's parameter names and values
 * so the caller can collect them. InterruptedException takes the filled-in values plus savePath
 * and substitutes them into the configured command. It then checks that each path lies under the
 * backSavePath system parameter and hands the tokens to exportDatabaseTool, which runs the process
 * and judges success by its exit code. Results go back through req as retCode 200 or 300.
 */
package com.valbetor.funcpub.dbback.db;

import com.valbetor.funcpub.util.FileHelper;
import com.valbetor.funcpub.util.PublicUtil;
import com.valbetor.jraf.db.PlatformDao;
import com.valbetor.jraf.framework.FrameWorkConfiguration;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import org.jdom.Element;
import org.jdom.JDOMException;

public class sqlBackups extends Actor{
	private static Log log = new Log(sqlBackups.class);
	
	/**
	 * Only the first Record is read; both fields come back as empty strings when no row matches
	 * the current database type.
	 */
	public void sysSql(){
		try{
			String DBType =FrameWorkConfiguration.getDBType().toLowerCase();			
			StringBuffer sql = new StringBuffer("SELECT EXESQL,PARANAME,PARAVALUE FROM SYS_PUB_DIFFSQL WHERE DBTYPE = ?  AND FUNCTYPE = '1'");
			PlatformDao dao = new PlatformDao();
			dao.setSql(sql.toString());		
			List<String> data = new ArrayList<String>();
			data.add(DBType);
			dao.setBindValues(data);
			Element ele = dao.executeQuerySql(-1, 1);
			String paraName = "";
			Element childName = ele.getChild("Record");
			if(childName != null){
				paraName = childName.getChildTextTrim("paraname");
			}			
			String paraValue = "";
			Element childValue = ele.getChild("Record");
			if(childValue != null){
				paraValue = childValue.getChildTextTrim("paravalue");
			}
			req.addRspData("paraName", paraName);
			req.addRspData("paraValue", paraValue);
		}catch(Exception ex){
			catchException(ex);
		}
	}
	
	public void InterruptedException() throws JDOMException{
		try{
			String savePath = req.getReqDataStr("savePath");
			//备份目录和备份文件须在系统参数backSavePath配置的目录下
			String folder = PublicUtil.getSysPubParaValue("backSavePath");
			// The check starts with the requested path; each token that mentions savePath later
			// ANDs in its own check, so one failing path blocks the run.
			boolean inFolder = FileHelper.isWithinDir(folder, savePath);
			
			String DBType =FrameWorkConfiguration.getDBType().toLowerCase();			
			StringBuffer sql = new StringBuffer("SELECT EXESQL,PARANAME,PARAVALUE FROM SYS_PUB_DIFFSQL WHERE DBTYPE = ? AND FUNCTYPE = '1'");
			PlatformDao dao = new PlatformDao();
			List<String> data = new ArrayList<String> ();
			data.add(DBType);
			dao.setBindValues(data);			
			dao.setSql(sql.toString());	
			Element ele = dao.executeQuerySql(-1, 1);
			String paraName = ele.getChild("Record").getChildTextTrim("paraname");
			String exesql =  ele.getChild("Record").getChildTextTrim("exesql");
			// paraname is a comma list; for example "user,pwd" gives two values, read from request
			// fields para0 and para1.
			String[] sysName = paraName.split(",");
			String[] paraValues = new String[sysName.length];
			for(int i=0;i<sysName.length;i++){
				// quoteReplacement escapes $ and \ so that replaceAll inserts the value literally
				// instead of reading group references.
				paraValues[i] = Matcher.quoteReplacement(req.getReqDataStr("para"+i));
			}
			String savePathValue = Matcher.quoteReplacement(savePath);
			// The command is split before placeholders are filled, so a substituted value
			// containing spaces stays one argument.
			String[] cmdarray = tokenize(exesql);
			for(int k=0;k<cmdarray.length;k++){
				String token = cmdarray[k];
				for(int i=0;i<paraValues.length;i++){
					// The closing \$ in the pattern keeps $para1$ from matching inside $para10$.
					token = token.replaceAll("\\$para"+i+"\\$",paraValues[i]);
				}
				// Every literal occurrence of savePath in the token is replaced, not just whole
				// tokens.
				cmdarray[k] = token.replaceAll("savePath",savePathValue);
				if(token.contains("savePath")){
					inFolder &= FileHelper.isWithinDir(folder, cmdarray[k].substring(token.indexOf("savePath")));
				}
			}
			// Short-circuit: the process is started only when every checked path passed the folder
			// test.
			if(inFolder && exportDatabaseTool(cmdarray,savePath)){				
				log.logDebug("数据库备份成功！！！");
				req.addRspData("retCode", "200");					
				req.addRspData("retMessage", "操作成功");
				req.addRspData("navTabId","");				
				req.addRspData("callbackType","");
				req.addRspData("forwardUrl","");
			}else{				
				log.logDebug("数据库备份失败");
				req.addRspData("retCode", "300");					
				req.addRspData("retMessage", "操作失败");
				req.addRspData("navTabId","");				
				req.addRspData("callbackType","");
				req.addRspData("forwardUrl","");
			}
		}catch(Exception ex){
			log.logError(ex.getMessage());
			req.addRspData("retCode", "300");					
			req.addRspData("retMessage", "操作失败");
		}
	}

	/**
	 * Entry point for a raw command string; it splits the string on whitespace and runs the
	 * resulting tokens.
	 */
	public static boolean exportDatabaseTool(String exesql,String savePath)  {
		return exportDatabaseTool(tokenize(exesql), savePath);
	}

	/**
	 * Splits on StringTokenizer's default whitespace delimiters: "a  b" gives two tokens, and an
	 * empty command gives an empty array.
	 */
	private static String[] tokenize(String command) {
		StringTokenizer st = new StringTokenizer(command);
		String[] tokens = new String[st.countTokens()];
		for (int i = 0; st.hasMoreTokens(); i++) {
			tokens[i] = st.nextToken();
		}
		return tokens;
	}

	/**
	 * Returns true only when the process exits with 0; IO and interrupt errors are logged and give
	 * false.
	 */
	private static boolean exportDatabaseTool(String[] cmdarray,String savePath)  {
		File saveFile=new File(savePath);
		if(!saveFile.exists()){//如果目录不存在
			// Creates the whole target directory chain before the command runs, so the command can
			// write there.
			saveFile.mkdirs();//创建文件夹
		}
		if(!savePath.endsWith(File.separator)){
			savePath=savePath+File.separator;
		}
		try {			
			ProcessBuilder pb = new ProcessBuilder(cmdarray);
			// Merges stderr into stdout so that only one stream needs draining.
			pb.redirectErrorStream(true);
			Process process = pb.start();//调用外部程序
			InputStream in = process.getInputStream();
			try {
				byte[] buf = new byte[4096];
				// Output is read and discarded; draining it keeps the child from blocking on a
				// full pipe before waitFor.
				while (in.read(buf) != -1) {
				}
			} finally {
				in.close();
				process.getOutputStream().close();
			}
			final int exitValue = process.waitFor();
			if (exitValue != 0) {
				return false;
			}else{
				return true;
			}		
		} catch (IOException e) {
			log.logError(e.getMessage());
			return false;
		} catch (InterruptedException e) {
			log.logError(e.getMessage());
			return false;
		}
	}
}
