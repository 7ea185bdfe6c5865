/*
 * Mirrors the document directory tree under the configured root path into the bdss_base_file table
 * and into resource rows of type "5", and caches the stored rows for privilege lookups.
 * docFileInitToDB scans each top-level folder through getAllChildFile, which fills DBFileList. It
 * then deletes and rewrites both tables in one transaction and reloads docFileList.
 * getSysIdBySysName maps a folder name to a subsystem id through a map built on first use. Paths
 * are stored relative to the root and rebuilt by getAbsolutePath.
 */
package com.valbetor.funcpub.filemanager.util;

import com.valbetor.bimis.pcmc.db.PcmcSubsys;
import com.valbetor.bimis.pcmc.priv.PrivDataBean;
import com.valbetor.funcpub.filemanager.bean.DocFileBean;
import com.valbetor.funcpub.portal.resource.bean.SysResourseBaen;
import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.JrafSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;

public class DocFileHelper {
	/**
	 * Holds the beans gathered by one docFileInitToDB run; it is set back to null once they are
	 * committed.
	 */
	private static List<DocFileBean> DBFileList = null;
	/**
	 * Cached copy of every DocFileBean row; it stays null until docFileListInit runs, which
	 * getPrivFilePath triggers on first use.
	 */
	private static List<DocFileBean> docFileList = null;
	/**
	 * Built in a local map and assigned in one step, so a reader sees either null or a complete
	 * map.
	 */
	private static volatile Map<String,Long> subSysMap = null;
	
	public static String getRootPath(){	
		return SysConstants.FILEPATH;
	}
	
