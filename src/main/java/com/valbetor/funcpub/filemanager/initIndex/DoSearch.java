/*
 * Finds files in subsystem directories and returns them as FileInfoBean rows, searching by file
 * name, by full-text keywords against a Lucene index, or by listing every file. The constructor
 * takes the subsystem, directory and file map built by ErgodicFiles and loads short-name to
 * Chinese-name pairs from the database. searchFiles widens the search according to which of
 * subsystem and directory are known, calls searchIndex once per directory, merges the lists and
 * then filters them by extension. searchIndex chooses name search, keyword search, both (an
 * intersection) or a plain disk walk, depending on which criteria are null.
 */
package com.valbetor.funcpub.filemanager.initIndex;

import com.valbetor.funcpub.filemanager.bean.FileInfoBean;
import com.valbetor.funcpub.filemanager.bean.SysNameBean;
import com.valbetor.funcpub.filemanager.util.DocFileHelper;
import com.valbetor.funcpub.util.FileHelper;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * 封装对索引文件的查询操作方法
 * 
 * 
 */
public class DoSearch {

	/**
	 * 日志
	 */
	private Log log = new Log(DoSearch.class.getName());
	
	/**
	 * Maps subsystem short name to directory name to two file lists. This is the same map object
	 * ErgodicFiles holds, so in-place changes made by ErgodicFiles.addOrUpdateType show up here.
	 */
	public Map<String, Map<String, List>> sysMap;
	/**
	 * Maps subsystem short name to Chinese name. Every result bean gets its subName from this map,
	 * which is null for a short name that is missing here.
	 */
	public Map<String, String> toCnname;

	/**
	 * Suffix added to a directory path to reach that directory's Lucene index folder.
	 */
	private String index = File.separator + "index";
	
	public DoSearch() {
		this.sysMap = ErgodicFiles.getSysMap();
		if(toCnname==null){
	
			// Besides loading the names, this creates any missing subsystem folder under the root
			// as a side effect.
			this.toCnname = getSubsystem();
		}
	
	
	}
	/**
	 * 获取子系统中文缩写项
	 * 
	 * @return
	 */
	private Map<String, String> getSubsystem() {
		CommonDao commonDao = null;
		commonDao = new CommonDao(JrafSession.getCurrentRootSession());
		List<SysNameBean> listBean = commonDao.findByNamedQueryNoCache(
				"SysNameBean.getAllSubsys", new Object[0]);
		String path = DocFileHelper.getRootPath();
		// When the query returns null, toCnname is left unchanged and that value is returned.
		if (listBean != null) {
			Map<String, String> map = new HashMap<String, String>();
			for (SysNameBean bean : listBean) {
				map.put(bean.getShortName(), bean.getCnname());
				// Each subsystem in the table gets a folder under the root. mkdir creates only the
				// last level, so the root itself must already exist.
				File sysfile = new File(path + File.separator + bean.getShortName());
				if(!sysfile.exists()){
					sysfile.mkdir();
				}
			}
			toCnname = map;
		}
		return toCnname;
	}
	
	
	/**
	 * 查询出匹配的文件
	 * 
	 * @param subName
	 *            系统名称
	 * @param dircName
	 *            目录名称
	 * @param type
	 *            文件类型
	 * @param keywords
	 *            查询关键字
	 * @param fileName
	 *            文件名称
	 * @return 返回FileInfoBean对象
	 */
	@SuppressWarnings("unchecked")
	public List<FileInfoBean> searchFiles(String subName, String dircName,
			String type, String keywords, String fileName, String number,String parentPath) {
		String path = DocFileHelper.getRootPath();
		List<FileInfoBean> result = new ArrayList<FileInfoBean>();
	
			// Three cases follow: subsystem and directory both known, only the subsystem known, or
			// the subsystem not found.
			Map<String, List> subtypes = sysMap.get(subName);
		if (subtypes != null) {
			List fileList = subtypes.get(dircName);
			if (fileList != null) {
				/* 当子系统和目录已知时，执行下面的查询 */
				String dirPath = path + File.separator + subName
						+ File.separator + dircName;
				String indexPath = dirPath + index;
				// A caller-supplied parentPath is searched only when FileHelper.isWithinDir
				// accepts it, otherwise the result stays empty. With null, the directory itself is
				// the scope.
				if (parentPath == null || FileHelper.isWithinDir(dirPath, parentPath)) {
					result = searchIndex(subName, dircName, indexPath, keywords,
							fileName, number, parentPath == null ? dirPath : parentPath);
				}
			} else {
				/* 当子系统已知，查询子系统下的所有子目录 */
				Set set = subtypes.keySet();
				Iterator it = set.iterator();
				List<List<FileInfoBean>> list = new ArrayList<List<FileInfoBean>>();
				while (it.hasNext()) {
					// 得到子目录
					dircName = (String) it.next();
					parentPath = path + File.separator + subName
							+ File.separator + dircName;
					String indexpath = parentPath + index;
					List<FileInfoBean> bean = searchIndex(subName, dircName,
							indexpath, keywords, fileName, number,parentPath);
					list.add(bean);
				}
				for (List<FileInfoBean> l : list) {
					for (FileInfoBean f : l) {
						result.add(f);
					}
				}
			}
		} else {
			/* 当子系统未知，查询所有子系统，但是子目录是已知的 */
			Set set = sysMap.keySet();
			Iterator it = set.iterator();
			List<List<FileInfoBean>> list = new ArrayList<List<FileInfoBean>>();
			while (it.hasNext()) {
				subName = (String) it.next();
				Map<String, List> types = sysMap.get(subName);
				List fileList = types.get(dircName);
				if (fileList != null) {
					parentPath = path + File.separator + subName
							+ File.separator + dircName;
					String indexPath = parentPath + index;
					list.add(searchIndex(subName, dircName, indexPath,
							keywords, fileName, number,parentPath));
				} else {
					// The marker _filetype stands for all directories: every directory of each
					// subsystem is searched, and its hits go straight into result.
					if (dircName.equals("_filetype")) {
						Set set2 = types.keySet();
						Iterator it2 = set2.iterator();
						List<List<FileInfoBean>> list2 = new ArrayList<List<FileInfoBean>>();
						while (it2.hasNext()) {
							String dircName2 = (String) it2.next();
							parentPath = path + File.separator + subName
									+ File.separator + dircName2;
							String indexpath = parentPath + index;
							List<FileInfoBean> bean = searchIndex(subName,
									dircName2, indexpath, keywords, fileName,
									number,parentPath);
							list2.add(bean);
						}
						for (List<FileInfoBean> l : list2) {
							for (FileInfoBean f : l) {
								result.add(f);
							}
						}
					}
				}
			}
			// Hits from exact-directory matches are appended after any _filetype hits, so overall
			// order follows HashMap iteration.
			for (List<FileInfoBean> l : list) {
				for (FileInfoBean f : l) {
					result.add(f);
				}
			}

		}
		// _type means any type. Otherwise type is a list of extensions separated by _, so doc_pdf
		// keeps names ending in doc or pdf.
		if (type.equals("_type")) {
			return result;
		} else {
			List<FileInfoBean> list = new ArrayList<FileInfoBean>();
			for (FileInfoBean f : result) {
				/* 当文件类型项不为任意类型，循环判断文件类型是否匹配 */
				String[] types = type.split("_");
				for (int i = 0; i < types.length; i++) {
					if (f.getFileName().toLowerCase().endsWith(types[i])) {
						list.add(f);
					}
				}

			}
			return list;
		}
	}

