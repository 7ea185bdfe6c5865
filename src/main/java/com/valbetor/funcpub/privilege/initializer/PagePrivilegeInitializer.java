/*
 * Collects the privilege control items declared in JSP pages and caches them in a static map
 * nested as system code, then page namespace, then privid. Pages are found by walking each
 * subsystem's directory, whose code and name come from a named query, and each extra directory
 * listed in the config. Config is read from every pcmc-sysconfig.xml under the config path: the
 * pagepriv element supplies the tag types to keep and the extra directories. The fields
 * currentSystemName and currentSystemCode must be set before each directory scan, because every
 * node created is stamped with them. onInit fills the cache; refreshPagePriv empties it, and
 * getAllPrivItem reloads it on its next call.
 */
package com.valbetor.funcpub.privilege.initializer;

import com.valbetor.funcpub.entity.PcmcSubsys;
import com.valbetor.funcpub.privilege.bean.PageNode;
import com.valbetor.funcpub.privilege.bean.PagePrivilegeNode;
import com.valbetor.funcpub.privilege.bean.SystemNode;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.Initializer;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Constants;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JDomUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>
 * Description: 初始化加载页面权限信息。
 * </p>
 * 
 */
public class PagePrivilegeInitializer implements Initializer {

    private Log log = new Log(PagePrivilegeInitializer.class);

    /**
     * Static, so every instance shares one cache. Insertion order follows scan order.
     */
    private static LinkedHashMap<String, SystemNode> privItems = new LinkedHashMap<String, SystemNode>();

    /**
     * Set by loadPagePrivConfig and cleared by refreshPagePriv; getAllPrivItem reloads whenever it
     * is false.
     */
    private static boolean hasInit = false;

    public static final String APPLICATIONS = "applications";
    public static final String PAGE_PRIV_NODE = "pagepriv";

    public static final String PAGE_PRIV_CONTROL = "control";
    public static final String PAGE_PRIV_CONTROL_TYPE = "type";

    public static final String PAGE_PRIV_ADD_CHECK_LIST = "addchecklist";
    public static final String PAGE_PRIV_ADD_CHECK = "check";
    public static final String PAGE_PRIV_ADD_CHECK_SYSTEMCODE = "systemcode";
    public static final String PAGE_PRIV_ADD_CHECK_SYSTEMNAME = "systemname";
    
    public static final String KEY_SPLIT = "#";
    
	/**
	 * Neither end sets DOTALL, so '.' stops at line breaks and a match never spans lines. It is
	 * applied to the first line as a file filter and to the whole content to pull out that comment
	 * line.
	 */
	private final String regPageTitle = ".*<%--.*?privcontrole:.*?--%>.*";
	/**
	 * The greedy groups back off to the last "; modulecode:" and the last ';'. For example, "<%--
	 * privcontrole: title:Leave; modulecode:WF01; --%>" gives title "Leave" and module code
	 * "WF01".
	 */
	private final String regTitle = "^.*title:(.+);\\s*modulecode:(.+);.*$";
	/**
	 * Not final because getFilePrivilegeItems switches it to match sc:flowpriv. The [^>] part
	 * keeps the namespace attribute inside a single tag.
	 */
	private String regNamespace = "<sc:priv[^>]*?namespace=['|\"](\\S+?)['|\"][\\s|\\S]*?>";
	/**
	 * The lazy tail stops at the first '>' after the tag name, so each find yields one opening
	 * tag.
	 */
	private final String regSCItem = "<sc:(\\w+)\\s[\\s|\\S]*?>";
	// 授权范围项目标签类型
	private final String regNodeType = "<sc:(\\w+)\\s[\\s|\\S]*?>";
	// 授权范围项目privid属性
	private final String regPrivId = "^<sc:(\\S+)\\s[\\s|\\S]*privid=['|\"]([\\S]+?)['|\"][\\s|\\S]*$";
	// 授权范围项目privdesc属性
	private final String regPrivDesc = "^[\\s|\\S]*privdesc=['|\"]([\\S]+?)['|\"][\\s|\\S]*$";
	// 包含文件标签和属性
	private final String regIncludeFile = "<%@\\s*?include[\\s|\\S]*?file=['|\"](\\S+?)['|\"][\\s|\\S]*?%>";
	/**
	 * Matches jsp:include tags; regIncludeFile above matches the include directive form.
	 */
	private final String regIncludeFileTag = "<jsp:include[\\s|\\S]*?page=['|\"](\\S+?)['|\"][\\s|\\S]*?>";
			