	/**
	 * 从数据库中读取
	 */
	public static void docFileListInit(){
		JrafSession jrafsession = JrafSession.getCurrentRootSession().getSubSession("bimis");
		docFileList = new ArrayList<DocFileBean>();
		String hql = "from DocFileBean";
		docFileList = (List<DocFileBean>)jrafsession.getSession().createQuery(hql).list();
		
	}
	/**
	 * 维护时初始化
	 * @param fileName
	 * @throws BimisException
	 */
	public static void docFileInitToDB(String fileName) throws BimisException{
		
		JrafSession jrafsession = JrafSession.getCurrentRootSession().getSubSession("bimis");
		CommonDao commonDao = new CommonDao(jrafsession);
		DBFileList = new ArrayList<DocFileBean>();
		File file = new File(fileName);
		File[] subSysFile = file.listFiles();
		// Each top-level folder name acts as the subsystem short name for its whole subtree; for
		// root/pcmc/a, both pcmc and a get the id for "pcmc".
		for(File f : subSysFile){
			String sysName = f.getName();
			getAllChildFile(f,sysName);
		}
		// The scan, including its sequence fetches, happens before the transaction; only the
		// deletes and inserts run inside it.
		commonDao.beginTransaction();
		//删除原有数据库文件
		String file_sql =  "delete from bdss_base_file";
		SQLQuery file_query = jrafsession.getSession().createSQLQuery(file_sql);
		file_query.executeUpdate();
		//删除原有资源数据文件
		String resc_sql = "delete from sys_base_resc where resctp='5' " ;
		SQLQuery resc_query = jrafsession.getSession().createSQLQuery(resc_sql);
		resc_query.executeUpdate();
		
		SysResourseBaen resc = null;
		for(DocFileBean docfile:DBFileList){
			//重新写入数据库文件数据
			jrafsession.getSession().save(docfile);
			//同步转化为资源数据
			resc = changeFileAsResc(docfile);
			if(resc != null){
				// Takes the corporation from the logged-in user, so this needs an authenticated
				// caller.
				resc.setCorpcode(UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
				commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.resource.insertSysResourseBean", resc);
			}
		}
		commonDao.commitTransaction();
		DBFileList = null;
		// Reloads the cache so getPrivFilePath sees the ids just written.
		docFileListInit();
		
	}
	
	/**
	 * 
	 * 遍历获取所有目录（跳过文件和名为index的目录）
	 * @param file
	 * @param sysName
	 */
	private static void getAllChildFile(File file,String sysName){
		File[] tmp = null;
		if(file!=null && file.exists()){
			DocFileBean  docFile = new DocFileBean();
			// Plain files and directories named index are skipped together with everything below
			// them, because the return comes before the recursion.
			if(!file.isDirectory()){//文件
				return;
			}
			if(file.getName().equals("index")){
				return;
			}
			docFile.setDirflg("0");
			
			// The id is drawn before the subsystem check, so a directory that is later dropped
			// still uses up a sequence number.
			long fileid = DBOprProxy.getNextSequenceNumber("bdss_base_file");
			docFile.setFileid(fileid);
			docFile.setSubsys(getSysIdBySysName(sysName));
			docFile.setFilename(file.getName());
			docFile.setFilseq(getRelativePath(file.getPath()));

			// A directory whose top-level name matches no subsystem is not stored, but its
			// children are still visited.
			if(docFile.getSubsys() != null){
				DBFileList.add(docFile);
			}
            tmp = file.listFiles();    
            for (int i = 0; tmp != null && i < tmp.length; i++) {
            	getAllChildFile(tmp[i],sysName);
            }
		}
	}
	
	public static  SysResourseBaen changeFileAsResc(DocFileBean docfile){
		return changeFileAsResc(docfile,"5");
	}
	
	public static  SysResourseBaen changeFileAsResc(DocFileBean docfile,String resctp){
		SysResourseBaen resc = null;
		if(docfile != null){
			resc = new SysResourseBaen();
			resc.setRescid(DBOprProxy.getNextSequenceNumber("sys_base_resc"));
			resc.setSubsys(docfile.getSubsys());
			// The file id in string form links the resource to its bdss_base_file row, and rescna
			// carries the relative path.
			resc.setResccd(docfile.getFileid().toString());
			resc.setRescna(docfile.getFilseq());
			resc.setResctp(resctp);
			resc.setBegndt(new Date(System.currentTimeMillis()));
		}
		return resc;
	}
	/**
	 * 初始化
	 */
	private static void SubSysMapInit(){
		JrafSession jrafsession = JrafSession.getCurrentRootSession().getSubSession("bimis");
		Map<String, Long> map = new HashMap<String, Long>();
		String hql = "from PcmcSubsys ";
		List<PcmcSubsys> subSysList = (List<PcmcSubsys>)jrafsession.getSession().createQuery(hql).list();
		for(PcmcSubsys subsys : subSysList){
			// If two subsystems share a short name, the one read later wins.
			map.put(subsys.getShortname(), subsys.getSubsysid());
		}
		subSysMap = map;
	}
	
	public static Long getSysIdBySysName(String SysName){
		if(subSysMap == null){
			SubSysMapInit();
		}
		Long sysid =null;
		if(SysName != null){
			sysid = subSysMap.get(SysName);
		}
		return sysid;
	}
	
	public static HashSet<DocFileBean> getPrivFilePath(List<PrivDataBean> privBeanSet){

		if(docFileList == null){
			docFileListInit();
		}
		HashSet<DocFileBean> fileSet = new HashSet<DocFileBean>();
		for(DocFileBean docfile : docFileList)
		{
			for(PrivDataBean privBean : privBeanSet)
			{
				// Matching is done on strings, so fileid 42 matches objtid "42"; the set returns
				// each bean once even when several privilege rows match it.
				String fileBeanId = String.valueOf(docfile.getFileid());
				if(fileBeanId.equals(privBean.getObjtid())){
					fileSet.add(docfile);
				}
			}
		}
		return fileSet;
	}
	
	public static String getRelativePath(String path){
		String rootPath = getRootPath();
		// Removes every occurrence of the root, not only the prefix; with root "/data/doc",
		// "/data/doc/pcmc/a" becomes "/pcmc/a".
		return path.replace(rootPath,"" );
	}
	
	public static String getAbsolutePath(String relativePath){
		return getRootPath() + relativePath;
	}
	
	public static List<DocFileBean> getDocFileList(){
		// Returns null if the cache has not been loaded yet.
		return docFileList ;
	}
	
}
