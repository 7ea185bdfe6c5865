/*
 * Shared constants for the platform: paths under the application home directory, the schema and
 * database type read from a configuration file at class load, and fixed codes for languages,
 * permission flags, operation-log XML names, workflow actions and statuses, subsystem codes and
 * corporate export formats. Most are compile-time constants. DEFAULT_CORPCORD and DEFAULT_I18N are
 * mutable statics, so a write to either is seen by every later reader in the JVM.
 */
package com.valbetor.funcpub.util;

import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.util.FileUtil;

@SuppressWarnings("all")
public class SysConstants {

    // 文件上传目前路径
    public static final String FILEPATH = FileUtil.getHomePath() + "docfiles";

    /**
     * Read once from suncrs_config.properties in the home directory through FileHelper, then
     * upper-cased. Any exception here during class initialization leaves SysConstants unusable for
     * the rest of the run.
     */
    public static final String SCHEMA = FileHelper
            .getPropertyValue(FileUtil.getHomePath() + "suncrs_config.properties", "schema").toUpperCase();
    public static final String DBTYPE = FileHelper
            .getPropertyValue(FileUtil.getHomePath() + "suncrs_config.properties", "dbType").toUpperCase();

    /**
     * As with FILEPATH, the folder name is appended to the home path with no separator inserted.
     */
    public static final String INITSCRIPT = FileUtil.getHomePath() + "initscripts";

    // 金融机构代码
    public static String DEFAULT_CORPCORD = BimisConf.getDefaultCorpcode();

    // 多语言缺省国别
    public static String DEFAULT_I18N = "zh-cn";

    // 简体中文
    public static final String LANG_ZH_CN = "zh-cn";

    // 繁体中文
    public static final String LANG_ZH_TW = "zh-tw";

    // 美国英语
    public static final String LANG_EN_US = "en-us";

    // 超级用户
    public static final String SUPERUSER = "admin";

    // 用户细分的Flag
    public static final String USER_FLAG = "1";

    // 角色细分的Flag
    public static final String ROLE_FLAG = "2";

    // 资源权限细分的Flag
    public static final String RESC_FLAG = "1";

    // 资源组权限细分的Flag
    public static final String RSGP_FLAG = "2";

    /**
     * Grant-target codes: "1" for a user and "2" for a role, the same values as USER_FLAG and
     * ROLE_FLAG.
     */
    public static final String GRANT_FLAG_USER = "1";

    public static final String GRANT_FLAG_ROLE = "2";

    // 权限细分的Flag
    public static final String GRANT_FLAG = "3";

    // 业务日志
    public static final String OPERATION_XML = "operation";

    /**
     * Element and attribute names looked up in the operation-log XML; operation entries carry id,
     * bean and desc.
     */
    public static final String OPERATION_XML_ID = "id";

    public static final String OPERATION_XML_BEAN = "bean";

    public static final String OPERATION_XML_DESC = "desc";

    public static final String ACTION_XML = "action";

    public static final String ACTION_XML_NAME = "name";

    public static final String ACTION_XML_LOGTYPE = "logtype";

    public static final String ACTION_XML_ISWRITEXML = "iswriteXml";

    public static final String ACTION_XML_ISLOG = "log";

    public static final String ACTION_XML_RESTIM = "restim";

    public static final String ACTION_XML_DESC = "desc";

    public static final String SDLS_SYSTEM_SHORTNAME = "SDLS";

    // 流程图：粘贴对象时所用的对象类别
    public static final String RESOURCE_DEF_SUBYS = "BDSS";

    /**
     * Workflow change types: 1 for add, 2 for delete and 3 for update.
     */
    public static final String WORKFLOW_ADD = "1";

    public static final String WORKFLOW_DELETE = "2";

    public static final String WORKFLOW_UPDATE = "3";

    /**
     * Workflow status codes 0, 1 and 2 stand for the NO, OK and FAIL states.
     */
    public static final String WORKFLOW_STATUS_NO = "0";

    public static final String WORKFLOW_STATUS_OK = "1";

    public static final String WORKFLOW_STATUS_FAIL = "2";

	// 发布平台转发至其他系统的地址
	public static final String LINKURL_PUBINFO_MODULE = "/httpprocesserservlet?sysName=pcmc&oprID=info&actions=getPcmcInfoById&forward=/pcmc/pm/show_pcmcinfo.jsp";

    // 在页面上显示的最近几天的新文件标志
    public static final int NEW_DAY = 7;

    // 系统代码
    public static final String BDSS_SYSCODE = "bdss";

    public static final String GOVERNOR_SYSCODE = "governor";

    public static final String DATAGOV_SYSCODE = "datagov";

    public static final String WORKSTATION_SYSCODE = "workstation";

    public static final String PCMC_SYSCODE = "pcmc";

    public static final String REPORT_SYSCODE = "report";

    /**
     * These subsystem codes remain defined, and any use of them draws a deprecation warning at
     * compile time.
     */
    @Deprecated
    public static final String DTMG_SYSCODE = "dtmg";

    @Deprecated
    public static final String FSSS_SYSCODE = "fsss";

    @Deprecated
    public static final String FMWS_SYSCODE = "fmws";

    @Deprecated
    public static final String CBRC_SYSCODE = "cbrc";

    @Deprecated
    public static final String CTRK_SYSCODE = "ctrk";

    @Deprecated
    public static final String PISA_SYSCODE = "pisa";

    // 多参数分隔符
    public static final String STRING_SPLIT_CHAR = "@!";

    // 用户收藏夹ID
    public static final String USER_FAVOR_ID = "0";

    // 部门树根节点ID
    public static final String DEPT_TREE_ROOT_NODE_ID = "-1";

    /**
     * Nested holder for corporate branding image names and the numeric codes 1 to 5 of the
     * base-data export formats.
     */
    public static class CorpConstants {
        public static final String CORP_IMAGES_PATH = "//corpImages//";

        public static final String CORP_INDEXLOGO_FILENAME = "indexlogo.jpg";

        public static final String CORP_LOGINLOGO_FILENAME = "loginlogo.jpg";

        // 基础参数导出格式
        // 按用户
        public static final int CORP_INITDATA_USER = 1;

        // 按角色
        public static final int CORP_INITDATA_ROLE = 2;

        // 按菜单权限
        public static final int CORP_INITDATA_MENU = 3;

        // 按部门
        public static final int CORP_INITDATA_DEPT = 4;

        // 按系统参数
        public static final int CORP_INITDATA_PARA = 5;
    }
}
