/*
 * Copies one configured table's rows from a source corporation into a new corporation code, or
 * hands the job to a configured remote action. init picks the path. On the local path, one
 * transaction runs clear, optional id remapping, column-list building, insert, and optional
 * reference update; the sequence block refresh and the optional repair class run after commit. The
 * steps share the param map field: each adds keys that later DAO calls read. Keys are never
 * cleared, so values from earlier steps stay visible to later ones on the same instance.
 */
package com.valbetor.funcpub.service.corpinit;

import com.valbetor.funcpub.dao.corpinit.CorpInitDefaultDao;
import com.valbetor.funcpub.inter.CorpInitDataRepairInterface;
import com.valbetor.funcpub.pojo.corpinit.SysInitFunction;
import com.valbetor.funcpub.pojo.corpinitlog.CorpInitExecutionStatus;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.util.StringUtil;
import com.valbetor.jraf.web.SwitchCenter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.JDOMException;

public class CorpInitDefaultImpl {
    /**
     * All DAO work and the metadata query in getInsertField go through this DAO's SQL session.
     */
    private CommonDao commonDao = null;
    private Connection conn = null;
    private CorpInitDefaultDao corpInitDefDao = null;
    private Log log = new Log(CorpInitDefaultImpl.class);
    /**
     * Working parameter set shared by every step; the DAO statements read tableName, corpcode,
     * idField, fileds, values and the ref keys from it.
     */
    private Map<String, Object> param = new HashMap<String, Object>();
    
    public CorpInitDefaultImpl(CommonDao commonDao){
        this.commonDao = commonDao;
        this.corpInitDefDao = new CorpInitDefaultDao(this.commonDao);
    }
    
    /**
     * Returns SUCC or FAILD; any exception on the local path is logged, rolled back and reported
     * as FAILD.
     */
    public CorpInitExecutionStatus init(SysInitFunction sysInitFunction, String newCorpcode, String copyCorpcode,PkgUtil req){
       try{
           //有执行的业务，则同步执行
           if(!StringUtil.isNullOrEmpty(sysInitFunction.getExecutionSysname()) || !StringUtil.isNullOrEmpty(sysInitFunction.getExecutionActions()) 
        		    || !StringUtil.isNullOrEmpty(sysInitFunction.getExecutionOprid())){
               // When any execution field is set, the whole job goes to the remote action and the
               // local copy steps are skipped.
               return initData(sysInitFunction,newCorpcode,req);
           }
           corpInitDefDao.beginTransaction();
           
           // 1.清理初始化表
           clearInitData(sysInitFunction, newCorpcode);
           
           //查询本表数据都有那些是有依赖的，有依赖的需要先修改序列表成临时表
           if(!StringUtil.isNullOrEmpty(sysInitFunction.getSequenceField())){
               // Runs before the insert so that the id mapping for the source rows is in place
               // when new rows are inserted.
               insertTempRef(sysInitFunction, copyCorpcode);
           }
           //修改所有列为小写字段
           getInsertField(sysInitFunction, newCorpcode);
           
           // Needs the fileds and values keys that getInsertField has just put into param.
           insertNewData(sysInitFunction, newCorpcode, copyCorpcode);
           //修改所有依赖服务的列值
           if(!StringUtil.isNullOrEmpty(sysInitFunction.getSequenceField())){
               updateRef(sysInitFunction, newCorpcode);
           }
           corpInitDefDao.commitTransaction();
           if(!StringUtil.isNullOrEmpty(sysInitFunction.getSequenceField())){
               // Runs after commit, so the sequence refresh sees the newly inserted ids.
               DBOprProxy.refreshSeqBlock(sysInitFunction.getFunctionTable(),sysInitFunction.getSequenceField());
           }
           if(!StringUtil.isNullOrEmpty(sysInitFunction.getClassName())){
               // The repair class runs after commit, so a FAILD from it leaves the copied data in
               // place.
               return invokeRepairMethod(sysInitFunction.getClassName(),sysInitFunction.getFunctionId(),newCorpcode);
           }
           return CorpInitExecutionStatus.SUCC;
       }catch(Exception e){
           log.logError(e);
           corpInitDefDao.rollback();
           return CorpInitExecutionStatus.FAILD;
       }
    }
    
    /**
     * The corporation code and table name placed here stay in param for later steps unless those
     * steps overwrite them.
     */
    public void clearInitData(SysInitFunction sysInitFunction,String newCorpcode) throws BimisException{
        param.put("corpcode", newCorpcode);
        String tableName = sysInitFunction.getFunctionTable().toLowerCase();
        if(PublicValidateUtil.isLegalDBTableName(tableName)){
            param.put("tableName", tableName);
        }
        buildParam(sysInitFunction);
        corpInitDefDao.clearInitData(param);
    }
    