    // 需要过滤的标签
    private static List<String> filterNodeType = null;
    
    
    /**
     * Assigned before each scan and copied into every PagePrivilegeNode that getAllPrivNode
     * creates.
     */
    private String currentSystemName = "";
    private String currentSystemCode = "";

    /**
     * 遍历加载所有页面权限控制项
     */
    private void loadAllPrivPage(String path) {

        // An empty path falls back to the web root.
        if (StringUtil.isNullOrEmpty(path)) {
            path = FileUtil.getContextRealPath();
        }

        File fileDir = new File(path);
        if (!fileDir.exists()) {
            return;
        }

        // The filter does double duty. For a directory it recurses inside accept and returns
        // false, so subdirectories are walked during the listing but never returned. A file is
        // returned only when its name ends in "jsp" and its first line matches regPageTitle.
        for (File privPageFile : fileDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                File tempFile = new File(dir.getAbsolutePath() + File.separator + name);
                // 判断是否为文件夹
                if (tempFile != null && tempFile.isDirectory()) {
                    loadAllPrivPage(tempFile.getAbsolutePath());
                    // 判断是否为Jsp文件
                } else if (tempFile.isFile() && name.endsWith("jsp")) {

                	try {
                		FileReader fr = new FileReader(tempFile);
                		BufferedReader br = new BufferedReader(fr);
                		// Only the first line is tested, so the privcontrole comment must be on
                		// line one for a page to be scanned.
                		String pagePrivDesc = br.readLine(); // 第一行内容
                		fr.close();
                		br.close();
                		// An empty file has no first line and is rejected.
                		if (pagePrivDesc == null) {
                			return false;
                		}
                		Matcher matcher = Pattern.compile(regPageTitle).matcher(pagePrivDesc);
                		if (matcher.matches()) {
                			return true;
                		}else{
                			return false;
                		}
					} catch (FileNotFoundException e) {
						log.logError(e.getMessage());
					} catch (IOException e) {
						log.logError(e.getMessage());
					}
                } else {
                    return false;
                }
                return false;
            }
        })) {
            // Each top-level page gets a fresh list, so privid de-duplication in containPrivId
            // covers that page and its includes only. putDataToCache de-duplicates across pages.
            List<PagePrivilegeNode> nodes = new ArrayList<PagePrivilegeNode>();
            getAllPrivNode(privPageFile, nodes);
            if (nodes != null && !nodes.isEmpty()) {
                putDataToCache(nodes);
            }
        }
    }

    /**
     * 获取指定文件的所有权限控制项，需要手动转换jsp文件的相对路径地址为绝对路径
     * 
     * @param privPageFile 页面文件
     * @param nodes 收集到的权限控制项
     */
    private void getAllPrivNode(File privPageFile, List<PagePrivilegeNode> nodes) {
        if (privPageFile == null || !privPageFile.exists()) {
            return;
        }

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(privPageFile);
            byte[] byteStr = FileUtil.getBytes(fis);
            // Content is always decoded as UTF-8.
            String pageContent = new String(byteStr, "UTF-8");

            String pageTitle = null;
            // Drops the last four characters, e.g. "leave_form.jsp" becomes "leave_form".
            String pageName = privPageFile.getName().substring(0, privPageFile.getName().length() - 4);
            String moduleCode = null;
            String pageNamespace = null;

            // 匹配页面注释
            Matcher descMatcher = Pattern.compile(regPageTitle).matcher(pageContent);
            // Every early return below comes before include scanning. A page missing the comment,
            // title, module code or namespace therefore adds nothing, and its includes are not
            // visited.
            if (!descMatcher.find()) {
                return;
            }
            
            // Because '.' excludes line breaks, group() is just the line holding the comment.
            String pageDesc = descMatcher.group();
            Pattern regTitlePattern = Pattern.compile(regTitle);
            Matcher regTitleMatcher = regTitlePattern.matcher(pageDesc); 
            if(regTitleMatcher.matches()){
            	pageTitle = regTitleMatcher.group(1);
            	moduleCode = regTitleMatcher.group(2);
            }
            
            if (StringUtil.isNullOrEmpty(pageTitle) || StringUtil.isNullOrEmpty(moduleCode)){
                return;
            }

            Matcher namespaceMatcher = Pattern.compile(regNamespace).matcher(pageContent);
            if (!namespaceMatcher.find()) {
                return;
            }
            // Only the first sc:priv tag in the content supplies the namespace.
            pageNamespace = namespaceMatcher.group(1);
            if (StringUtil.isNullOrEmpty(pageNamespace)) {
                return;
            }

            // 标签对象
            Pattern regNodeTypePattern = Pattern.compile(regNodeType);
            Pattern regPrivIdPattern = Pattern
                    .compile(regPrivId);
            Pattern regPrivDescPattern = Pattern.compile(regPrivDesc);
            Matcher tempMatcher = null;

            // 解析文件内容
            String privid = null;
            String privdesc = null;
            String nodeType = null;

            // 匹配授权范围项目
            Matcher elementMatcher = Pattern.compile(regSCItem).matcher(pageContent);

            while (elementMatcher.find()) {

                String privElmStr = elementMatcher.group();

                tempMatcher = regNodeTypePattern.matcher(privElmStr);
                // Uses the same pattern as regSCItem on a string that pattern just matched, so
                // this check passes for each tag found.
                if (!tempMatcher.matches()) {
                    continue;
                }
                nodeType = tempMatcher.group(1);
                // 只处理配置中指定的标签类型
                if (!filterNodeType.contains(nodeType)) {
                	continue;
                }

                tempMatcher = regPrivIdPattern.matcher(privElmStr);
                // The pattern is anchored and greedy before privid, so the last privid attribute
                // in the tag is taken. Tags without one are skipped.
                if (tempMatcher.matches()) {
                    nodeType = tempMatcher.group(1);
                    privid = tempMatcher.group(2);
                    if (StringUtil.isNullOrEmpty(privid)) {
                        continue;
                    }
                } else {
                    continue;
                }

                // A tag is kept only when both privid and privdesc are non-empty.
                tempMatcher = regPrivDescPattern.matcher(privElmStr);
                if (tempMatcher.matches()) {
                    privdesc = tempMatcher.group(1);
                    if (StringUtil.isNullOrEmpty(privdesc)) {
                        continue;
                    }
                } else {
                    continue;
                }

                // Within one page list, the first tag with a given privid wins.
                if (!containPrivId(nodes, privid)) {
                    nodes.add(new PagePrivilegeNode(currentSystemName, currentSystemCode, pageTitle, pageName,
                            moduleCode, pageNamespace, nodeType, privid, privdesc, "1", null));
                    
                }
            }

	        // 获取页面包含文件对应的权限项
	        Matcher includeMatcher = Pattern.compile(regIncludeFile).matcher(pageContent);
	
	        // Include paths are resolved against the web root, not the including page. A leading
	        // '/' or '\' is used as is; otherwise a separator is inserted, e.g. "common/head.jsp"
	        // becomes root + "/common/head.jsp". Included pages add to the same list using their
	        // own title and namespace but the current system code.
	        while (includeMatcher.find()) {
	            String fileName = includeMatcher.group(1);
	        	if (!StringUtil.isNullOrEmpty(fileName)) {
	                getAllPrivNode(new File(FileUtil.getContextRealPath() + (fileName.startsWith("/")||fileName.startsWith("\\") ? "" : File.separator) + fileName), nodes);
	            }
	        }
	        
	        // 获取页面包含文件对应的权限项
	        Matcher includeTagMatcher = Pattern.compile(regIncludeFileTag).matcher(pageContent);

	        // The same resolution is applied to jsp:include page attributes.
	        while (includeTagMatcher.find()) {
	            String fileName = includeTagMatcher.group(1);
	        	if (!StringUtil.isNullOrEmpty(fileName)) {
	                getAllPrivNode(new File(FileUtil.getContextRealPath() + (fileName.startsWith("/")||fileName.startsWith("\\") ? "" : File.separator) + fileName), nodes);
	            }
	        }


        } catch (IOException e) {
            log.logError("解析权限节点错误！", e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                log.logError("解析权限节点错误！", e);
            }
        }
    }

    /**
     * Linear scan. A null or empty list or privId returns false.
     */
    private boolean containPrivId(List<PagePrivilegeNode> list, String privId) {
        if (list == null || list.isEmpty() || StringUtil.isNullOrEmpty(privId)) {
            return false;
        }
        for (PagePrivilegeNode node : list) {
            if (node != null && !StringUtil.isNullOrEmpty(node.getPrivId()) && privId.equals(node.getPrivId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onInit(Element stepConf) {
        loadPagePrivConfig();
    }

    /**
     * initControlType must run first, because getAllPrivNode filters tags by the types it sets.
     * Any exception is logged and ends the rest of this config element.
     */
    private void loadPrivDataToCache(Element configElement) {
        try {
            // 初始化页面权限控制标签类型
            initControlType(configElement);

            JrafSession session = JrafSession.getCurrentRootSession();
            CommonDao commonDao = new CommonDao(session);
            List<PcmcSubsys> list = commonDao.queryByNamedSqlForList("com.valbetor.funcpub.mybatis.public.common.querySubsys", null);

            for (PcmcSubsys sys : list) {
                currentSystemName = sys.getCnname();
                currentSystemCode = sys.getShortname();
                // A subsystem's pages live in the web-root subdirectory named after its short
                // name.
                loadAllPrivPage(FileUtil.getContextRealPath() + File.separator + sys.getShortname());
            }

            // 加载额外配置的项目页面权限
            Element addCheckElm = configElement.getChild(PAGE_PRIV_ADD_CHECK_LIST);
            if (addCheckElm != null) {
                List<Element> addCheckList = addCheckElm.getChildren(PAGE_PRIV_ADD_CHECK);
                for (int i = 0; addCheckList != null && i < addCheckList.size(); i++) {
                    Element checkElm = addCheckList.get(i);
                    if (checkElm != null) {
                        // If either attribute is missing, getAttribute returns null. The resulting
                        // exception reaches the outer catch and ends the remaining check entries.
                        currentSystemName = checkElm.getAttribute(PAGE_PRIV_ADD_CHECK_SYSTEMNAME).getValue();
                        currentSystemCode = checkElm.getAttribute(PAGE_PRIV_ADD_CHECK_SYSTEMCODE).getValue();
                        // The element text is a directory path relative to the web root.
                        String tempPath = checkElm.getTextTrim();
                        if (!StringUtil.isNullOrEmpty(currentSystemName)
                                && !StringUtil.isNullOrEmpty(currentSystemCode) && !StringUtil.isNullOrEmpty(tempPath)) {
                            loadAllPrivPage(FileUtil.getContextRealPath() + File.separator + tempPath);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.logError(e);
        }
    }

    /**
     * 加载页面权限控制信息。
     */
    private void loadPagePrivConfig() {
        log.logDebug("开始加载 页面权限控制数据...");

        // Config elements are processed in turn, and each one replaces the tag-type filter before
        // its scan.
        for (Element pagePrivElm : getSysPagePrivConfigElement()) {
            loadPrivDataToCache(pagePrivElm);
        }
        log.logDebug("页面权限控制数据加载完成...");
        // Set even when errors were logged during loading.
        hasInit = true;
    }

    /**
     * 获取指定系统指定页面的所有控制项
     * 
     * @param subsys 子系统编码
     * @param subsysName 子系统名称
     * @param filePath 页面相对路径
     * @return 页面的权限控制项
     */
    public List<PagePrivilegeNode> getFilePrivilegeItems(String subsys, String subsysName, String filePath) {
        // filePath is appended to the web root with no separator, so it needs a leading one.
        File file = new File(FileUtil.getContextRealPath() + filePath);
        List<PagePrivilegeNode> nodes = new ArrayList<PagePrivilegeNode>();

        if (file.exists() && file.isFile() && file.getName().endsWith("jsp")) {
            
        	// Each initControlType call replaces the list, so only the last config element's tag
        	// types apply here.
        	for (Element elm : getSysPagePrivConfigElement()) {
                initControlType(elm);
            }
        	
            currentSystemCode = subsys;
            currentSystemName = subsysName;
            // The assignment persists on this instance, so later getAllPrivNode calls also take
            // the namespace from sc:flowpriv tags.
            regNamespace = "<sc:flowpriv[^>]*?namespace=['|\"](\\S+?)['|\"][\\s|\\S]*?>";
            getAllPrivNode(file, nodes);
        }

        return nodes;
    }

    /**
     * 获取各项目Jraf配置文件中与页面权限控制相关的配置内容
     * 
     * @return 页面权限配置节点
     */
    private List<Element> getSysPagePrivConfigElement() {

        List<Element> configElms = new ArrayList<Element>();

        // Only files named exactly pcmc-sysconfig.xml directly in this directory are read.
        File configDir = new File(Constants.JRAF_OPR_CONFIG_PATH);
        for (File configFile : configDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {

                // 判断是否为Jraf配置文件
                if ("pcmc-sysconfig.xml".equals(name)) {
                    return true;
                } else {
                    return false;
                }
            }
        })) {

            Document configDoc = JDomUtil.getDocument(configFile);
            // The pagepriv element is expected at applications/pagepriv under the document root.
            Element applications = configDoc.getRootElement().getChild(APPLICATIONS);
            if (applications != null) {
                Element pagePrivElm = applications.getChild(PAGE_PRIV_NODE);
                if (pagePrivElm != null) {
                    configElms.add(pagePrivElm);
                }
            }
        }

        return configElms;
    }

    @Override
    public void onDestroy(Element stepConf) {
        privItems = null;
    }

    /**
     * 刷新页面权限配置
     */
    public void refreshPagePriv() {
        // The cache is only cleared here; the next getAllPrivItem call sees hasInit false and
        // rescans.
        privItems.clear();
        hasInit = false;
    }

    /**
     * 动态生成MAP的key,用指定分隔符分割
     * 
     * @param split 分隔符
     * @param args 组成key的各部分
     * @return 生成的key
     */
    public static String generateKey(String split, String... args) {
        // Appends each part followed by split, then drops one trailing character. With "#",
        // ("A","B") builds "A#B#" and returns "A#B". With no parts, "" is returned.
        StringBuilder reStr = new StringBuilder();
        for (String str : args) {
            reStr.append(str + split);
        }
        if (reStr.indexOf(split) > -1) {
            return reStr.substring(0, reStr.length() - 1);
        }
        return "";
    }

    /**
     * 按组织结构把数据保存到缓存中
     * 
     * @param nodes 权限控制项
     */
    private void putDataToCache(List<PagePrivilegeNode> nodes) {
        // A system or page entry is created the first time it is seen, taking its name and title
        // from that first node. An existing privid under a page keeps its first node.
        for (PagePrivilegeNode node : nodes) {
            SystemNode systemNode = privItems.get(node.getSystemCode());
            if (systemNode == null) {
                LinkedHashMap<String, PageNode> pageMap = new LinkedHashMap<String, PageNode>();
                systemNode = new SystemNode(node.getSystemCode(), node.getSystemName(), pageMap);
                privItems.put(node.getSystemCode(), systemNode);
            }

            PageNode pageNode = systemNode.getPageNodes().get(node.getPageNamespace());
            if (pageNode == null) {
                LinkedHashMap<String, PagePrivilegeNode> privMap = new LinkedHashMap<String, PagePrivilegeNode>();
                pageNode = new PageNode(node.getPageName(), node.getPageTitle(), node.getPageNamespace(), privMap);
                systemNode.getPageNodes().put(pageNode.getPageNamespace(), pageNode);
            }

            PagePrivilegeNode privNode = pageNode.getNodes().get(node.getPrivId());
            if (privNode == null) {
                pageNode.getNodes().put(node.getPrivId(), node);
            }
        }
    }

    /**
     * 获取所有权限项信息
     * 
     * @return 按系统编码组织的权限项
     */
    public LinkedHashMap<String, SystemNode> getAllPrivItem() {
        // Loading is lazy and happens on the first call after startup or a refresh.
        if (!hasInit) {
            loadPagePrivConfig();
        }
        return privItems;
    }

    public List<PagePrivilegeNode> getFilePrivilegeNodes() {
        List<PagePrivilegeNode> nodes = new ArrayList<PagePrivilegeNode>();
        getAllPrivNode(new File(""), nodes);
        return nodes;
    }

    /**
     * 初始化控制标签类型
     */
    private void initControlType(Element elm) {

        // A fresh list on every call, so types are not merged across config elements. Without a
        // control element it stays empty and no tags are kept.
        filterNodeType = new ArrayList<String>();
        Element control = elm.getChild(PAGE_PRIV_CONTROL);
        String tempType = null;

        if (control != null) {
            List<Element> addCheckList = control.getChildren(PAGE_PRIV_CONTROL_TYPE);
            for (int i = 0; addCheckList != null && i < addCheckList.size(); i++) {
                Element typeElm = addCheckList.get(i);
                if (typeElm != null) {
                    // Each trimmed type text is a tag name after "sc:", e.g. "button" keeps
                    // sc:button tags.
                    tempType = typeElm.getTextTrim();
                    if (!StringUtil.isNullOrEmpty(tempType)) {
                        filterNodeType.add(tempType);
                    }
                }
            }
        }
    }
}
