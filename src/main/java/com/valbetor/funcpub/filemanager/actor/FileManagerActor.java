/*
 * Serves the document tree pages by reading request fields from req, working on files under
 * DocFileHelper's root folder and writing XML or JSON back. Tree queries list the disk through
 * getDirOrFileName and then pass through filteQueryData, which applies the DOC and DOCEDITABLE
 * data privileges. queryDocFiles searches through DoSearch and filters with deleteNoPrivData.
 * addDir, deleteDir, upload and packedFiles check client paths with isInsideRoot before touching
 * disk. deleteDir, upload and createIndex then refresh the index for a type folder, which is the
 * first path segment below the subsystem folder.
 */
package com.valbetor.funcpub.filemanager.actor;

import com.valbetor.bimis.pcmc.priv.IDataPriv;
import com.valbetor.bimis.pcmc.priv.PrivDataBean;
import com.valbetor.bimis.pcmc.priv.PrivFactory;
import com.valbetor.funcpub.filemanager.bean.DocFileBean;
import com.valbetor.funcpub.filemanager.bean.FileInfoBean;
import com.valbetor.funcpub.filemanager.initIndex.DoSearch;
import com.valbetor.funcpub.filemanager.initIndex.ErgodicFiles;
import com.valbetor.funcpub.filemanager.initIndex.InitIndex;
import com.valbetor.funcpub.filemanager.util.DocFileHelper;
import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.index.CorruptIndexException;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

public class FileManagerActor extends Actor {

	private Log log = new Log(FileManagerActor.class);
	
	/**
	 * With neither id nor level this is the first expansion, answered with the subsystem list from
	 * a named query. Otherwise level gives the depth, and level 0 lists only directories because
	 * isFirst becomes onlyDir. Either way the nodes go through the privilege filter and are sent
	 * as JSON under "filetree".
	 */
	public void queryFileTree() throws JDOMException, Exception {
		String id = req.getReqDataStr("id"); //此参数在点击树节点的时候传递，即当前点击节点的code值。
		Integer level=req.getReqDataInteger("level");// 判断是点击 + 还是点击子系统所用到的参数 
		
		if(StringUtil.isNullOrEmpty(id)&&level==null){
			// id为空点击点击的是+号，查询系统名称数据
			List<ZTree> listBean = commonDao.queryByNamedSqlForList("filemanager-querySubsys", null);
			req.addRspData("filetree",JsonUtil.convertObject2Json(filteQueryData(listBean)));
		}else{
			String subName=req.getReqDataStr("code"); //点击+时，此参数为空，系统名称
			String path=req.getReqDataStr("path"); //点击+时，此参数为空  相对路径，例如外汇交易/a.txt
			boolean isFirst=false;
			if(level.compareTo(0)==0){
				isFirst=true;
			}
			//根据子系统和相对路径获取目录及文件。
			req.addRspData("filetree",JsonUtil.convertObject2Json(filteQueryData(getDirOrFileName(path,id,subName,level,isFirst))));
		}
	}
	
	/**
	 * 根据数据权限过滤
	 * @param listBean
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private List<ZTree> filteQueryData(List<ZTree> listBean) throws UnsupportedEncodingException{
		// If DOC data privilege is not started, the list passes unchanged. Otherwise a node is
		// kept once if its decoded path equals a granted filseq, lies below one, or is an ancestor
		// of one, and only the first two cases can make it editable. Example: a grant "/FX/deals"
		// and a node with no path and code "FX" give "/FX/"; "/FX/deals/" contains that, so the
		// node stays, read-only.
		IDataPriv idp=PrivFactory.getDataType("DOC");
		IDataPriv idpEditable=PrivFactory.getDataType("DOCEDITABLE");
		boolean ishasStart=idp.hasDataStart();
		HashSet<DocFileBean> fileSet=null;
		List<PrivDataBean> privBeanList=null;
		List<PrivDataBean> editPrivBeanList=null;
		List<ZTree> privList=null;
		if(ishasStart){
			privBeanList=idp.getDataPriv("");
			editPrivBeanList=idpEditable.getDataPriv("");
			fileSet=DocFileHelper.getPrivFilePath(privBeanList);
			String path="";
			privList=new ArrayList<ZTree>();
			for(ZTree zTree:listBean){
				zTree.setIsEditable(false);
				for(DocFileBean fileBean:fileSet){
					if(zTree.getPath()==null){
						path=File.separator+zTree.getCode()+File.separator;
					}else{
						path=URLDecoder.decode(zTree.getPath(),"UTF-8");
					}
					//权限中配置根目录
					if(path.equals(fileBean.getFilseq())){
						if(isEditable(editPrivBeanList,path)){
							zTree.setIsEditable(true);
						}
						privList.add(zTree);
						break;
					//权限中配置子目录
					}else if(path.indexOf(fileBean.getFilseq())!=-1){
						if(isEditable(editPrivBeanList,path)){
							zTree.setIsEditable(true);
						}
						privList.add(zTree);
						break;
					//点击+号时，利用此参数查询子目录
					}else if((fileBean.getFilseq()+File.separator).indexOf(path)!=-1){
						privList.add(zTree);
						break;
					}
				}
			}
		}else{
			privList=listBean;
		}
		return privList;
	}
/**
 * 验证是否有上传文件的权利
 * @param editPrivBeanList
 * @param path
 * @return
 */
	