    /**
     * Builds the insert column list and the matching value expressions from the table's metadata
     * and stores them as fileds and values.
     */
    public void getInsertField(SysInitFunction sysInitFunction,String newCorpcode) throws SQLException{
        PreparedStatement psmt = null;
        ResultSet rs = null;
        try{
            conn = commonDao.getSqlSession().getConnection();
            String tableName = sysInitFunction.getFunctionTable();
            String sql = "select * from ";
            if(PublicValidateUtil.isLegalDBTableName(tableName)){
                // "1>2" is never true, so the query returns no rows and is used only for its
                // column metadata.
                sql += sysInitFunction.getFunctionTable() + " where 1>2";
            }
            psmt = conn.prepareStatement(sql);
            rs = psmt.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            int count=rsmd.getColumnCount();   
            StringBuffer fieldSql = new StringBuffer();
            StringBuffer valueSql = new StringBuffer();
            String idField = "";
            String columnName = "";
            for(int i=1;i<=count;i++){
                columnName = rsmd.getColumnName(i);
                // The sequence column is set aside as idField, moved to the front of the field
                // list, and given no value expression.
                if(!StringUtil.isNullOrEmpty(sysInitFunction.getSequenceField()) && columnName.compareToIgnoreCase(sysInitFunction.getSequenceField())==0){
                    param.put("idField", columnName.toLowerCase());
                    idField = columnName.toLowerCase()+",";
                }else if(!StringUtil.isNullOrEmpty(sysInitFunction.getCorporationField()) && columnName.compareToIgnoreCase(sysInitFunction.getCorporationField()) == 0){
                    // 单引号转义，防止拼接进SQL时被注入
                    valueSql.append("'"+String.valueOf(newCorpcode).replace("'", "''")+"'").append(",");
                    fieldSql.append(columnName.toLowerCase()).append(",");
                }else{
                    // Any other column uses its own name as the value, so the insert carries the
                    // source row's value across.
                    valueSql.append(columnName.toLowerCase()).append(",");
                    fieldSql.append(columnName.toLowerCase()).append(",");
                }
            }
            if(idField.length()>0 && fieldSql.length()>0){
                // For example, columns ID, CORPCODE and NAME with sequence ID, corporation field
                // CORPCODE and code c1 give "id,corpcode,name" and "'c1',name".
                fieldSql.insert(0, idField);
            }
            // Drops the trailing comma from each list.
            param.put("fileds", fieldSql.substring(0,fieldSql.length()-1));
            param.put("values", valueSql.substring(0,valueSql.length()-1));
            fieldSql.setLength(0);
            valueSql.setLength(0);
        }finally{
            if(rs != null){
                // Only the result set and statement are closed here; the connection is left with
                // the SQL session.
                rs.close();
            }
            if(psmt != null){
                psmt.close();
            }
        }
    }
    
    /**
     * Reads from the source corporation, or from SysConstants.DEFAULT_CORPCORD when no source code
     * is given.
     */
    public void insertTempRef(SysInitFunction sysInitFunction,String copyCorpcode) throws BimisException{
        param.put("tableName", sysInitFunction.getFunctionTable().toLowerCase());
        if(StringUtil.isNullOrEmpty(copyCorpcode)){
            param.put("corpcode", SysConstants.DEFAULT_CORPCORD);
        }else{
            param.put("corpcode", copyCorpcode);
        }
        buildParam(sysInitFunction);
        // Stores the sequence field as configured; getInsertField later replaces it with the
        // lowercase column name.
        param.put("idField", sysInitFunction.getSequenceField());
        corpInitDefDao.insertTempRef(param);
    }
    
    /**
     * Pairs the comma-separated ref tables and ref columns by position and runs one DAO update per
     * pair.
     */
    public void updateRef(SysInitFunction sysInitFunction,String newCorpcode) throws BimisException{
        if(sysInitFunction==null || StringUtil.isNullOrEmpty(sysInitFunction.getRefColumns()) || StringUtil.isNullOrEmpty(sysInitFunction.getRefTables())
                || StringUtil.isNullOrEmpty(newCorpcode))return;
        buildParam(sysInitFunction);
        String[] tableArr = sysInitFunction.getRefTables().split(",");
        String[] columnArr = sysInitFunction.getRefColumns().split(",");
        // The two lists must have equal lengths, or configuration is rejected with an exception.
        if(tableArr.length!=columnArr.length)throw new BimisException("0","依赖关系配置错误！");
        for(int i=0;i<tableArr.length;i++){
            // Pairs with an empty side are skipped.
            if(StringUtil.isNullOrEmpty(tableArr[i]) || StringUtil.isNullOrEmpty(columnArr[i])) continue;
            if(PublicValidateUtil.isLegalDBTableName(sysInitFunction.getFunctionTable())){
                param.put("tableName", sysInitFunction.getFunctionTable().toLowerCase());
            }
            if(PublicValidateUtil.isLegalDBTableName(tableArr[i])){
                param.put("refTable", tableArr[i].toLowerCase());
            }
            if(PublicValidateUtil.isLegalDBColumnName(columnArr[i].toLowerCase())){
                param.put("refColumn", columnArr[i].toLowerCase());
            }
            param.put("corpcode", newCorpcode);
            // Each pair's table and column values are set in param only when they pass the name
            // checks.
            corpInitDefDao.updateTempRef(param);
        }
    }
    
