/*
 * Scans a page file on disk for <sc:...> custom tags and turns each tag into a map of its element
 * attributes (id, name, tag type, privid, privdesc). getSysPageElementList reads the whole file as
 * UTF-8, finds tags with SC_FORM_PATTERN, and locates each attribute value by pairing a PREFIX
 * regex, whose end is where the value starts, with a SUFFIX regex, whose end is just past where it
 * stops. Both loadSysPage overloads call it and log around it; the second keeps only elements not
 * marked "0". onInit and onDestroy do nothing, so the class keeps no state besides its static
 * logger.
 */
package com.valbetor.funcpub.portal.func.element;

import com.valbetor.jraf.services.Initializer;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

/**
 * description: 功能页面的初始化类，主要处理BIMIS框架中页面元素的初始化工作
 */
public class PageElementInitializer implements Initializer {
	/**
	 * 日志对象
	 */
	private static Log log = new Log(PageElementInitializer.class);
	
	/**
	 * Matches one <sc:...> tag whose name does not start with form, optd, fmt, doPost, message,
	 * priv, flowpriv or datapriv; the lazy body stops at the first > not preceded by %, so a JSP
	 * %> inside an attribute does not end the tag.
	 */
	private static final String SC_FORM_PATTERN = "<sc:(?!form|optd|fmt|doPost|message|priv|flowpriv|datapriv)[\\s|\\S]*?[^%]>";
	
	private static final String SC_ELEMENT_ID_PREFIX = "<sc:(\\w+)[\\s|\\S]*\\sid=['|\"]";
	
	/**
	 * Each SUFFIX pattern ends one character after the closing quote, which is why callers use
	 * end() - 2; e.g. in <sc:button id="b1" name=... the match ends after the space that follows
	 * "b1", end() - 1 is that space and end() - 2 is the closing quote, which substring then
	 * excludes.
	 */
	private static final String SC_ELEMENT_ID_SUFFIX = "<sc:(\\w+)[\\s|\\S]*\\sid=['|\"][\\w|-|.|#|$]*['|\"][\\s|>|/>]";
	
	private static final String SC_ELEMENT_PRIVID_PREFIX = "<sc:(\\w+)[\\s|\\S]*\\sprivid=['|\"]";
	
	private static final String SC_ELEMENT_PRIVID_SUFFIX = "<sc:(\\w+)[\\s|\\S]*\\sprivid=['|\"][\\w|-]*['|\"][\\s|>|/>]";
	
	private static final String SC_ELEMENT_PRIVDESC_PREFIX = "<sc:(\\w+)[\\s|\\S]*\\sprivdesc=['|\"]";
	
	private static final String SC_ELEMENT_PRIVDESC_SUFFIX = "<sc:(\\w+)[\\s|\\S]*\\sprivdesc=['|\"][^\\'\"]*['|\"][\\s|>|/>]";
	
	private static final String SC_ELEMENT_NAME_PREFIX = "<sc:(\\w+)[\\s|\\S]*\\sname=['|\"]";
	
	private static final String SC_ELEMENT_NAME_SUFFIX = "<sc:(\\w+)[\\s|\\S]*\\sname=['|\"][\\w|-|.|#|$]*['|\"][\\s|>|/>]";
	
	private static final String SC_ELEMENT_TYPE_PREFIX = "<sc:";
	
	private static final String SC_ELEMENT_TYPE_SUFFIX = "<sc:(\\w+)\\s";
	
	/**
	 * 初始化时不做处理
	 * 
	 * @see com.valbetor.jraf.services.Initializer#onInit(org.jdom.Element)
	 */
	public void onInit(Element stepConf) {
	}
	
	/**
	 * 方法功能：加载页面，获取页面下所有页面元素信息
	 * @param pageURL 页面所在路径
	 */
	public static List<Map<String, Object>> loadSysPage(String pageURL){
		
		log.logInfo("开始加载页面...");
		
		//页面的页面元素信息
		List<Map<String, Object>> elementList = getSysPageElementList(pageURL);
		
		log.logInfo("页面数据加载完成...");
		
		return elementList;
	}
	
