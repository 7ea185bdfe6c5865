/*
 * Static helpers look up department, user and area data by running named SQL queries through a
 * CommonDao built on the current root session. Most queries add the logged-in user's corporation
 * code to their parameters, and the rule-scoped ones also pass the org codes that
 * PublicUtil.getUserRuleOrgs returns for a user. getUserArea chains two lookups: it reads the
 * user's department id, then that department's area number. Failures are logged and swallowed, so
 * callers get null, "''" or false instead of an exception.
 */
package com.valbetor.funcpub.util;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * <p>
 * Title: 机构、用户区域工具
 * </p>
 */
public class DeptUserAreaUtil {

    /**
     * Shared static logger; each catch block records only the exception message.
     */
    private static Log log = new Log(DeptUserAreaUtil.class);

    /**
     * 
     * Constructor
     */
    private DeptUserAreaUtil() {
    }

    /**
     * 查询系统机构表
     * 
     * @param key
     * @param param
     * @return
     */
    public static String getDeptInfo(String key, HashMap<String, Object> param) {

        // Stays null when the query returns no rows or throws a BimisException.
        String value = null;

        try {

            /**
             * 获取CommonDao
             */
            JrafSession rootSession = JrafSession.getCurrentRootSession();
            CommonDao commonDao = new CommonDao(rootSession);

            /**
             * 执行SQL
             */
            if (param == null) {
                // A null map is replaced so that corpcode can be added; a map passed in by the
                // caller is changed in place and keeps the corpcode entry afterwards.
                param = new HashMap<String, Object>();
            }

            // 法人代码
            param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());

            // The key argument selects one entry from the first returned row.
            List<HashMap<String, String>> dept = commonDao.queryByNamedSqlForList(
                    "com.valbetor.funcpub.mybatis.public.deptuserareautil.queryDeptInfo", param);

            if (dept != null && dept.size() > 0) {
                // Only the first row is read. A missing key or a null column leaves value null.
                Object column = dept.get(0).get(key);
                value = column == null ? null : String.valueOf(column);
            }

        } catch (BimisException e) {
            log.logError(e.getMessage());
        }