	/**
	 * 根据文件名称和关键字查询，取其交集返回
	 * 
	 * @param subName
	 *            子系统
	 * @param dircName
	 *            目录名称
	 * @param keywords
	 *            关键字
	 * @param fileName
	 *            文件名称
	 * @return
	 */
	private List<FileInfoBean> searchIndex(String subName, String dircName,
			String path, String keywords, String fileName, String number,String parentPath) {
		// Here path is the index folder, and parentPath is the directory scope that every result
		// must fall under.
		List<FileInfoBean> result = new ArrayList<FileInfoBean>();
		if (fileName != null && keywords != null) {
			/* 当文件名称不为NULL和关键字不为NULL时，取交集作为返回值 */
			List<FileInfoBean> nameList = queryByFileName(subName, dircName,
					fileName, parentPath);
			List<FileInfoBean> fileList = queryByKeyWords(subName, path,
					dircName, keywords, number,parentPath);

			// The intersection matches on file name only, so same-named files in different
			// subfolders match each other. A name found k times in fileList adds f k times.
			for (FileInfoBean f : nameList) {
				for (FileInfoBean fi : fileList) {
					if (f.getFileName().equals(fi.getFileName())) {
						result.add(f);
					}
				}
			}
		} else if (fileName == null && keywords != null) {
			result = queryByKeyWords(subName, path, dircName, keywords, number,parentPath);
		} else if (fileName != null && keywords == null) {
			result = queryByFileName(subName, dircName, fileName, parentPath);
		} else if (fileName == null && keywords == null) {
			// With neither criterion, every file under parentPath is listed by walking the disk,
			// not by using sysMap or the index.
			List<FileInfoBean> fileList = new ArrayList<FileInfoBean>();
			result = query(fileList, subName, path, dircName, parentPath);
		}
		return result;
	}