    public void clearTempRef() throws BimisException{
        corpInitDefDao.clearSysTempSequece();
    }
    
    public void insertNewData(SysInitFunction sysInitFunction,String newCorpcode,String copyCorpcode) throws BimisException{
        if(PublicValidateUtil.isLegalDBTableName(sysInitFunction.getFunctionTable())){
            param.put("tableName", sysInitFunction.getFunctionTable().toLowerCase());
        }
        // Uses the same source-code default as insertTempRef.
        if(StringUtil.isNullOrEmpty(copyCorpcode)){
            param.put("corpcode", SysConstants.DEFAULT_CORPCORD);
        }else{
            param.put("corpcode", copyCorpcode);
        }
        buildParam(sysInitFunction);
        corpInitDefDao.insertNewData(param);
    }
    
    /**
     * Puts the corporation field and lowercase lists of valid ref tables and columns into param;
     * it does nothing when both refTables and corporationField are empty.
     */
    public void buildParam(SysInitFunction sysInitFunction){
        if(StringUtil.isNullOrEmpty(sysInitFunction.getRefTables()) && StringUtil.isNullOrEmpty(sysInitFunction.getCorporationField()))return;
        param.put("corporationField", sysInitFunction.getCorporationField());
        if(!StringUtil.isNullOrEmpty(sysInitFunction.getRefTables()) && !StringUtil.isNullOrEmpty(sysInitFunction.getRefColumns())){
            List<String> refTableList = new ArrayList<String>();
            List<String> refColumnList = new ArrayList<String>();
            String[] tableArr = sysInitFunction.getRefTables().split(",");
            String[] columnArr = sysInitFunction.getRefColumns().split(",");
            // Index i reads both arrays, so the columns list is expected to have at least as many
            // entries as the tables list.
            for(int i=0;i<tableArr.length;i++){
                if(PublicValidateUtil.isLegalDBTableName(tableArr[i])){
                    refTableList.add(tableArr[i].toLowerCase());
                }
                if(PublicValidateUtil.isLegalDBColumnName(columnArr[i])){
                    refColumnList.add(columnArr[i].toLowerCase());
                }
            }
            param.put("refTables", refTableList);
            param.put("refColumns", refColumnList);
        }
    }
    

    /**
     * Builds a new request package carrying the caller's identity and request data, sends it
     * through SwitchCenter, and maps the response status to the result.
     */
    public CorpInitExecutionStatus initData(SysInitFunction sysInitFunciton,String corpcode,PkgUtil req)throws Exception{
    	PkgUtil reqpkg = PkgUtil.buildPlainPkg();
        try {
	       reqpkg.setIP(req.getIP());
	       reqpkg.setLanguage(req.getLanguage());
	       // The result field starts at "-1" on the outgoing request.
	       reqpkg.setResult("-1");
	       reqpkg.setSysName(sysInitFunciton.getExecutionSysname());
	       reqpkg.setOprid(sysInitFunciton.getExecutionOprid());
	       reqpkg.setAction(sysInitFunciton.getExecutionActions());
           reqpkg.setUserID(StringUtil.asLong(req.getUserID()));
           reqpkg.setUserCD(req.getUserCD()+"");
           reqpkg.setCorpcode(req.getCorpcode()+"");
           for(Iterator iter = req.getReqDataMap().keySet().iterator();iter.hasNext();){
                String paraname = (String)iter.next();
                // Copies every request entry as a string, with null values sent as "".
                reqpkg.addReqData(paraname,req.getReqDataMap().get(paraname)==null?"":req.getReqDataMap().get(paraname).toString());
            }
	       // Added after the copy, so it replaces any newCorpcode entry that came from the
	       // request.
	       reqpkg.addReqData("newCorpcode", corpcode);
		} catch (JDOMException e) {
			// A JDOMException is only logged; the request is still posted with whatever was set
			// before the failure.
			log.logError(e);
		}
        PkgUtil rsppkg = new PkgUtil(SwitchCenter.doPost(reqpkg.getPkg()));
        String status = rsppkg.getRspDataStr("status");
        // Only the exact status "SUCC" counts as success.
        if("SUCC".equals(status)){
        	return CorpInitExecutionStatus.SUCC;
        }else{
        	return CorpInitExecutionStatus.FAILD;
        }
    }
    
    /**
     * Instantiates the named class through its no-argument constructor and runs its repair; any
     * failure, including a bad class name or wrong type, is logged and gives FAILD.
     */
    public CorpInitExecutionStatus invokeRepairMethod(String clazzPath,Long functionId,String corpcode){
        try {
            CorpInitDataRepairInterface dataRepair = (CorpInitDataRepairInterface)Class.forName(clazzPath).newInstance();
            return dataRepair.repairData(functionId, corpcode);
        } catch (Exception e) {
            log.logError("调用数据修复接口错误！", e);
            return CorpInitExecutionStatus.FAILD;
        } 
    }
    
}
