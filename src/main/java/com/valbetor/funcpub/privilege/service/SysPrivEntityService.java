/*
 * CRUD service for data-privilege entity records, plus a check that an entity's table and column
 * settings match a real database table. Each call is passed to SysPrivEntityDao, which is built
 * from the CommonDao given to the constructor, or with no CommonDao when the no-arg constructor is
 * used. The batch add and batch delete wrap their loop in one DAO transaction and roll it all back
 * on failure. validaTableAndColumn runs an empty query against the configured table through
 * commonDao's connection, reads the result metadata, and uses checkColumn to report which
 * configured columns are missing.
 */
package com.valbetor.funcpub.privilege.service;

import com.valbetor.funcpub.privilege.bean.SysPrivEntity;
import com.valbetor.funcpub.privilege.dao.SysPrivEntityDao;
import com.valbetor.funcpub.util.PublicValidateUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

public class SysPrivEntityService {
	
	/**
	 * Public, so callers can reach the DAO directly, bypassing this service.
	 */
	public SysPrivEntityDao sysPrivEntityDao;
	private CommonDao commonDao;
	private Log log = new Log(SysPrivEntityService.class);
	  
	/**
	 * With this constructor commonDao stays null. validaTableAndColumn then fails when it asks for
	 * a connection, and its catch reports the entity table as wrong.
	 */
	public SysPrivEntityService(){
		  commonDao=null;
		  this.sysPrivEntityDao = new SysPrivEntityDao();
	}
	
	public SysPrivEntityService(CommonDao commonDao){	  
		  
		  this.commonDao=commonDao;
		  this.sysPrivEntityDao = new SysPrivEntityDao(commonDao);	  
	}
	
	public Element querySysPrivEntity(SysPrivEntity sysPrivEntity) throws BimisException {
		return sysPrivEntityDao.querySysPrivEntity(sysPrivEntity);
	}
	
	public List<SysPrivEntity> querySysPrivEntityForList(SysPrivEntity sysPrivEntity) throws BimisException {
		return sysPrivEntityDao.querySysPrivEntityForList(sysPrivEntity); 
	}
	
	/**
	 * All or nothing: a duplicate entity code or a DAO error anywhere in the list rolls back every
	 * insert made earlier in the same call. An empty list just begins and commits.
	 */
	public void addSysPrivEntityBatch(List<SysPrivEntity> sysPrivEntityList) throws BimisException{
		try{
			sysPrivEntityDao.beginTransaction();
			for (SysPrivEntity sysPrivEntity : sysPrivEntityList) {
				//判断是否存在
				if(sysPrivEntityDao.isExist(sysPrivEntity)){
					// A plain Exception is used here so that the second catch handles it and
					// passes "实体编码已存在！" on as the BimisException message.
					throw new Exception("实体编码已存在！");
				}
				sysPrivEntityDao.addSysPrivEntity(sysPrivEntity);
			}
			sysPrivEntityDao.commitTransaction();
		}catch(BimisException e) {
			sysPrivEntityDao.rollbackTransaction();
			log.logError("批量保存工作里路由信息错误！",e);
			throw new BimisException("-1","新增数据权限实体错误！");
		}catch(Exception e){
			sysPrivEntityDao.rollbackTransaction();
			log.logError(e);
			throw new BimisException("-1",e.getMessage());
		}
	}
	
	public Element querySysPrivEntity(SysPrivEntity sysPrivEntity, Element pager)
			throws BimisException {
		return sysPrivEntityDao.querySysPrivEntity(sysPrivEntity,pager);
	}

	/**
	 * No transaction is begun here. Only a BimisException from the DAO triggers a rollback, while
	 * a duplicate code goes to the second catch without one.
	 */
	public void addSysPrivEntity(SysPrivEntity sysPrivEntity) throws BimisException {
		try{
			//判断是否存在
			if(sysPrivEntityDao.isExist(sysPrivEntity)){
				throw new Exception("实体编码已存在！");
			}
			sysPrivEntityDao.addSysPrivEntity(sysPrivEntity);
		}catch(BimisException e) {
			sysPrivEntityDao.rollbackTransaction();
			log.logError("批量保存工作里路由信息错误！",e);
			throw new BimisException("-1","新增数据权限实体错误！");
		}catch(Exception e){
			log.logError(e);
			throw new BimisException("-1",e.getMessage());
		}
	}

	public void updateSysPrivEntity(SysPrivEntity sysPrivEntity) throws BimisException {
		sysPrivEntityDao.updateSysPrivEntity(sysPrivEntity);
	}

	public void deleteSysPrivEntity(SysPrivEntity sysPrivEntity) throws BimisException {
		sysPrivEntityDao.deleteSysPrivEntity(sysPrivEntity);
	}

	/**
	 * Only a BimisException causes the rollback and rethrow. Any other exception leaves this
	 * method without a rollback.
	 */
	public void deleteSysPrivEntity(List<SysPrivEntity> sysPrivEntitys) throws BimisException {
		try{
			sysPrivEntityDao.beginTransaction();
			for (SysPrivEntity sysPrivEntity : sysPrivEntitys) {
				sysPrivEntityDao.deleteSysPrivEntity(sysPrivEntity);
			}
			sysPrivEntityDao.commitTransaction();
		}catch(BimisException e) {
			sysPrivEntityDao.rollbackTransaction();
			log.logError("批量删除数据实体错误！",e);
			throw new BimisException("-1","批量删除数据实体错误！");
		}
	}