        return value;
    }

    /**
     * 查询系统用户表
     * 
     * @param key
     * @param param
     * @return
     */
    public static String getUserInfo(String key, HashMap<String, Object> param) {

        String value = null;

        try {

            /**
             * 获取CommonDao
             */
            JrafSession rootSession = JrafSession.getCurrentRootSession();
            CommonDao commonDao = new CommonDao(rootSession);

            /**
             * 执行SQL
             */
            if (param == null) {
                // Same handling as getDeptInfo: a caller's map is mutated by the corpcode put
                // below.
                param = new HashMap<String, Object>();
            }

            // 法人代码
            param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());

            List<HashMap<String, String>> user = commonDao.queryByNamedSqlForList(
                    "com.valbetor.funcpub.mybatis.public.deptuserareautil.queryUserInfo", param);

            // As in getDeptInfo, only the first row is used; here a missing key or null
            // column gives the text "null".
            if (user != null && user.size() > 0) {
                value = String.valueOf(user.get(0).get(key));
            }

        } catch (BimisException e) {
            log.logError(e.getMessage());
        }

        return value;
    }

    /**
     * 查询规则内区域代码
     * 
     * @param userid
     * @return
     */
    public static String getRuleArea(String userid) {

        // Returned unchanged when no rows come back or the query fails, in the same single-quoted
        // form used for real values.
        String ruleArea = "''";

        try {

            /**
             * 获取CommonDao
             */
            JrafSession rootSession = JrafSession.getCurrentRootSession();
            CommonDao commonDao = new CommonDao(rootSession);

            /**
             * 执行SQL
             */
            HashMap<String, Object> param = new HashMap<String, Object>();

            // 获取规则内机构
            List<String> deptcode = PublicUtil.getUserRuleOrgs(userid, "code");

            param.put("deptcode", deptcode);

            // 法人代码
            param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());

            List<HashMap<String, String>> area = commonDao.queryByNamedSqlForList(
                    "com.valbetor.funcpub.mybatis.public.deptuserareautil.queryRuleArea", param);

            if (area != null && area.size() > 0) {

                // Reset before the loop builds the list. For areas 01 and 02 the loop yields
                // "'01','02',", and trimming the last character gives "'01','02'".
                ruleArea = "";

                for (HashMap<String, String> map : area) {
                    // String concatenation turns a null areano into the text 'null' inside the
                    // list.
                    ruleArea += "'" + map.get("areano") + "',";
                }

                // 去掉尾逗号
                ruleArea = ruleArea.substring(0, ruleArea.length() - 1);
            }

        } catch (BimisException e) {
            log.logError(e.getMessage());
        }

        return ruleArea;
    }

    /**
     * 查询规则内区域
     * 
     * @param userid
     * @return
     */
    public static Element getRuleAreaElement(String userid) {

        // Null on any failure; this method catches Exception, which is broader than the
        // BimisException caught by the list-returning methods.
        Element element = null;

        try {
            /**
             * 获取规则内机构
             */
            List<String> deptcode = PublicUtil.getUserRuleOrgs(userid, "code");

            /**
             * 获取CommonDao
             */
            JrafSession rootSession = JrafSession.getCurrentRootSession();
            CommonDao commonDao = new CommonDao(rootSession);

            /**
             * 执行SQL
             */
            HashMap<String, Object> param = new HashMap<String, Object>();

            param.put("deptcode", deptcode);

            // 法人代码
            param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());

            // Runs the same named query as getRuleArea, but returns the result as an Element
            // instead of a quoted string.
            element = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.deptuserareautil.queryRuleArea",
                    param);

        } catch (Exception e) {
            log.logError(e.getMessage());
        }

        return element;
    }

    /**
     * 返回区域的Element
     * 
     * @return
     */
    public static Element getAreaElement() {
        // Passing null means no useFlag parameter is added, so queryArea receives an empty map.
        return getAreaElement(null);
    }

    /**
     * 返回区域的Element
     * 
     * @param useFlag
     *            是否使用
     * @return
     */
    public static Element getAreaElement(Boolean useFlag) {

        Element element = null;

        try {

            JrafSession rootSession = JrafSession.getCurrentRootSession();
            CommonDao commonDao = new CommonDao(rootSession);
            Map<String, Object> param = new HashMap<String, Object>();
            // Unlike the other queries, no corpcode is added here.
            if (useFlag != null) {
                param.put("useFlag", useFlag);
            }
            element = commonDao.queryByNamedSql("com.valbetor.funcpub.mybatis.public.deptuserareautil.queryArea", param);

        } catch (Exception e) {
            log.logError(e.getMessage());
        }

        return element;
    }

    /**
     * 判断机构是否在用户的规则内
     * 
     * @param orgno
     * @param userid
     * @return true:规则内 false:规则外
     */
    public static boolean isRuleOrg(String orgno, String userid) {

        List<String> deptcode = PublicUtil.getUserRuleOrgs(userid, "code");

        // A null org list yields false; membership is decided by List.contains, so the org code
        // must equal an entry exactly.
        if (deptcode != null && deptcode.contains(orgno)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断user是否在用户的机构规则内
     * 
     * @param usercode
     * @param userid
     * @return true:规则内 false:规则外
     */
    public static boolean isRuleUser(String usercode, String userid) {

        // The session, DAO and rule-org lookup run outside the try, so only a BimisException
        // thrown by the query itself is caught and turned into false.
        JrafSession rootSession = JrafSession.getCurrentRootSession();
        CommonDao commonDao = new CommonDao(rootSession);

        // 获取规则内机构
        List<String> deptcode = PublicUtil.getUserRuleOrgs(userid, "code");

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("deptcode", deptcode);
        param.put("usercode", usercode);

        // 法人代码
        param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());

        try {

            List<HashMap<String, Object>> user = commonDao.queryByNamedSqlForList(
                    "com.valbetor.funcpub.mybatis.public.deptuserareautil.isRuleUser", param);

            // Any returned row at all counts as the user being within the rules.
            if (null != user && user.size() > 0) {
                return true;
            } else {
                return false;
            }

        } catch (BimisException e) {
            log.logError(e.getMessage());
            return false;
        }
    }

    /**
     * 返回用户所属区域代码
     * 
     * @param usercode
     * @return
     */
    public static String getUserArea(String usercode) {
        
        String areano = null;

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("usercode", usercode);
        // If no user row is found, deptid is null, and if the column is missing it is the text
        // "null"; either value is passed on to the department query.
        String deptid = getUserInfo("deptid", param);

        // The map is cleared so the department query does not receive usercode. This also removes
        // the corpcode that getUserInfo added, and getDeptInfo adds it again.
        param.clear();
        param.put("deptid", deptid);
        areano = getDeptInfo("areano", param);

        // Null when the user lookup or the department lookup finds nothing or fails.
        return areano;
    }
}
