/*
 * Supplies subsystem and type-folder lists for the file pages and checks uploads against indexed
 * files. getSubsystem fills the static short-name-to-Chinese-name map and creates a folder for
 * each subsystem under SysConstants.FILEPATH. checkFiles reads that map, using the short name
 * while it is null, and compares names with ErgodicFiles' per-type file lists.
 */
package com.valbetor.funcpub.filemanager.actor;

import com.valbetor.funcpub.filemanager.bean.SysNameBean;
import com.valbetor.funcpub.filemanager.initIndex.ErgodicFiles;
import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
* 功能描述: 该类取得所有系统对应中文名
*/
public class GetSelectActor extends Actor {
	/**
	 * Shared by all instances, null until the first getSubsystem call, then replaced whole each
	 * time.
	 */
	private static Map<String, String> toCnname;
	
	public static Map<String, String> getToCnname() {
		return toCnname;
	}
	
	private Log log = new Log(GetSelectActor.class);
	
	/**
	 * Here the root folder itself counts as under the root.
	 */
	private static boolean isUnderRoot(File f) throws IOException {
		String root = new File(SysConstants.FILEPATH).getCanonicalPath();
		String p = f.getCanonicalPath();
		return p.equals(root) || p.startsWith(root + File.separator);
	}
	
	/**
	 * The same named query runs twice, once as XML for the response and once as beans for the map
	 * and folders. A null XML result raises Error_GetSystem after the map is already updated.
	 */
	public Document getSubsystem(){
		CommonDao commonDao = null;
		Element ele = null;
		try {
			commonDao = new CommonDao(rootSession.getSubSession("bimis"));
			//数据查询数据
			ele = commonDao.findByNamedQueryNoCacheForElement("SysNameBean.getAllSubsys", new Object[] { });
			List<SysNameBean> listBean=  commonDao.findByNamedQueryNoCache("SysNameBean.getAllSubsys", new Object[] { });
			String path=SysConstants.FILEPATH;
			if(listBean!=null){
				Map<String, String> map=new HashMap<String, String>();
				for(SysNameBean bean:listBean){
					map.put(bean.getShortName(), bean.getCnname());
					File sysfile=new File(path+File.separator+bean.getShortName());
					if(!sysfile.exists()){
						sysfile.mkdir();
					}
				}
				toCnname=map;
			}
			
			if (ele == null) {
				throw new BimisException("Error_GetSystem", "获取系统名称出错");
			}
			
			req.addRspData(ele.removeContent());
			setErrorNo("0");
			
		} catch (Exception ex) {
			catchException(ex);
		}
		
		return req.getPkg();
	}	
	
	
	
	public Document getDircName(){
		try{
			String subsysName=req.getReqDataStr("subName");
			String filePath=SysConstants.FILEPATH;
			Map<String, String> fileMap=new HashMap<String, String>();
			// "_subsystem" lists every entry name, file or folder, one level below each subsystem
			// folder, each name once. Any other value lists only that subsystem's directories.
			if(subsysName.equals("_subsystem")){
				File file=new File(filePath);
				File[] files=file.listFiles();
				for(File f:files){
					if(f.isDirectory()){
						File[] fs=f.listFiles();
						for(File ff:fs){
							String fileName=ff.getName();
							String value=fileMap.get(fileName);
							if(value==null){
								fileMap.put(fileName, fileName);
								SysNameBean sysNameBean=new SysNameBean();
								sysNameBean.setDircName(ff.getName());
								req.addRspData( sysNameBean.toXml());
							}
						}
					}
				}
			}else{
				File file=new File(filePath+File.separator+subsysName);
				if(file.exists()&&isUnderRoot(file)){
					File[] files=file.listFiles();
					for(File f:files){
						if(f.isDirectory()){
							SysNameBean sysNameBean=new SysNameBean();
							sysNameBean.setDircName(f.getName());
							req.addRspData(sysNameBean.toXml());
						}
					}
				}
			}
			setErrorNo("0");
		}catch(Exception e){
			log.logError(e.getMessage());
		}
		
		return req.getPkg();
	}
	
	/**
	 * 检查类型目录是否存在，不存在则创建
	 * @return
	 */
	
	public Document checkType(){
		// Answers erortx "1" if the type folder exists and "0" after creating it. A path outside
		// the root is only logged, with no record.
		try{
			String subName = req.getReqDataStr("subName");
			String filetype = req.getReqDataStr("filetype");
			String filepath=SysConstants.FILEPATH;
			String path=filepath+File.separator+subName+File.separator+filetype;
			File file = new File(path);
			if(!isUnderRoot(file)){
				throw new BimisException("Error_Path", "路径不在文件根目录下");
			}
			if(file.exists()){
				req.addRspData((new Element("Record")).addContent((new Element("erortx")).setText("1")));
			}else{
				file.mkdir();
				req.addRspData((new Element("Record")).addContent((new Element("erortx")).setText("0")));
			}
			setErrorNo("0");
		}catch(Exception e){
			log.logError(e.getMessage());
		}
		return req.getPkg();
	}
	
	/**
	 * Keys the "|"-joined paths by file name only, so the last path with a given name wins.
	 * Matching paths are listed in a replace prompt, or "0" is sent when there are none.
	 */
	public Document checkFiles(){
		try{
			String subName=req.getReqDataStr("subName");
			String filetype=req.getReqDataStr("filetype");
			String path=req.getReqDataStr("path");
			String[] paths=path.split("\\|");
			Map<String,String> pathMap=new HashMap<String,String>();
			for(int i=0;i<paths.length;i++){
				File file=new File(paths[i]);
				pathMap.put(file.getName(), paths[i]);
			}
			Map<String, Map<String, List>> sysMap=ErgodicFiles.getSysMap();
			Map<String,List> map=sysMap.get(subName);
			List<List<File>> typeList=(map==null||map.get(filetype)==null)?new ArrayList<List<File>>():map.get(filetype);
			List<String> listPath=new ArrayList<String>();
			for(List<File> fileList:typeList){
				for(File file:fileList){
					String p=pathMap.get(file.getName());
					if(p!=null){
						listPath.add(p);
					}
				}
			}
			if(listPath.size()>0){
				String msg="文件";
				for(String str:listPath){
					msg=msg+str+",";
				}
				msg=msg+"已存在 【"+(getToCnname()==null?subName:getToCnname().get(subName))+" 】的 【"+filetype+" 】中，是否替换并覆盖？";
				req.addRspData((new Element("Record")).addContent((new Element("msg")).setText(msg)));			
			}else{
				req.addRspData((new Element("Record")).addContent((new Element("msg")).setText("0")));
			}
			setErrorNo("0");
		}catch(Exception e){
			log.logError(e.getMessage());
		}
		return req.getPkg();
	}
	
	
}