	public boolean isExist(SysPrivEntity sysPrivEntity) {
		return sysPrivEntityDao.isExist(sysPrivEntity);
	}
	
	/**
	 * 检查表字段是否存在
	 */
	public void checkTableOrColumnExist(SysPrivEntity sysPrivEntity) throws BimisException {
		sysPrivEntityDao.checkTableOrColumnExist(sysPrivEntity);
	}
	
	/**
	 * 校验表字段
	 */
	public String validaTableAndColumn(SysPrivEntity sysPrivEntity){
	    // Collects one label for each wrong setting. An empty list at the end means success.
	    List<String> info=new ArrayList<String>();
	    PreparedStatement psmt=null;
	    ResultSet rs=null;
		try{
			Connection conn=this.commonDao.getSqlSession().getConnection();
			String tableName=sysPrivEntity.getDbTable();
			String sql = "select * from ";
			// Only a name that passes the legality check is appended. Otherwise the SQL stays as
			// the bare "select * from " prefix, which cannot run, so the failure lands in the
			// catch as "实体表".
			if(PublicValidateUtil.isLegalDBTableName(tableName))
				sql=sql+tableName+" where 1>2";
			log.logInfo("connection excute sql :"+sql);
			psmt=conn.prepareStatement(sql);
			rs=psmt.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            // Dept, owner, title and primary key columns are always checked. In each pair, only
            // the else branch has an effect: it adds that column's label.
            boolean deptColumnStatus=this.checkColumn(rsmd, sysPrivEntity.getDbColumnDept());
            if(deptColumnStatus == true)deptColumnStatus=true;
            else info.add("数据部门字段");
            boolean ownerColumnStatus=this.checkColumn(rsmd, sysPrivEntity.getDbColumnOwner());
            if(ownerColumnStatus == true)ownerColumnStatus=true;
            else info.add("数据拥有者字段");
            boolean titleColumnStatus=this.checkColumn(rsmd, sysPrivEntity.getDbColumnTitle());
            if(titleColumnStatus == true)titleColumnStatus=true;
            else info.add("数据标题字段");
            boolean pkColumnStatus=this.checkColumn(rsmd, sysPrivEntity.getDbColumnPK());
            if(pkColumnStatus == true)pkColumnStatus=true;
            else info.add("表主键字段");
            // The four extension key columns are optional and checked only when set. For example,
            // a blank PKA is skipped, but a PKA naming a column the table lacks adds "表主键扩展字段A".
            if(StringUtil.isNullOrEmpty(sysPrivEntity.getDbColumnPKA()) == false){
            	boolean pkaColumnStatus=this.checkColumn(rsmd, sysPrivEntity.getDbColumnPKA());
            	if(pkaColumnStatus == true)pkaColumnStatus=true;
            	else info.add("表主键扩展字段A");
            }
            if(StringUtil.isNullOrEmpty(sysPrivEntity.getDbColumnPKB()) == false){
            	boolean pkbColumnStatus=this.checkColumn(rsmd, sysPrivEntity.getDbColumnPKB());
            	if(pkbColumnStatus == true)pkbColumnStatus=true;
            	else info.add("表主键扩展字段B");
            }
            if(StringUtil.isNullOrEmpty(sysPrivEntity.getDbColumnPKC()) == false){
            	boolean pkcColumnStatus=this.checkColumn(rsmd, sysPrivEntity.getDbColumnPKC());
            	if(pkcColumnStatus == true)pkcColumnStatus=true;
            	else info.add("表主键扩展字段C");
            }
            if(StringUtil.isNullOrEmpty(sysPrivEntity.getDbColumnPKD()) == false){
            	boolean pkdColumnStatus=this.checkColumn(rsmd, sysPrivEntity.getDbColumnPKD());
            	if(pkdColumnStatus == true)pkdColumnStatus=true;
            	else info.add("表主键扩展字段D");
            }
		}catch(Exception e){
			// Any failure, whether the connection, the SQL or the metadata, is reported as the
			// table being wrong, and any labels gathered before the failure are kept.
			info.add("实体表");
		}finally{
			// Only the result set and statement are closed here. The connection came from
			// commonDao's session and is not closed.
			try{
				if(rs!=null)rs.close();
			}catch(SQLException e){
				log.logError(e);
			}
			try{
				if(psmt!=null)psmt.close();
			}catch(SQLException e){
				log.logError(e);
			}
		}
		if(info.size()>0){
			// Labels are joined with commas. For example, a missing owner and primary key give
			// "请检查  数据拥有者字段,表主键字段 是否填写正确！".
			StringBuffer sb=new StringBuffer("请检查  ");
			for(int i=0;i<info.size();i++){
				sb.append( (i>0?",":"")+info.get(i) );
			}
			sb.append(" 是否填写正确！");
			return sb.toString();
		}
		// Callers must compare against "succ" to tell success from an error message.
		return "succ";
	}

	/**
	 * 检查表字段是否存在
	 * @param rsmd
	 * @param columnName
	 * @return
	 * @throws SQLException
	 */
	private boolean checkColumn(ResultSetMetaData rsmd, String columnName) throws SQLException {
		String tempColumnName=null;
		// Metadata columns are numbered from 1. A linear scan compares names ignoring case, so
		// "DEPT_ID" matches "dept_id". A null columnName never matches and returns false.
		for(int i=1;i<= rsmd.getColumnCount();i++){
			tempColumnName=rsmd.getColumnName(i);
			if(tempColumnName.equalsIgnoreCase(columnName)){
				return true;
			}
		}
		return false;
	}
}