	/**
	 * 方法功能：加载页面，获取有功能权限点的页面元素信息
	 * @param pageURL 页面所在路径
	 * @param isPriv 功能权限点
	 */
	public static List<Map<String, Object>> loadSysPage(String pageURL, Boolean isPriv){
		
		log.logInfo("开始加载页面...");
		
		//页面的页面元素信息
		List<Map<String, Object>> elementList = getSysPageElementList(pageURL);
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		//循环判断是否符合功能权限点的页面元素
		for (Map<String, Object> map : elementList) {
			// Keeps elements whose isPriv is "1" or null; "0" is only written when the page has at
			// least one privid, so on a page without any privid every element is returned.
			if(!"0".equals(map.get("isPriv"))){
				list.add(map);
			}
		}
		log.logInfo("页面数据加载完成...");
		
		return list;
	}
	
	/**
	 * 方法功能：加载系统页面信息
	 * @param pageURL 页面路径
	 * @return 页面元素信息列表
	 */
	public static List<Map<String, Object>> getSysPageElementList(String pageURL){
		
		List<Map<String, Object>> elementList = new ArrayList<Map<String, Object>>();
		
		FileInputStream in = null;
		
		//取页面内容
		File file = new File(pageURL); 
		
		// A missing file gives an empty list, not an error.
		if(!file.exists()) return elementList;
		
		// 页面文件内容
		String pageContent = "";
		
		// If reading fails the error is logged and pageContent stays empty, so the tag loop below
		// finds nothing.
		try {
			
			in = new FileInputStream(file);
			
			// 取文件全部内容
			byte[] byteStr = FileUtil.getBytes(in);
			
			// 将文件内容转成字符串
			pageContent = new String(byteStr, "UTF-8");
			
		} catch (FileNotFoundException e) {
			
			log.logError(e.getMessage());
			
			log.logDebug("文件未找到！", e);
 
		} catch (IOException e) {
			
			log.logError(e.getMessage());
			
			log.logDebug("IO 流错误！", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {}
			}
		}
		
		Matcher matcher_form = Pattern.compile(SC_FORM_PATTERN, Pattern.CASE_INSENSITIVE).matcher(pageContent);
		
		//页面是否有权限点的标识，true 表示有
		boolean flag = false;
		
		// Each matched tag yields one attribute map.
		while (matcher_form.find()) {
			
			Map<String, Object> map = new HashMap<String, Object>();
			
			String tempStr = matcher_form.group();
			
			//获取权限点获取的位置
			Matcher prividPrefix = Pattern.compile(SC_ELEMENT_PRIVID_PREFIX, Pattern.CASE_INSENSITIVE).matcher(tempStr);
			
			Matcher prividSuffix = Pattern.compile(SC_ELEMENT_PRIVID_SUFFIX, Pattern.CASE_INSENSITIVE).matcher(tempStr);
			
			boolean privFlag = prividPrefix.find();
			
			// An absent attribute leaves both start and end at 0, and substring(0, 0) then yields
			// an empty string.
			int startPrivId = privFlag ? prividPrefix.end() : 0;
			
			int endPrivId = prividSuffix.find() ? prividSuffix.end() - 2 : 0;
			
			// Once any tag has a privid attribute, flag stays true for the rest of the page.
			flag = privFlag ? true : flag;
			
			//获取id所在的位置
			Matcher idPrefix = Pattern.compile(SC_ELEMENT_ID_PREFIX, Pattern.CASE_INSENSITIVE).matcher(tempStr);
			
			Matcher idSuffix = Pattern.compile(SC_ELEMENT_ID_SUFFIX, Pattern.CASE_INSENSITIVE).matcher(tempStr);
			
			int startId = idPrefix.find() ? idPrefix.end() : 0;
			
			int endId = idSuffix.find() ? idSuffix.end() - 2 : 0;
			
			//获取name所在的位置
			Matcher namePrefix = Pattern.compile(SC_ELEMENT_NAME_PREFIX, Pattern.CASE_INSENSITIVE).matcher(tempStr);
			
			Matcher nameSuffix = Pattern.compile(SC_ELEMENT_NAME_SUFFIX, Pattern.CASE_INSENSITIVE).matcher(tempStr);
			
			int startName = namePrefix.find() ? namePrefix.end() : 0;
			
			int endName = nameSuffix.find() ? nameSuffix.end() - 2 : 0;
			
			//获取type所在的位置
			Matcher typePrefix = Pattern.compile(SC_ELEMENT_TYPE_PREFIX, Pattern.CASE_INSENSITIVE).matcher(tempStr);
			
			Matcher typeSuffix = Pattern.compile(SC_ELEMENT_TYPE_SUFFIX, Pattern.CASE_INSENSITIVE).matcher(tempStr);
			
			int startType = typePrefix.find() ? typePrefix.end() : 0;
			
			// The type suffix includes the whitespace after the tag name, hence end() - 1; e.g.
			// for "<sc:button id=..." the prefix ends at 4, the suffix at 11, and substring(4, 10)
			// gives "button".
			int endType = typeSuffix.find() ? typeSuffix.end() - 1 : 0;
			
			//获取privdesc所在的位置
			Matcher privdescPrefix = Pattern.compile(SC_ELEMENT_PRIVDESC_PREFIX, Pattern.CASE_INSENSITIVE).matcher(tempStr);
			
			Matcher privdescSuffix = Pattern.compile(SC_ELEMENT_PRIVDESC_SUFFIX, Pattern.CASE_INSENSITIVE).matcher(tempStr);
			
			int startPrivdesc = privdescPrefix.find() ? privdescPrefix.end() : 0;
			
			int endPrivdesc = privdescSuffix.find() ? privdescSuffix.end() - 2 : 0;
			
			// If a prefix matches but its suffix does not, for instance because the value holds a
			// character outside the suffix's class, the end index is 0 and substring throws; the
			// map then stays empty, and the step below adds that empty map only once.
			try{
				
				//截取各属性值
				String privid = tempStr.substring(startPrivId, endPrivId);
				
				String id = tempStr.substring(startId, endId);
				
				String name = tempStr.substring(startName, endName);
				
				String type = tempStr.substring(startType, endType);
				
				String privdesc = tempStr.substring(startPrivdesc, endPrivdesc);
				
				// 保存功能编号。如果功能权限标识为空，取id的值；否则取功能权限标识的值
				map.put("funcInputId", StringUtil.isNullOrEmpty(privid) ? id : privid);
				
				// 保存页面元素标识
				map.put("funcInputCode", name);
				
				// 保存功能名称以及页面元素名。如果功能权限描述为空，取name的值；否则取功能权限描述的值
				map.put("funcInputName", StringUtil.isNullOrEmpty(privdesc) ? name : privdesc);
				
				// 保存页面元素类型
				map.put("funcInputType", type);
				
				//是否有功能权限点
				map.put("isPriv", StringUtil.isNullOrEmpty(privid) ? null : "1");
				
			}catch (Exception e) {
				
				log.logError("正则表达式匹配错误！匹配字符串："+tempStr);
				
			}finally {
				try {
					in.close();
				} catch (IOException e) {}
			}

			//去重后保存页面元素信息
			if(!elementList.contains(map)){
				
				// contains compares maps by their entries, so tags with identical attribute values
				// produce a single element.
				elementList.add(map);
			}
		}
		
		//页面有权限点时，无权限点的页面元素标记为"0"
		if(flag){
			
			// This runs only after every tag is seen, because only then is it known whether the
			// page uses privid; null isPriv becomes "0" and "1" is kept.
			for(int i = 0; i < elementList.size(); i++){
				
				Map<String, Object> map = elementList.get(i);
				
				map.put("isPriv", map.get("isPriv") == null ? "0" : map.get("isPriv"));
				
				elementList.set(i, map);
			}
		}
		
		return elementList;
	}
	 
	/** 
	 * @see com.valbetor.jraf.services.Initializer#onDestroy(org.jdom.Element)
	 */
	public void onDestroy(Element stepConf) {
	}
}
