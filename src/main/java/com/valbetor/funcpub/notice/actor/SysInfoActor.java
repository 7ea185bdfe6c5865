/*
 * Maintains system notices for the current corporation: creating, listing, editing, deleting,
 * showing, and storing a per-user read or no-care state. Each public method reads fields from req,
 * sets the inherited commonDao field to a DAO on the "bimis" subsession, runs named MyBatis
 * statements and writes retCode and retMessage into the response. Creating a notice may first copy
 * an uploaded file into the data directory. It then inserts the notice row and, through
 * insertPrivs on the same DAO connection, its visibility rows, all before one commit. Deleting
 * removes attachment info, visibility rows, per-user rows and the notice in that order, while
 * reading and marking share addReadRecord.
 */
package com.valbetor.funcpub.notice.actor;

import com.valbetor.funcpub.entity.PcmcDept;
import com.valbetor.funcpub.notice.bean.OamsFileinfoBean;
import com.valbetor.funcpub.notice.bean.SysInfoBean;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/** 
* 公告维护
 */
public class SysInfoActor extends Actor {
	/**
	 * 公告文件存放路径
	 */
	public static final String PUBINFOPATH = FileUtil.getHomePath()+"data";
	
	private Log log = new Log(SysInfoActor.class);

	/**
	 * 添加系统公告
	 * @throws JDOMException 
	 */
	@SuppressWarnings("unchecked")
	public void addPcmcInfo() throws JDOMException {
			// Both streams are declared outside the try so the finally block can close them when
			// the copy fails midway.
			InputStream in = null;
			FileOutputStream out = null;
			try {
				//获取当前路径
				String path = PUBINFOPATH;
				commonDao = new CommonDao(rootSession.getSubSession("bimis"));			
				String subsys = req.getReqDataStr("subsys");
				String title = req.getReqDataStr("title");
				String content = req.getReqDataStr("content");
				String startdt = req.getReqDataStr("startdt");
				String enddt = req.getReqDataStr("enddt");
				//发通知的方式
				List<String> sndmodList = req.getReqDataTexts("sndmod");
				// Joins the selected send modes with commas: ["SMS","EMAIL"] builds ",SMS,EMAIL"
				// and the prefix strip below leaves "SMS,EMAIL"; an empty list stays "".
				String sndmods = "";
				for (Iterator<String> iterator = sndmodList.iterator(); iterator.hasNext();) {
					String string = iterator.next();
					sndmods = sndmods+","+string;
				}
				if(sndmods.startsWith(",")){
					sndmods = sndmods.substring(1);
				}
				String deptcodes = req.getReqDataStr("deptcode");
				String usercds = req.getReqDataStr("usercd");
				// Only the value "1" makes insertPrivs expand each department code into the
				// departments returned under it.
				String isTraversal = req.getReqDataStr("isTraversal");
				Long userId = req.getUserID();
				Element ele = req.getReqData();
				List<Element> filenamelist = ele.getChildren("filename");
				// Stays empty when no filename element is sent, and that empty value is what is
				// stored as the notice's fileid.
				String fileid="";
				
				if (filenamelist != null) {					
					if (filenamelist.size()>0) {
						// Only the first filename element is used; further attachments in the
						// request are ignored.
						Element filename = filenamelist.get(0);
						fileid = filename.getAttributeValue("fileid");
						String name = filename.getAttributeValue("name");

						//获取BimisFile类
						Long fid = Long.parseLong(fileid);
						BimisFile bf = BimisFile.getInfo(fid);
						in = bf.getFileDataAsStream();

						// get file name and save the File
						File target = resolveInDataDir(name);
						path = target.getPath();
						// An existing file of the same name is replaced rather than appended to.
						if (target.exists()) {
							target.delete();
						}
						out = new FileOutputStream(target);

						int b;
						byte[] buf = new byte[1024];
						// Copies in 1024-byte chunks until read reports end of stream with -1.
						while ((b = in.read(buf)) > 0) {
							out.write(buf, 0, b);
						}
						out.close();
						in.close();
					}
				}
				
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("createuser", userId);
				info.put("subsys", subsys);
				info.put("content", content);
				info.put("createtime", new Date(System.currentTimeMillis()));
				info.put("enddt", DatetimeUtil.changeToDate(enddt, "yyyy-MM-dd HH:mm:ss"));
				info.put("startdt", DatetimeUtil.changeToDate(startdt, "yyyy-MM-dd HH:mm:ss"));
				info.put("title", title);
				info.put("fileid", fileid);
				info.put("sndmod", sndmods);
				// A notice with neither user codes nor department codes is public ("0"); any
				// target marks it private ("1"), which deletePcmcInfo later checks before removing
				// visibility rows.
				if(StringUtil.isObjNullOrEmpty(usercds) && StringUtil.isObjNullOrEmpty(deptcodes)){
					info.put("ispriv", "0");
				}else{
					info.put("ispriv", "1");
				}
				//序列号
				long infoid= DBOprProxy.getNextSequenceNumber("sys_info");
				info.put("infoid", infoid);
				info.put("corpcode", req.getCorpcode());
				
				// The notice insert and every visibility row share one transaction; an exception
				// from insertPrivs reaches the catch, which rolls both back.
				commonDao.beginTransaction();
				
				commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.notice.insertSysInfo", info);
			
				insertPrivs((int)infoid, usercds, deptcodes, isTraversal);
				
				if(sndmods.indexOf("SMS")!=-1){
					
				}
				if(sndmods.indexOf("EMAIL")!=-1){
					
				}
				commonDao.commitTransaction();		
			
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "\u6dfb\u52a0\u6210\u529f");
				req.addRspData("callbackType", "closeCurrent");
				req.addRspData("navTabId", "query_pcmcinfo_manager");
			
			} catch (Exception e) {
				// Any failure, including file copy or date parsing errors, answers retCode "300"
				// and logs the exception.
				commonDao.rollBack();	
				req.addRspData("retCode", "300");	
				req.addRspData("retMessage", "\u6dfb\u52a0\u5931\u8d25");			
				super.getLog().logError(e);
			}finally{
				try {
					if(in!=null){
						in.close();
					}
					if(out!=null){
						out.close();
					}
				} catch (IOException e) {
	
				}
			}
	}
	/**
	 * Canonicalizes both the data directory and the joined path, so ".." segments and symbolic
	 * links are resolved before the prefix check.
	 */
	private static File resolveInDataDir(String name) throws IOException {
		File baseDir = new File(PUBINFOPATH).getCanonicalFile();
		File target = new File(baseDir, name).getCanonicalFile();
		// Requiring the base path plus a separator rejects the base directory itself and siblings
		// whose names only start with the same text, e.g. "data2" next to "data".
		if (!target.getPath().startsWith(baseDir.getPath() + File.separator)) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}
	/**
	 * Writes one sys_info_priv row per target: privtp "1" per comma-separated user code, privtp
	 * "2" per department. With isTraversal "1", each department code is replaced by every
	 * department returned by getUnderOrgSeqOrgs. All rows go in one batch executed at the end. SQL
	 * and Bimis errors are logged and rethrown unchecked, so the caller rolls back.
	 */
	private void insertPrivs(Integer infoid, String usercds, String deptcds, String isTraversal) {
		PreparedStatement ps = null;
		Connection connection = null;
		try {
			// Uses the DAO session's own connection so the batched rows join the transaction begun
			// by addPcmcInfo.
			connection = commonDao.getSqlSession().getConnection();

			String sql = "insert into sys_info_priv (privid,privtp,privcd,infoid) values (?, ?, ?, ?)";
			ps = connection.prepareStatement(sql);
			
			if(! (StringUtil.isObjNullOrEmpty(usercds)) ){
				// Codes are split on commas without trimming, so "a, b" stores " b" with its
				// leading space.
				String[] useridArr= usercds.split(",");
				for (String usercd : useridArr) {
					// Each row takes its own id from the sys_info_priv sequence; the statement's
					// parameters are overwritten for every row and addBatch records the current
					// set.
					long privid= DBOprProxy.getNextSequenceNumber("sys_info_priv");	
					// 执行插入操作
					ps.setLong(1, privid);
					ps.setString(2, "1");
					ps.setString(3, usercd);
					ps.setInt(4, infoid);
					ps.addBatch();
				}
			}
			if(! (StringUtil.isObjNullOrEmpty(deptcds)) ){
				String[] deptcdArr = deptcds.split(",");
				for (String deptcd : deptcdArr) {
					if("1".equals(isTraversal)){
						Map<String, Object> param = new HashMap<String, Object>();
						if (!StringUtil.isNullOrEmpty(deptcd)) {
							// Wraps the trimmed code in dots and percent signs, e.g. " 12 "
							// becomes "%.12.%", a LIKE pattern for getUnderOrgSeqOrgs; a blank
							// code leaves _parameter unset.
							param.put("_parameter", "%." + deptcd.trim() + ".%");
						}
						param.put("corpcode", req.getCorpcode());
						// An empty result adds no row for that department.
						List<PcmcDept> listBean = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.notice.getUnderOrgSeqOrgs", param);
						for (PcmcDept pcmcDept : listBean) {
							long privid = DBOprProxy.getNextSequenceNumber("sys_info_priv");
							// 执行插入操作
							ps.setLong(1, privid);
							ps.setString(2, "2");
							ps.setString(3, pcmcDept.getDeptcode());
							ps.setInt(4, infoid);
							ps.addBatch();
						}
					}else{
						long privid = DBOprProxy.getNextSequenceNumber("sys_info_priv");
						// 执行插入操作
						ps.setLong(1, privid);
						ps.setString(2, "2");
						ps.setString(3, deptcd);
						ps.setInt(4, infoid);
						ps.addBatch();
					}
				}
			}				
			// No row is sent to the database before this point; with no user or department codes
			// the batch is empty.
			ps.executeBatch();
		} catch (SQLException e) {
			log.logError(e.getMessage());
			throw new RuntimeException(e);
		} catch (BimisException be) {
			log.logError(be.getMessage());
			throw new RuntimeException(be);
		} finally {
			try {
				// Only the statement is closed; the connection is left to the DAO session.
				ps.close();
			} catch (SQLException e) {
				log.logError(e.getMessage());
			}
		}
	}
	/**
	 *分页显示所有系统公告信息
	 */
	public void queryPcmcInfoByManager(){
		String subsys;
		String title;
		String createtime;
		String startdt;
		String enddt;
		String username;
		try {
			commonDao = new CommonDao(rootSession.getSubSession("bimis"));
			subsys = req.getReqDataStr("subsyscd");
			title = req.getReqDataStr("title");	
			startdt = req.getReqDataStr("startdate");
			username = req.getReqDataStr("username");
			enddt = req.getReqDataStr("enddate");
			createtime = req.getReqDataStr("createtime");
			Element queryEle;
			HashMap<String, Object> param = new HashMap<String, Object>();
			// A non-numeric pageNum throws NumberFormatException and ends in the error branch.
			String pageNo = req.getReqDataStr("pageNum");
			if (pageNo != null && !"".equals(pageNo)) {
				req.setReqPageNo(Integer.parseInt(pageNo));
			}
			param.put("subsys", subsys);
			// Title and user name are trimmed and wrapped in percent signs for substring matching,
			// e.g. " news " becomes "%news%"; blank values are left out of the parameters.
			if (!StringUtil.isNullOrEmpty(title)) {
				param.put("title", "%" + title.trim() + "%");
			}
			if (!StringUtil.isNullOrEmpty(username)) {
				param.put("username", "%" + username.trim() + "%");
			}
			param.put("createtime", createtime);		
			// Search dates use the date-only pattern "yyyy-MM-dd", unlike the date-time pattern
			// used when notices are saved; a blank value is passed through unchanged.
			if (!StringUtil.isNullOrEmpty(startdt)) {
				param.put("startdt", DatetimeUtil.changeToDate(startdt.trim(), "yyyy-MM-dd"));
			} else {
				param.put("startdt", startdt);
			}
			if (!StringUtil.isNullOrEmpty(enddt)) {
				param.put("enddt", DatetimeUtil.changeToDate(enddt.trim(), "yyyy-MM-dd"));
			} else {
				param.put("enddt", enddt);
			}
			param.put("corpcode", req.getCorpcode());
			queryEle = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.notice.queryPubInfoslistPage", req.getReqPageInfo(), param);
			// Moves the query result's child elements into the response.
			req.addRspData(queryEle.removeContent());
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "\u64cd\u4f5c\u6210\u529f");
		} catch (Exception e) {
			try {
				String msg = e.toString();
				// Keeps only the text from the last "Cause" onward, e.g. "X: failed Cause:
				// timeout" becomes "Cause: timeout"; without that word the whole exception string
				// is sent.
				int causeIdx = msg.lastIndexOf("Cause");
				req.addRspData("retCode", "-1");
				req.addRspData("retMessage", causeIdx >= 0 ? msg.substring(causeIdx) : msg);
				req.addRspData("navTabId", "sysresourse");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
	}
	/**
	 * 修改系统公告
	 */
	public Document updatePcmcInfo() {
		try {
			commonDao = new CommonDao(rootSession.getSubSession("bimis"));
			String infoid = req.getReqDataStr("infoid");
			String title = req.getReqDataStr("title");			
			String startdt = req.getReqDataStr("startdt");
			String enddt = req.getReqDataStr("enddt");
			String content = req.getReqDataStr("content");	
			String subsys = req.getReqDataStr("subsys");	
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("content", content);
			// Both dates must match "yyyy-MM-dd HH:mm:ss", the same date-time pattern addPcmcInfo
			// uses.
			param.put("enddt", DatetimeUtil.changeToDate(enddt, "yyyy-MM-dd HH:mm:ss"));
			param.put("startdt", DatetimeUtil.changeToDate(startdt, "yyyy-MM-dd HH:mm:ss"));
			param.put("title", title);
			param.put("subsys", subsys);
			param.put("infoid", infoid);
			param.put("corpcode", req.getCorpcode());
			// The update and the deleteSysInfodesc delete commit together; a non-numeric infoid
			// fails in Long.valueOf after the update has run, and the catch rolls that update
			// back.
			commonDao.beginTransaction();
			commonDao.updateByNamedSql("com.valbetor.funcpub.mybatis.public.notice.updateSysInfo", param);
			commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.notice.deleteSysInfodesc", Long.valueOf(infoid));
			commonDao.commitTransaction();		
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "\u4fee\u6539\u6210\u529f");
			req.addRspData("callbackType", "closeCurrent");
			req.addRspData("navTabId", "query_pcmcinfo_manager");
		} catch (Exception e) {
			commonDao.rollBack();
			try {
				req.addRspData("retCode", "-1");
				req.addRspData("retMessage", "\u66f4\u65b0\u516c\u544a\u5931\u8d25");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
		// Returns the request package with the response fields added above.
		return req.getPkg();
	}
	/**
	 * 删除系统公告
	 * @throws JDOMException 
	 */
	@SuppressWarnings("unchecked")
	public Document deletePcmcInfo() throws JDOMException {
		List<String> infos = new ArrayList<String>();
		try {
			commonDao = new CommonDao(rootSession.getSubSession("bimis"));
			infos = req.getReqDataTexts("info");
			commonDao.beginTransaction();			
			// All listed ids are removed in a single transaction, so one failing id rolls back the
			// whole selection.
			for (int i=0;i<infos.size();i++) {
				String infoid = infos.get(i).toString();
				Map<String, Object> param1 = new HashMap<String, Object>();
				param1.put("_parameter", Long.valueOf(infoid));
				param1.put("corpcode", req.getCorpcode());
				// Ids with no matching notice for this corporation are skipped without an error.
				List<SysInfoBean> list = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.notice.querySysInfo", param1);
				if(list!=null&&list.size()>0){
					SysInfoBean info = list.get(0);
					if (info.getFileid()!=null) {
						Map<String, Object> param = new HashMap<String, Object>();
						param.put("_parameter", info.getFileid());
						param.put("corpcode", req.getCorpcode());
						commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.notice.deleteOamsFileinfo", param);
					}
					// Visibility rows exist only for notices saved with ispriv "1" by addPcmcInfo.
					if("1".equals(info.getIspriv())){
						commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.notice.deleteSysInfoPriv", info.getInfoid());
					}
					// Dependent rows are deleted before the notice row itself.
					commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.notice.deleteSysInfodesc", info.getInfoid());
					commonDao.deleteByNamedSql("com.valbetor.funcpub.mybatis.public.notice.deleteSysInfo", info.getInfoid());
				}
				// Flushes pending session work after every 30th id (i = 29, 59, ...), still inside
				// the open transaction.
				if((i+1)%30==0)
					commonDao.flushSession();				
			}			
			commonDao.commitTransaction();
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "\u5220\u9664\u516c\u544a\u6210\u529f\uff01");
			req.addRspData("navTabId", "query_pcmcinfo_manager");
		} catch (Exception e) {
			commonDao.rollBack();
			String msg = e.toString();
			int causeIdx = msg.lastIndexOf("Cause");
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", causeIdx >= 0 ? msg.substring(causeIdx) : msg);
			req.addRspData("navTabId", "query_pcmcinfo_manager");
			log.logError(e.getMessage());
		}
		return req.getPkg();
	}	
	/**
	 * 根据infoid获取PcmcInfo对象，放入共享数据中，返回给页面。
	 */
	public void getPcmcInfoById() {
		try {			
			String infoid = req.getReqDataStr("infoid");
			// A missing or blank infoid answers "-1" before any database access.
			if (infoid == null || infoid.trim().length() < 1) {
				req.addRspData("retCode", "-1");
				req.addRspData("retMessage", "\u83b7\u53d6infoid\u5931\u8d25");
				return;
			}
			commonDao = new CommonDao(rootSession.getSubSession("bimis"));
			Map<String, Object> param1 = new HashMap<String, Object>();
			param1.put("_parameter", Long.valueOf(infoid));
			param1.put("corpcode", req.getCorpcode());
			List<SysInfoBean> list = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.notice.querySysInfo", param1);
			Map<String, Object> param = new HashMap<String, Object>();
			// When no notice matches, no notice data is added but the answer is still "200".
			if(list!=null&&list.size()>0){
				SysInfoBean info = list.get(0);
				if (info.getFileid()!=null) {
					param.clear();
					param.put("corpcode", req.getCorpcode());
					param.put("_parameter", info.getFileid());
					List<OamsFileinfoBean> list2 = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.notice.queryOamsFileinfo", param);
					if(list2!=null&&list2.size()>0){
						OamsFileinfoBean obj = list2.get(0);
						// The attachment's real file name is set on the bean before it is
						// serialized with toXml.
						String filename = obj.getFrealName();
						info.setFilename(filename);
					}
				}
				req.addRspData(info.toXml());
			}
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "\u67e5\u8be2\u6210\u529f");
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "-1");
				req.addRspData("retMessage", "\u67e5\u8be2\u516c\u544a\u5931\u8d25");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
	}
	
	/**
	 * 不再关心系统公告
	 */
	public void markNoCare(){
		try {			
			String infoid = req.getReqDataStr("infoid");
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("infoid", infoid);
			map.put("usercd", req.getUserCD());
			// "2" is the state stored for a notice the user no longer cares about; readPcmcInfo
			// stores "1".
			map.put("isread", "2");		
			int record = addReadRecord(map);
			// A result of 1 for an already existing record also counts as success.
			if(record!=-1){
				req.addRspData("retCode", "200");
				req.addRspData("retMessage", "\u6807\u8bb0\u6210\u529f");
				req.addRspData("navTabId", "my_notice");
			}else{
				req.addRspData("retCode", "-1");
				req.addRspData("retMessage", "\u6807\u8bb0\u516c\u544a\u5931\u8d25");
			}
		} catch (JDOMException e) {
			try {
				req.addRspData("retCode", "-1");
				req.addRspData("retMessage", "\u6807\u8bb0\u516c\u544a\u5931\u8d25");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
	}
	
	/**
	 * 记录用户对公告的阅读状态，已有记录时返回1，出错时返回-1
	 */
	@SuppressWarnings("unchecked")
	private int addReadRecord(Map<String,Object> map){
		// Adds readdatetime and corpcode to the caller's map, so the same map serves both the
		// lookup and the insert.
		map.put("readdatetime", new Date(System.currentTimeMillis()));
		map.put("corpcode", req.getCorpcode());
		int record = -1;
		try {
			Element element = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.notice.querySysInfodesc", map);
			List<Element> list = element.removeContent();
			// If the lookup returns any row, nothing is inserted and the stored state is left as
			// it was.
			if(list!=null&&list.size()!=0){
				return 1;
			}else{
				// Otherwise the insert's result is returned; -1 remains only when a BimisException
				// was logged.
				record = commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.notice.addReadRecord", map);
			}
		} catch (BimisException e) {
			log.logError(e.getMessage());
		}
		return record;
	}
	/**
	 * 阅读系统公告
	 */
	public void readPcmcInfo() {
		try {			
			String infoid = req.getReqDataStr("infoid");
			if(infoid==null ||infoid.trim().length()<1){
				req.addRspData("retCode", "-1");
				req.addRspData("retMessage", "\u83b7\u53d6infoid\u5931\u8d25");
				return;
			}
			commonDao = new CommonDao(rootSession.getSubSession("bimis"));
			Map<String, Object> param1 = new HashMap<String, Object>();
			param1.put("_parameter", Long.valueOf(infoid));
			param1.put("corpcode", req.getCorpcode());
			List<SysInfoBean> list = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.notice.querySysInfo", param1);
			Map<String, Object> param = new HashMap<String, Object>();
			if(list!=null&&list.size()>0){
				SysInfoBean info = list.get(0);
				if (info.getFileid()!=null) {
					param.clear();
					param.put("corpcode", req.getCorpcode());
					param.put("_parameter", info.getFileid());
					List<OamsFileinfoBean> list2 = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.notice.queryOamsFileinfo", param);
					if(list2!=null&&list2.size()>0){
						OamsFileinfoBean obj = list2.get(0);
						String filename = obj.getFrealName();
						info.setFilename(filename);
					}
				}
				req.addRspData(info.toXml());
			}
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("infoid", infoid);
			map.put("usercd", req.getUserCD());
			map.put("isread", "1");		
			// The result is ignored, so the answer is "200" even when storing the read state
			// failed or no notice matched.
			addReadRecord(map);
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "\u67e5\u770b\u6210\u529f");
		} catch (Exception e) {
			try {
				req.addRspData("retCode", "-1");
				req.addRspData("retMessage", "\u67e5\u8be2\u516c\u544a\u5931\u8d25");
			} catch (JDOMException e1) {
				log.logError(e1.getMessage());
			}
			log.logError(e.getMessage());
		}
	}
	/**
	 *分页显示当前用户的系统公告信息
	 */
	public void getUserSysInfolistPage() {
		String userCD;
		try {
			userCD = req.getUserCD();
			String pageNo = req.getReqDataStr("pageNum");
			if (pageNo != null && !"".equals(pageNo)) {
				req.setReqPageNo(Integer.parseInt(pageNo));
			}
			Map<String, Object> param = new HashMap<String, Object>();
			Element page;
			param.put("corpcode", req.getCorpcode());
			param.put("_parameter", userCD);
			// Pages over queryUserSysInfoslistPage for this user's code and corporation; on
			// success no retCode is added to the response.
			page = commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.notice.queryUserSysInfoslistPage", req.getReqPageInfo(), param);
			req.addRspData(page.removeContent());
		} catch (JDOMException e) {
			log.logError(e.getMessage());
		}
	}
}