	/**
	 * 查询该路径下是否有文件或目录
	 * 
	 * @param result
	 * @param subName
	 * @param path
	 * @param dircName
	 * @return
	 */
	private List<FileInfoBean> query(List<FileInfoBean> result, String subName,
			String path, String dircName,String parentPath) {
		// Strips the index suffix from path. path is only passed on to recursive calls; the
		// listing itself goes by parentPath.
		if (path.endsWith("index")) {
			path = path.substring(0, path.indexOf(index));
		}
		File file = new File(parentPath);
		File[] files = file.listFiles();
		// listFiles returns null when parentPath is not a readable directory, and the list built
		// so far is then returned unchanged.
		if (files == null) {
			return result;
		}
		for (File f : files) {
			if (f.isFile()) {
				FileInfoBean fileBean = new FileInfoBean();
				fileBean.setDircName(dircName);
				fileBean.setSubName(toCnname.get(subName));
				fileBean.setFileName(f.getName());
				// Integer division plus one, so 0 bytes shows 1KB and 2048 bytes shows 3KB.
				fileBean.setFileSize(f.length() / 1024 + 1 + "KB");
				fileBean.setFilePath(DocFileHelper.getRelativePath(f.getAbsolutePath()));				
				result.add(fileBean);
			} else if (f.isDirectory()) {
				// Skips any folder whose name ends in index, which keeps index folders out of the
				// listing. Files from other subfolders are added to the same shared result list.
				if (!f.getName().endsWith("index")) {
					String strpath = path + File.separator + f.getName();
					query(result, subName, strpath, dircName,f.getPath());
				}
			}
		}
		return result;
	}

	/**
	 * 根据文件名查找所在目录中所有相同文件名的文件，有可能包括两种类型
	 * 
	 * @param subName
	 * @param dircName
	 * @param fileName
	 */
	public List<FileInfoBean> queryByFileName(String subName, String dircName,
			String fileName, String parentPath) {
		List<FileInfoBean> result = new ArrayList<FileInfoBean>();
		// Uses the file lists cached in sysMap at scan time, so files added to disk after that are
		// not found. Both lists, supported types and other types, are searched.
		Map<String, List> filetypes = sysMap.get(subName);
		List<List<File>> list = filetypes.get(dircName);
		for (List<File> fileList : list) {//遍历所有指定目录下的文件list
			for (File f : fileList) {//比较选择文件名是否相同
				// Both tests are substring tests: the absolute path must contain parentPath and
				// the name must contain fileName, so rep matches report.doc.
				if((f.getAbsolutePath().indexOf(parentPath)>=0)&&f.getName().indexOf(fileName) >= 0) {//找到文件
					FileInfoBean bean = new FileInfoBean();
					bean.setDircName(dircName);
					bean.setFileName(f.getName());
					bean.setFilePath(DocFileHelper.getRelativePath(f.getAbsolutePath()));
					bean.setSubName(toCnname.get(subName));
					bean.setFileSize(f.length() / 1024 + 1 + "KB");
					result.add(bean);
				} 
			}
		}
		return result;
	}

	/**
	 * 根据关键字查询
	 * 
	 * @param subName
	 * @param path
	 * @param dircName
	 * @param keywords
	 * @param number
	 * @return
	 */
	public List<FileInfoBean> queryByKeyWords(String subName, String path,
			String dircName, String keywords, String number, String parentPath) {
		List<FileInfoBean> result = new ArrayList<FileInfoBean>();
		/* 建立标准分析器 */
		Analyzer analyzer = new StandardAnalyzer(Version.LUCENE_30);
		IndexSearcher is = null;
		try {
			Directory dir = FSDirectory.open(new File(path));
			is = new IndexSearcher(dir);
			/* 建立查询解析器 */
			QueryParser p = new QueryParser(Version.LUCENE_30, "contents", analyzer);
			Query qu = p.parse(keywords);
			// number caps the hit count. A non-numeric value throws NumberFormatException, which
			// is caught below and leaves the result empty.
			TopDocs hs = is.search(qu, Integer.parseInt(number));
			for (ScoreDoc scoreDoc : hs.scoreDocs) {
				FileInfoBean fileInfo = new FileInfoBean();
				Document doc = is.doc(scoreDoc.doc);
				/* 去除不在当前工作目录中的文件 */
				if (doc.get("path").indexOf(parentPath) != -1) {
					String pathTmp = doc.get("path");
					File fileTmp = new File(pathTmp);
					// Index entries whose file is no longer on disk are skipped.
					if (fileTmp.exists()) {
						fileInfo.setDircName(dircName);
						fileInfo.setSubName(toCnname.get(subName));
						fileInfo.setFileName(doc.get("title"));
						// The size comes from the indexed filelength field, not from the file on
						// disk.
						fileInfo.setFileSize(doc.get("filelength"));
						fileInfo.setFilePath(DocFileHelper.getRelativePath(pathTmp));
						result.add(fileInfo);
					}
				}
			}
		} catch (Exception e) {
			log.logError(e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					log.logError(e.getMessage());
				}
			}
		}
		return result;
	}

}
