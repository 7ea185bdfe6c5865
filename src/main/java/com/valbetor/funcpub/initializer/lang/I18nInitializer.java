/*
 * Keeps a static cache of i18n messages keyed by code, filled from the database at startup and
 * read through the static getI18n. onInit may first override SysConstants.DEFAULT_I18N with the
 * trimmed text of a defaultI18n child. refresh scans every JSP under the web application's real
 * path for sc:message tags and stores codes missing from the cache through the service, one batch
 * per file. It then clears the cache and reloads it from the database.
 */
package com.valbetor.funcpub.initializer.lang;

import com.valbetor.funcpub.pojo.lang.SysPubI18n;
import com.valbetor.funcpub.service.lang.SysPubI18nService;
import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Initializer;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;

public class I18nInitializer implements Initializer {

    private Log log = new Log(I18nInitializer.class);

    /**
     * Matches from "<sc:message" plus whitespace lazily up to the first ">", so for <sc:message
     * code="a.b" default="Hi"/> the whole tag is one match.
     */
    private final String regMessageTag = "<sc:message\\s[\\s|\\S]*?>";
    /**
     * Group 1 is the code value; values must contain no whitespace, and because the leading
     * [\s|\S]* is greedy, the last code= in a tag wins.
     */
    private final String regMessageCode = "^<sc:message\\s[\\s|\\S]*code=['|\"]([\\S]+?)['|\"][\\s|\\S]*$";
    /**
     * Same rule as the code pattern; for default="Hello world" the space makes the match fail, and
     * defaultVal becomes empty.
     */
    private final String regMessageDefault = "^<sc:message\\s[\\s|\\S]*default=['|\"]([\\S]+?)['|\"][\\s|\\S]*$";

    /**
     * Static and shared by every instance, so a clear or load on any instance affects what getI18n
     * returns everywhere.
     */
    private static ConcurrentHashMap<String, SysPubI18n> i18nMap = new ConcurrentHashMap<String, SysPubI18n>();

    private SysPubI18nService i18nService = new SysPubI18nService();

    public void onInit(Element stepConf) {
        Element defaultI18n = stepConf.getChild("defaultI18n");
        if (defaultI18n != null) {
            SysConstants.DEFAULT_I18N = defaultI18n.getTextTrim();
        }
        loadAll();
    }

    /**
     * The map is cleared after the scan, so only codes missing from it go to
     * addSysPubI18nBatch. getI18n returns null until loadAll finishes.
     */
    public void refresh() {
        // The scan must run while the cache still holds the database codes, because
        // getMessageTagInFile uses it to skip codes already known.
        getAllPageMessageTag(null);
        onDestroy(null);
        loadAll();
    }

    /**
     * 加载数据库所有国际化资源
     */
    public void loadAll() {
        log.logDebug("开始加载语言资源.");
        try {
            // On BimisException the error is logged and the cache keeps whatever it held, which is
            // empty when called from refresh. A duplicate code in the list overwrites the earlier
            // entry.
            List<SysPubI18n> i18nList = i18nService.querySysPubI18nForList(null);
            for (SysPubI18n i18n : i18nList) {
                i18nMap.put(i18n.getCode(), i18n);

            }
        } catch (BimisException e) {
            log.logError("加载国际化语言错误！", e);
        }
        log.logDebug("语言资源加载完成.");
    }

    private void getAllPageMessageTag(String path) {
        // With no path, the scan starts at the web application's real path.
        if (StringUtil.isNullOrEmpty(path)) {
            path = FileUtil.getContextRealPath();
        }
        File fileDir = new File(path);

        if (!fileDir.exists()) {
            return;
        }

        // Directories are scanned recursively from inside accept and then rejected; only files
        // whose names end in "jsp" are returned for this level.
        File[] list = fileDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                File tempFile = new File(dir.getAbsolutePath() + File.separator + name);
                if (tempFile != null && tempFile.isDirectory()) {
                    getAllPageMessageTag(tempFile.getAbsolutePath());
                } else if (tempFile.isFile() && name.endsWith("jsp")) {
                    return true;
                }
                return false;
            }
        });

        // Each file's new codes are saved as a separate batch rather than one batch for the whole
        // tree.
        for (File file : list) {
            List<SysPubI18n> i18nList = getMessageTagInFile(file);
            saveMessage(i18nList);
        }
    }

    private void saveMessage(List<SysPubI18n> i18nList) {
        if (i18nList != null && !i18nList.isEmpty()) {
            i18nService.addSysPubI18nBatch(i18nList);
        }
    }

    private List<SysPubI18n> getMessageTagInFile(File file) {
        FileInputStream fis = null;
        List<SysPubI18n> messageNodes = new ArrayList<SysPubI18n>();
        try {
            fis = new FileInputStream(file);
            byte[] byteStr = FileUtil.getBytes(fis);
            // Page bytes are decoded as UTF-8 whatever encoding the JSP declares.
            String pageContent = new String(byteStr, "UTF-8");

            Pattern regMessageCodePattern = Pattern.compile(regMessageCode);
            Pattern regMessageDefaultPattern = Pattern.compile(regMessageDefault);
            Matcher tempMatcher = null;
            String code = "";
            String defaultVal = "";

            Pattern p = Pattern.compile(regMessageTag);
            Matcher m = p.matcher(pageContent);
            while (m.find()) {
                String messageElmStr = m.group();

                // 获取message标签的code属性的值(可能为空)
                tempMatcher = regMessageCodePattern.matcher(messageElmStr);

                // Tags whose code attribute is missing, empty or contains whitespace are skipped.
                if (!tempMatcher.matches()) {
                    continue;
                } else {
                    code = tempMatcher.group(1);
                    if (StringUtil.isNullOrEmpty(code)) {
                        continue;
                    }
                }
                // 获取message标签的default属性的值(可能为空)
                tempMatcher = regMessageDefaultPattern.matcher(messageElmStr);
                if (tempMatcher.matches()) {
                    defaultVal = tempMatcher.group(1);
                } else {
                    defaultVal = "";
                }

                // 保存
                if (!i18nMap.containsKey(code)) {
                    // Only code and default text are known from the page; the other five fields
                    // stay null.
                    SysPubI18n node = new SysPubI18n(code, defaultVal, null, null, null, null, null);
                    messageNodes.add(node);
                    i18nMap.put(code, node);
                }
            }
        } catch (IOException e) {
            // The error is logged and the method returns the nodes collected so far, which is
            // empty if reading the file failed.
            log.logError("解析message标签错误！");
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                log.logError("message标签错误！");
            }
        }
        return messageNodes;
    }

    /**
     * 获取国际化资源
     * 
     * @param code
     */
    public static SysPubI18n getI18n(String code) {
        // Returns null for an unknown code, and for every code between a clear and the end of the
        // next loadAll.
        return i18nMap.get(code);
    }

    public void onDestroy(Element stepConf) {
        // Clears the shared static cache, so getI18n returns null for every code until loadAll
        // runs again.
        i18nMap.clear();
    }
}