	private boolean isEditable(List<PrivDataBean> editPrivBeanList,String path){
		// Editable as soon as any DOCEDITABLE grant's objtna occurs anywhere in the path as a
		// substring; an empty list gives false.
		for(PrivDataBean priv:editPrivBeanList){
			if(path.indexOf(priv.getObjtna())!=-1){
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * 根据路径参数获取子目录及文件
	 * @param relativePath　路径
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	private List<ZTree> getDirOrFileName(String relativePath,String pid,String subsysName,int level,boolean onlyDir) throws UnsupportedEncodingException {
		// Level 0 opens the subsystem folder right under the root. Deeper levels decode the client
		// path and return an empty list if it resolves outside the root or cannot be resolved.
		// Directories other than "index" become expandable nodes at level+1, and files are added
		// only when onlyDir is false, after all directories. Codes and paths are URL-encoded as
		// UTF-8, so later requests and filteQueryData decode them.
		String filePath=DocFileHelper.getRootPath();  // 获取根目录
		List<ZTree> firstDirList=new ArrayList<ZTree>();   // 保存第一层目录
		List<ZTree> firstFileList=new ArrayList<ZTree>();   // 保存第二层文件
		File file=null;
		//根目录
		if(level==0){
			file=new File(filePath+File.separator+subsysName);  // 根目录
		}else{
			//二级目录
			relativePath=URLDecoder.decode(relativePath, "UTF-8");  // 解码路径
			file=new File(DocFileHelper.getAbsolutePath(relativePath));  // 具体路径
			try{
				if(!isInsideRoot(file)){
					return firstDirList;
				}
			}catch(IOException e){
				return firstDirList;
			}
		}
		String tempPath="";   // 保存文件相对路径
		if(file.exists()){
			File[] files=file.listFiles();
			for(File f:files){
				tempPath=DocFileHelper.getRelativePath(f.getAbsolutePath());  //获取相对路径
				if(f.isDirectory()){											//判断具体路径是否为目录
					if(!"index".equals(f.getName())){
						ZTree fileTree=new ZTree(URLEncoder.encode(f.getName(), "UTF-8"),pid,f.getName(),"","ajax","fileBox",level+1,true,subsysName,URLEncoder.encode(tempPath,"UTF-8"));  //目录
						firstDirList.add(fileTree);
					}
				}else{
					if(!onlyDir){
						ZTree fileTree=new ZTree(URLEncoder.encode(f.getName(), "UTF-8"),pid,f.getName(),"","ajax","fileBox",level+1,false,subsysName,URLEncoder.encode(tempPath,"UTF-8"));  // 文件
						firstFileList.add(fileTree);
					}
				}
			}
		}
		firstDirList.addAll(firstFileList);
		return firstDirList;
	}
	
	
	public void addDir() throws JDOMException, UnsupportedEncodingException, BimisException {
		String path=req.getReqDataStr("path");
		String subName=req.getReqDataStr("subName");
		String dirName=req.getReqDataStr("dirName");
		path=URLDecoder.decode(path, "UTF-8");   // 解码
		String filePath=DocFileHelper.getAbsolutePath(path);  //获取绝对路径
		
		// If the decoded path is not on disk, the folder goes directly under the subsystem folder
		// instead.
		if(!(new File(filePath).exists())){
			filePath=DocFileHelper.getRootPath()+File.separator+subName;   //可能没有刷新页面时没有子目录检索条件
		}

		File file=new File(filePath+File.separator+dirName);
		boolean result;
		try{
			// An IOException from resolving the path counts as failure, as does mkdir on an
			// existing name or missing parent; both answer retCode 300.
			result=isInsideRoot(file)&&file.mkdir();  // 创建目录
		}catch(IOException e){
			result=false;
		}
		if(!result){
			this.req.addRspData((new Element("retCode")).setText("300"));
			this.req.addRspData((new Element("retMessage")).setText("创建目录失败！"));
		}else{
			DocFileBean f=new DocFileBean();
			f.setDirflg("0");
			f.setFileid(DBOprProxy.getNextSequenceNumber("bdss_base_file"));  //获取唯一标示ID
			f.setFilename(dirName);
			// The record stores the decoded parent path, not the new folder's path, with an id
			// from the bdss_base_file sequence.
			f.setFilseq(path);  			//保存相对路径
			f.setSubsys(DocFileHelper.getSysIdBySysName(subName));
			commonDao.save(f);
			commonDao.flushSession();
			this.req.addRspData((new Element("retMessage")).setText("创建目录成功。"));
			this.req.addRspData((new Element("retCode")).setText("200"));
			this.req.addRspData((new Element("callbackType")).setText("closeCurrent"));
		}
	}
	
	/**
	 * Paths arrive URL-encoded and joined with "|"; entries outside the root are skipped.
	 * docTypeMap collects each affected type once, so ErgodicFiles and the index cache are
	 * refreshed once per type.
	 */
	public void deleteDir() throws JDOMException, IOException {
		String paths=req.getReqDataStr("path");
		String subName=req.getReqDataStr("subName");
		String[] filesPath=paths.split("\\|");
		HashMap<String,String> docTypeMap=new HashMap<String,String>();
		for(String path:filesPath){
			path=URLDecoder.decode(path,"UTF-8");
			File file=new File(DocFileHelper.getAbsolutePath(path));   // 删除目录及文件
			if(!isInsideRoot(file)){
				continue;
			}
			if(file.isDirectory()){
				FileUtil.deleteDir(file);
			}else{
				file.delete();
			}
			String pName=file.getAbsolutePath();
			// Keeps the text after the subsystem folder, then cuts at the next separator. Example:
			// subName "FX" and "/docs/FX/deals/q1/a.txt" give "deals/q1/a.txt", then "deals".
			pName=pName.substring(pName.indexOf(subName)+subName.length()+File.separator.length());
			int index=pName.indexOf(File.separator);
			if(index>0){
				pName=pName.substring(0,pName.indexOf(File.separator));
			}	
			if((docTypeMap.get(pName))==null){
				docTypeMap.put(pName, pName);
			}
		}
		Iterator<String> it=docTypeMap.keySet().iterator();
		while(it.hasNext()){
			ErgodicFiles.addOrUpdateType(subName, it.next());
			InitIndex.getInstance().updateIndexCache();
		}
		
		this.req.addRspData((new Element("msg")).setText("success"));
	}
	
	/**
	 * Copies each stored file named by a filename element into the target folder, replacing a
	 * same-named file, then indexes all copies under the target's type as one batch. A path
	 * outside the root throws IOException, which goes to catchException.
	 */
	public void upload() throws IOException, JDOMException{
		CommonDao commonDao = null;
		InputStream in = null;
		FileOutputStream out = null;
		try{
			commonDao = new CommonDao(rootSession.getSubSession("bimis"));
			String subName=req.getReqDataStr("subName");
			DocFileHelper.getSysIdBySysName(subName);
			String pPath=req.getReqDataStr("path");
			pPath=URLDecoder.decode(pPath, "UTF-8");
			pPath=DocFileHelper.getAbsolutePath(pPath);
			Element ele = req.getReqData();
			List<Element> filenamelist = ele.getChildren("filename");
			List<List<File>> filesList=new ArrayList<List<File>>();
			List<File> files=new ArrayList<File>();
			 commonDao.beginTransaction();
		   for (Element filename : filenamelist){
			   String fileid = filename.getAttributeValue("fileid");
			   String name = filename.getAttributeValue("name");
			 
			   // A non-numeric fileid raises NumberFormatException, which ends the loop in the
			   // catch block.
			   Long fid = Long.parseLong(fileid);
			   BimisFile bf = BimisFile.getInfo(JrafSession.getCurrentRootSession(), fid);
			   in = bf.getFileDataAsStream();
			   String path=pPath+File.separator+name;
			   if(!isInsideRoot(new File(path))){
				   throw new IOException("非法的文件路径："+name);
			   }
			   if(new File(path).exists()){
				   new File(path).delete();
			   }
			   out = new FileOutputStream(new File(path));
			   byte[] buf = new byte[1024];
			   int b ;
			   while ((b = in.read(buf)) > 0)
			   {
				   out.write(buf, 0, b);
		   		}
			  
			   out.close();
			   in.close();
			   // Nulling the closed streams keeps the finally block from closing them again.
			   out = null;
			   in = null;
			   
			   files.add(new File(path));
		   }
		   commonDao.commitTransaction();
		   // createNewIndex takes a list of file lists, so all copies go in one inner list.
		   filesList.add(files);
		   String pName=new File(pPath).getAbsolutePath();
		   pName=pName.substring(pName.indexOf(subName)+subName.length()+File.separator.length());
			int index=pName.indexOf(File.separator);
			if(index>0){
				pName=pName.substring(0,pName.indexOf(File.separator));
			}
		   InitIndex.getInstance().createNewIndex(subName,pName, filesList);
		 
		}catch(Exception e){
			catchException(e);
		}finally{
			if(out!=null){
				out.close();
			}
			if(in!=null){
				in.close();
			}
		}
		
		this.req.addRspData((new Element("retMessage")).setText("上传成功。"));
		this.req.addRspData((new Element("retCode")).setText("200"));
		this.req.addRspData((new Element("callbackType")).setText("closeCurrent"));
	}
	
	/**
	 * 判断文件是否位于文档根目录下
	 * @param file
	 * @return
	 * @throws IOException
	 */
	private boolean isInsideRoot(File file) throws IOException{
		// Canonical paths resolve ".." and links before comparing. The trailing separator keeps
		// "/docsX" from matching root "/docs", and the root itself is not inside.
		String root=new File(DocFileHelper.getRootPath()).getCanonicalPath();
		String target=file.getCanonicalPath();
		String prefix=root.endsWith(File.separator)?root:root+File.separator;
		return target.startsWith(prefix);
	}
	
	/**
	 * Any exception, including a non-numeric number, is only logged, and the package is still
	 * returned.
	 */
	public Document queryDocFiles(){
		try{
			String subName=req.getReqDataStr("subName");
			String dircName=req.getReqDataStr("dircName");
			String type=req.getReqDataStr("type");
			String path=req.getReqDataStr("path");
			// With a path, dircName is replaced by the first segment below the subsystem folder,
			// but only if that path exists. Without one, the search folder is built from subName
			// and dircName.
			if(!StringUtil.isNullOrEmpty(path)){
				path=URLDecoder.decode(path, "UTF-8");
				path=DocFileHelper.getAbsolutePath(path);
				if((new File(path)).exists()){
					String name=new File(path).getAbsolutePath();
					name=name.substring(name.indexOf(subName)+subName.length()+File.separator.length());
					int index=name.indexOf(File.separator);
					if(index>0){
						name=name.substring(0,name.indexOf(File.separator));
					}
					dircName=name;
				}
			}else{
				path=DocFileHelper.getRootPath()+File.separator+subName+File.separator+dircName;
			}
			String keywords=req.getReqDataStr("keywords");
			String fileName=req.getReqDataStr("fileName");
			String number=req.getReqDataStr("number");
			if(keywords.equals("")){
				keywords=null;
			}
			if(fileName.equals("")){
				fileName=null;
			}
			
			List<FileInfoBean> fileList=new DoSearch().searchFiles(subName, dircName,type,keywords,fileName,number,path);
			IDataPriv idp=PrivFactory.getDataType("DOC",subName);
			boolean ishasStart=idp.hasDataStart();
			HashSet<DocFileBean> fileSet=null;
			List<PrivDataBean> privBeanList=null;
			List<FileInfoBean> privList = fileList;
			if(ishasStart){
				privBeanList=idp.getDataPriv(subName,"");
				fileSet=DocFileHelper.getPrivFilePath(privBeanList);
				privList=deleteNoPrivData(fileList,fileSet);
			}
			int pageno=req.getPageNo();
			int pagesize=Integer.parseInt(number);
			// recs is the hit count capped at number. A negative page size becomes 10000, and a
			// page past recs/pagesize+1 falls back to 1. Example: number "20", 15 hits and page 2
			// give recs 15 and 15/20+1 = 1, so page 1 is shown.
			int recs=0;
			if(privList.size()>Integer.parseInt(number)){
				recs=Integer.parseInt(number);
			}else{
				recs=privList.size();
			}
			if(pageno < 1)
				pageno = 1;
			if(pagesize < 0)
				pagesize=10000;
			if(pageno>recs/pagesize+1){
				pageno=1;
			}
			
			for(int i=((pageno-1)*pagesize);i<privList.size() && i<pageno*pagesize;i++){
				FileInfoBean bean = privList.get(i);
				if(i>=(pageno-1)*pagesize){
					Element rcd = bean.toXmlList();
					req.addRspData(rcd);
				}
			}
			buildPageInfo(req.getPkg(), pagesize, pageno, recs);
			setErrorNo("0");
		}catch(Exception e){
			log.logError(e.getMessage());
		}	
		return req.getPkg();
	}
	
	/**
	 * A file is kept if its path contains a granted filseq followed by a separator or equals one
	 * exactly. The break after the first match adds each file at most once.
	 */
	private List<FileInfoBean> deleteNoPrivData(List<FileInfoBean> fileList,HashSet<DocFileBean> fileSet){
		List<FileInfoBean> privList=new ArrayList<FileInfoBean>();
		for(FileInfoBean infoBean:fileList){
			for(DocFileBean fileBean:fileSet){
				if(infoBean.getFilePath().indexOf(fileBean.getFilseq()+File.separator)!=-1){
					privList.add(infoBean);
					break;
				}else if(infoBean.getFilePath().equals(fileBean.getFilseq())){
					privList.add(infoBean);
					break;
				}
			}
		}
		return privList;
	}
	
	/**
	 * "check" holds root-relative paths joined by "|". One path copies that file into the home
	 * data folder and returns it as a download. Several paths are zipped into a file named
	 * yyyyMMddHHmmss plus ".zip", and only zipName is returned. An empty field does nothing.
	 */
	public void packedFiles() throws JDOMException, IOException{
		String files=req.getReqDataStr("check");
		String subName=req.getReqDataStr("subName");
		String[] filesPath=null;
		FileInputStream in = null;
		FileOutputStream fos = null;
		ZipOutputStream out=null;
		try{
			if(!StringUtil.isObjNullOrEmpty(files)){
				filesPath=files.split("\\|");
			}
			if(filesPath!=null && filesPath.length==1){
				File file=new File(DocFileHelper.getAbsolutePath(filesPath[0]));
				if(!isInsideRoot(file)){
					throw new IOException("非法的文件路径："+file.getName());
				}
				String filePath=FileUtil.getHomePath()+"data"+File.separator+file.getName();
				byte[] buf=new byte[1024];
				int len;
				in=new FileInputStream(file);
				fos=new FileOutputStream(new File(filePath));
				while((len = in.read(buf))>0){
				  fos.write(buf,0,len);  
				}
				req.addRspFilePathName(filePath, file.getName());
			}else if(filesPath!=null){
				SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmss");
				String zipName=format.format(new Date());
				zipName=zipName+".zip";
				String zipPath=FileUtil.getHomePath()+"data"+File.separator+zipName;
				byte[] buf=new byte[1024];
				int len;
				out=new ZipOutputStream(new FileOutputStream(zipPath));
				out.setEncoding("gbk");//设置编码方式防止中文乱码的产生
				String fileName="";
				String parentPath="";
				Integer index=null;
				for(String strpath:filesPath){
					File file=new File(DocFileHelper.getAbsolutePath(strpath));
					if(!isInsideRoot(file)){
						throw new IOException("非法的文件路径："+file.getName());
					}
					in=new FileInputStream(file);
					fileName=file.getName();
					parentPath=file.getParent()+File.separator;
					// Entry names start below the subsystem folder, keeping the type and
					// sub-folder layout, e.g. "deals/q1/a.txt".
					parentPath=parentPath.substring(parentPath.indexOf(subName)+subName.length()+File.separator.length());
					out.putNextEntry(new ZipEntry(parentPath+fileName));
					while((len=in.read(buf))>0){ 
						out.write(buf,0,len); 
					} 
					out.closeEntry();
					in.close();
				}
				req.addRspData((new Element("Record")).addContent((new Element("zipName")).setText(zipName)));
			}
		}finally{
			if(in!=null){
				in.close();
			}
			if(fos!=null){
				fos.close();
			}
			if(out!=null){
				out.close();
			}
		}

	}

	/**
	 * Walks the decoded folder with ErgodicFiles.fileToList and indexes the result under the type
	 * taken from the first segment after subName.
	 */
	public void createIndex() throws JDOMException, BimisException, CorruptIndexException, IOException {
		String path=req.getReqDataStr("path");
		String subName=req.getReqDataStr("subName");
		path=URLDecoder.decode(path, "UTF-8");
		File file=new File(DocFileHelper.getAbsolutePath(path));
		String pName=file.getAbsolutePath();
		pName=pName.substring(pName.indexOf(subName)+subName.length()+File.separator.length());
		int index=pName.indexOf(File.separator);
		if(index>0){
			pName=pName.substring(0,pName.indexOf(File.separator));
		}	
		List<List<File>> files=ErgodicFiles.fileToList(file);
		InitIndex.getInstance().createNewIndex(subName, pName, files);
		
		this.req.addRspData((new Element("msg")).setText("success"));
	}
}
