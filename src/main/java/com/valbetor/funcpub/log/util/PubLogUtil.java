/*
 * Records an audit entry for a subsystem action, either as a row written through a named SQL
 * insert or as a line appended to a file. writeLog is the single entry point. It reads the
 * "logType" system parameter and loads the action's log configuration, stopping when logging is
 * off. It then fills in the operation type, serialises the before and after values to JSON, and
 * hands the finished PubLog to writeToDB or writeToFile. Failures while building or writing the
 * record are logged and swallowed, so they never reach the caller.
 */
package com.valbetor.funcpub.log.util;

import com.valbetor.funcpub.log.bean.PubLog;
import com.valbetor.funcpub.log.bean.PubLogConfig;
import com.valbetor.funcpub.log.service.PubLogService;
import com.valbetor.funcpub.util.PublicUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public final class PubLogUtil {
	private static Log log = new Log(PubLogUtil.class.getName());
	private static final String UNLOG = "0";//对记录日志的配置（islog），设置为“0”,不进行操作日志记录

    private PubLogUtil() {

    }

    public static void writeLog(String sysName, String operId, String action, Object beforeValue, Object afterValue,
                                String ipAddr,String usercode) {
        // Defaults to db. An exception while reading the parameter also falls back to db, and any
        // value other than "file" is written to the database.
        String logType = "db";
        try {
        	logType = PublicUtil.getSysPubParaValue("logType");
        } catch (Exception e) {
        	logType = "db";
        }
        PubLogService service = new PubLogService();
        PubLogConfig config = service.getPubLogConfig(sysName, operId, action);
        String acttype=service.getActionActtype(sysName, operId, action);
        String desc=service.getActionDescription(sysName, operId, action);
        if(config==null){
        	return;
        }
        
        //如果记录日志的配置（islog）为空或设置为“0”,不进行操作日志记录
        String islog=config.getIslog();
        if(StringUtil.isObjNullOrEmpty(islog)||UNLOG.equals(islog)){
        	return;
        }
        
        //如果操作类型（acttype）为空，则默认推算acttype
        if(StringUtil.isObjNullOrEmpty(acttype)){
        	// Prefix matching ignores case: "addUser" becomes insert, "editRole" update, "delMenu"
        	// or "deleteMenu" delete, and anything else, such as "listUsers", query.
        	if(action.toLowerCase().startsWith("insert")||action.toLowerCase().startsWith("add")){
        		acttype="insert";
        	}else if(action.toLowerCase().startsWith("update")||action.toLowerCase().startsWith("edit")){
        		acttype="update";
        	}else if(action.toLowerCase().startsWith("del")){
        		acttype="delete";
        	}else{
        		acttype="query";
        	}
        }
        //如果操作类型为新增，则原值初始化为空
        if("insert".equalsIgnoreCase(acttype)){
        	beforeValue=null;
        }
        try {
            // The flow id is drawn from the pub_log sequence before the record is built, whichever
            // target receives it.
            Long flowid = DBOprProxy.getNextSequenceNumber("pub_log");
            PubLog pubLog = new PubLog(flowid, sysName, operId, action,desc, acttype, JsonUtil.convertObject2Json(beforeValue)
            		, JsonUtil.convertObject2Json(afterValue), ipAddr, DatetimeUtil.getCurTime(),usercode);
            // The corp code comes from the current authenticator's user, so writeLog needs a
            // current authenticated user; without one the error is only logged.
            pubLog.setCorpcode(UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
            if (logType.equals("file")) {
                writeToFile(pubLog);
            } else {
                writeToDB(pubLog);
            }
        } catch (Exception e) {
        	log.logError(e);
        }
    }

    /**
     * Inserts through the named insertPubLog statement after setting the corp code again from the
     * current user. A database failure is thrown back to writeLog, which logs it.
     */
    private static void writeToDB(PubLog pubLog) throws BimisException {
        CommonDao dao = new CommonDao();
        String nameSqlId = "com.valbetor.funcpub.mybatis.public.publookup.insertPubLog";
        pubLog.setCorpcode(UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
        dao.insertByNamedSql(nameSqlId, pubLog);
    }

    /**
     * Appends the record's toString output as one line to the file named by the "logFile"
     * parameter; FileWriter in append mode creates the file when it does not exist.
     */
    private static void writeToFile(PubLog pubLog) throws IOException {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            String filePath = PublicUtil.getSysPubParaValue("logFile");
            fw = new FileWriter(filePath, true);
            bw = new BufferedWriter(fw);
            bw.append(pubLog.toString());
            bw.newLine();
            // The flush pushes the line into the file before the writers are closed in the finally
            // block.
            bw.flush();
        } finally {
            if (fw != null) {
                fw.close();
            }
            if (bw != null) {
                bw.close();
            }
        }
    }
}
