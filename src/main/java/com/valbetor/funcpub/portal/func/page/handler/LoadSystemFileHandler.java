/*
 * Walks a subsystem directory under the web application's real path and returns its files as maps
 * with name, path and type keys. onInit calls initPageFile, which checks that the directory
 * resolves inside the context root. It then hands the directory to readFileProperties for a
 * recursive walk. onInit keeps the files with the requested extension and rewrites their paths
 * relative to the root. Failures are logged and give an empty or partial list rather than an
 * exception.
 */
package com.valbetor.funcpub.portal.func.page.handler;

import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadSystemFileHandler {
	private static Log log = new Log(LoadSystemFileHandler.class.getName());

	/**
	 * 读取子系统目录下的文件列表
	 * @return
	 */
	private static List<Map<String,Object>> initPageFile(String sysId){
		log.logInfo("LoadSystemFileHandler 初始化...");
		File oprDir = new File(FileUtil.getContextRealPath()+File.separator+sysId);
		// A missing directory is only logged; the walk below then sees neither a file nor a
		// directory and returns an empty list.
		if (!oprDir.exists() || !oprDir.isDirectory()) {
				log.logError("子系统目录不存在！"+FileUtil.getContextRealPath()+File.separator+sysId);
		}
		
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		try {
			File baseDir = new File(FileUtil.getContextRealPath()+File.separator);
			// Canonical paths resolve "..", so a sysId such as "../x" that lands outside the
			// context root gets an empty list here.
			if (!isInsideDir(baseDir, oprDir)) {
				log.logError("子系统目录无效！"+sysId);
				return list;
			}
			list = readFileProperties(oprDir.getAbsolutePath());
		} catch (FileNotFoundException e) {
			log.logError(e.getMessage());
			
		} catch (IOException e) {
			log.logError(e.getMessage());
		}
		
		return list;
	}
	
	private static boolean isInsideDir(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// Appending the separator keeps a sibling such as /app2 from passing as inside /app; a
		// base already ending in one, like a filesystem root, is used as is.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	
	
	/**
	 * 只返回页面文件
	 * @param sysId
	 * @param suffix
	 * @return
	 */
	public static List<Map<String,Object>> onInit(String sysId,String suffix){
		List<Map<String,Object>> pageList = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> list = initPageFile(sysId);
		for (Map<String, Object> map : list) {
			String fileName = String.valueOf(map.get("name"));
			String filePath = String.valueOf(map.get("path"));
			// A null or empty suffix selects nothing. Matching maps are changed in place: with
			// root C:\app, the path C:\app\sys\a\b.jsp becomes \sys\a\b.jsp and then /sys/a/b.jsp.
			if((!StringUtil.isNullOrEmpty(suffix))&&fileName.endsWith("."+suffix)){
				map.put("path", filePath.replace(FileUtil.getContextRealPath(),"").replaceAll("\\\\", "/"));
				pageList.add(map);
			}
		}
		return pageList;
	}
	
	
	
	
	/**
	 * 递归遍历指定文件夹中的文件属性（名称、路径、类型）
	 * @param path 指定文件夹路径
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static List<Map<String,Object>> readFileProperties(String path) throws FileNotFoundException, IOException{
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		try {
			File file = new File(path);
			// 如果根据路径获取的是文件而非文件夹，就直接记录其属性
			if (file.isFile()) {
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("name", file.getName());
				map.put("path", file.getPath());
				map.put("type", "file");
				list.add(map);
			} else if (file.isDirectory()) {  //还是文件夹   
	 
				String[] fileList = file.list();
				// list() returns null when the directory cannot be read, so the loop is skipped
				// rather than failing.
				if (fileList == null) {
					log.logError("无法读取目录：" + path);
					return list;
				}
				for (int i = 0; i < fileList.length; i++) {
					File readfile = new File(path + File.separator + fileList[i]);
					if (readfile.isFile()) {
						Map<String,Object> map = new HashMap<String,Object>();
						map.put("name", readfile.getName());
						map.put("path", readfile.getPath());
						map.put("type", "file");
						list.add(map); 
					} else if (readfile.isDirectory()) {
						String new_path = path + File.separator + fileList[i];  
						// Subdirectories are walked depth-first and their files appended, so the
						// result is flat, holds no directory entries and every type is "file".
						List<Map<String,Object>> sonList = readFileProperties(new_path);  
						list.addAll(sonList);
					}
				}
			}
		} catch (FileNotFoundException e) {
			log.logError(e.getMessage());
			log.logInfo("读取指定文件夹路径下的文件属性 失败！");
		}
		return list;
	}

}
