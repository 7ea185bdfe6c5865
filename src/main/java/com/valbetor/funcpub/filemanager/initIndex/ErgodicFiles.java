/*
 * Scans the document root once, at class load, and builds a shared in-memory map from subsystem
 * folder name to resource folder name to two file lists: files with a supported extension and all
 * others. A second map records each resource folder's absolute path under the subsystem name
 * joined with the folder name. Both maps are static and handed out by reference to callers such as
 * DoSearch. addOrUpdateType rescans one folder and replaces its entry in place.
 */
package com.valbetor.funcpub.filemanager.initIndex;

import com.valbetor.funcpub.filemanager.util.DocFileHelper;
import com.valbetor.funcpub.util.SysConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 遍历指定路径下的文件
 * 
 * 
 */
public class ErgodicFiles {

	private static Map<String, Map<String, List>> sysMap;

	private static Map<String, String> indexMap;

	static
	{
		String path = SysConstants.FILEPATH;
		File docFile = new File(path);
		// indexMap must exist before initSearch runs, because subsystem() fills it.
		indexMap = new HashMap<String, String>();
		initSearch(docFile);
	}
	
	
	
	public static Map<String, Map<String, List>> getSysMap() {
		return sysMap;
	}
	
	public static void setSysMap(Map<String, Map<String, List>> sysMap) {
		ErgodicFiles.sysMap = sysMap;
	}
	
	public static Map<String, String> getIndexMap() {
		return indexMap;
	}

	public static void setIndexMap(Map<String, String> map) {
		indexMap = map;
	}

	/**
	 * 根据根目录路径，读取根目录下所有子系统
	 * 
	 * @param docFile
	 */
	private static void initSearch(File docFile) {
		// If the root is not an existing directory, listFiles returns null and the loop below
		// throws during class initialisation.
		File[] docFiles = docFile.listFiles();
		sysMap = new HashMap<String, Map<String, List>>();
		for (File file : docFiles) {
			// Only directories at the root become subsystems; loose files there are ignored.
			if (file.isDirectory()) {
				sysMap.put(file.getName(), subsystem(file));
			}
		}
	}

	/**
	 * 读取每个子系统下的结构，封装到map中
	 * 
	 * @param subsysDirFile
	 * @return
	 */
	private static Map<String, List> subsystem(File subsysDirFile) {
		File[] sysFiles = subsysDirFile.listFiles();
		Map<String, List> map = new HashMap<String, List>();
		for (File f : sysFiles) {
			if (f.isDirectory()) {
				// The key joins the two names with no separator, so the pairs ab+c and a+bc share
				// the key abc.
				indexMap.put(subsysDirFile.getName() + f.getName(), f.getAbsolutePath());
				map.put(f.getName(), fileToList(f));
			}
		}
		return map;
	}

	/**
	 * 把需要处理的文件放到list中，进行下一步的处理
	 * 
	 * @param f
	 * @return
	 */
	public static List<List<File>> fileToList(File f) {
		List<List<File>> fileList = new ArrayList<List<File>>();
		HashMap<String, String> typeMap = new HashMap<String, String>();
		// typeMap acts as a set of supported extensions, keyed by EnumFileType.toString, such as
		// doc and pdf.
		for (int i = 0; i < EnumFileType.values().length; i++) {
			typeMap.put(EnumFileType.values()[i].toString(),
					EnumFileType.values()[i].toString());
		}
		List<File> typeList = null;
		List<File> diffTypeList = new ArrayList<File>();
		typeList = new ArrayList<File>();
		getFileList(typeMap, typeList, diffTypeList, f);
		// Index 0 holds the supported files and index 1 the rest; DoSearch.queryByFileName
		// searches both.
		fileList.add(typeList);
		fileList.add(diffTypeList);
		return fileList;
	}

	/**
	 * 根据文件格式，分别放到不同的list中
	 * 
	 * @param typeMap
	 *            格式
	 * @param sameTypeList
	 *            与typeMap格式相同的文件
	 * @param diffTypeList
	 *            与typeMap格式不同的文件
	 * @param f
	 */
	private static void getFileList(HashMap<String, String> typeMap,
			List<File> sameTypeList, List<File> diffTypeList, File f) {
		File[] files = f.listFiles();
		String fileName = null;
		String fileType = null;
		for (File file : files) {
			fileName = file.getName();
			// The extension is the text after the last dot, so a.b.DOCX gives DOCX, which is
			// checked in lowercase. A name without a dot uses the whole name, so a file named pdf
			// counts as supported.
			fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
			// A supported file that can't be read fails this test and lands in the other list
			// through the last branch.
			if (file.isFile() && file.canRead()
					&& typeMap.get(fileType.toLowerCase()) != null) {
				sameTypeList.add(file);
			} else if (file.isDirectory() && !file.getName().equals("index")) {
				getFileList(typeMap, sameTypeList, diffTypeList, file);
			} else if (file.isFile()) {
				diffTypeList.add(file);
			}
		}
	}
	
	/**
	 * 添加或者更新资源目录
	 * @param subName
	 * @param typename
	 */
	public static void addOrUpdateType(String subName,String typename)
	{
		// The subsystem must already be in sysMap, otherwise map is null and the put below throws.
		Map<String, List> map = sysMap.get(subName);
		String path = DocFileHelper.getRootPath() + File.separator + subName + File.separator + typename;
		File file = new File(path);
		List list = fileToList(file);
		// Replaces the folder's lists inside the shared map, so DoSearch instances holding the
		// same map see the new lists.
		map.put(typename, list);
		indexMap.put(subName+typename, path);
	}
	
	
	
}
