/*
 * Builds an Excel export of a corporation's department tree and its users, and serves a fixed
 * template workbook for download. getDeptDetail walks the tree depth first from each top
 * department, and each child is stamped with its parent's department code through getPdeptCode.
 * getUserDetail adds department code and name to each user. deptUserExportActor writes both lists
 * into one workbook and registers the file on the shared request, while failures set an errMsg
 * response value and are logged.
 */
package com.valbetor.funcpub.excel.actor;

import com.valbetor.funcpub.entity.PcmcDept;
import com.valbetor.funcpub.entity.PcmcUser;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.JDOMException;

/**
 * 机构人员excel导出
 */
public class DeptUserExcelExport extends Actor {
    /**
     * Namespace prefix joined to statement names such as getAllTopDept to form the named SQL ids.
     */
    private static final String MYBATISID = "com.valbetor.funcpub.mybatis.public.deptuserexport.";
    private Log log = new Log(DeptUserExcelExport.class);

    /**
     * 部门信息列表查询
     */
    public List<PcmcDept> getDeptDetail() {
        List<PcmcDept> deptList = new ArrayList<PcmcDept>();
        try {
            // 获取最高级的部门
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("corpcode", req.getCorpcode());
            List<PcmcDept> topDeptList = commonDao.queryByNamedSqlForList(MYBATISID + "getAllTopDept", param);
            for (PcmcDept topDept : topDeptList) {
                // Top departments have no parent row to look up, so -1 is set as their parent
                // code.
                topDept.setPdeptcode("-1");
                deptList.add(topDept);
                // Depth first, each parent is added before its subtree: top A with children B
                // (child C) and D gives A, B, C, D. The call returns the list it was given, so the
                // reassignment keeps the same object.
                deptList = this.getAllNextDept(deptList, topDept.getDeptid().toString());
            }
            return deptList;
        } catch (Exception e) {
            // On any failure, the error is logged and rethrown to the caller.
            log.logError(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 查找部门信息--递归方式
     */
    public List<PcmcDept> getAllNextDept(List<PcmcDept> deptList, String deptId) {
        List<PcmcDept> nextDept = new ArrayList<>();
        Map<String, String> param = new HashMap<String, String>();
        param.put("corpcode", req.getCorpcode());
        // deptId is added only when it is non-empty; corpcode is always sent.
        if (!StringUtil.isNullOrEmpty(deptId)) {
            param.put("deptId", deptId);
        }
        try {
            nextDept = commonDao.queryByNamedSqlForList(MYBATISID + "getAllNextDept", param);
            if (nextDept.size() > 0) {
                for (PcmcDept dept : nextDept) {
                    // Each child costs one extra query to fetch its parent's code.
                    String pdeptCode = this.getPdeptCode(dept.getPdeptid());
                    dept.setPdeptcode(pdeptCode);
                    deptList.add(dept);
                    // Recursion ends when a department returns no children; nesting depth follows
                    // the tree depth.
                    deptList = this.getAllNextDept(deptList, dept.getDeptid().toString());
                }
            }
            return deptList;
        } catch (Exception e) {
            log.logError(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 查找部门信息--递归方式
     */
    public List<PcmcDept> getNextDept(List<PcmcDept> deptList, String deptId) {
        List<PcmcDept> nextDept = new ArrayList<>();
        Map<String, String> param = new HashMap<String, String>();
        param.put("corpcode", req.getCorpcode());
        if (!StringUtil.isNullOrEmpty(deptId)) {
            param.put("deptId", deptId);
        }
        try {
            nextDept = commonDao.queryByNamedSqlForList(MYBATISID + "getNextDept", param);
            if (nextDept.size() > 0) {
                for (PcmcDept dept : nextDept) {
                    String pdeptCode = this.getPdeptCode(dept.getPdeptid());
                    dept.setPdeptcode(pdeptCode);
                    deptList.add(dept);
                    deptList = this.getNextDept(deptList, dept.getDeptid().toString());
                }
            }
            return deptList;
        } catch (Exception e) {
            log.logError(e.getMessage());
            // Unlike getAllNextDept, a failure here is logged and the departments gathered so far
            // are returned instead of thrown.
            return deptList;
        }
    }

    /**
     * 查询父部门的code
     */
    public String getPdeptCode(String deptId) {// 这个是用来查询父部门的code
        Map<String, String> param = new HashMap<String, String>();
        String deptCode = null;
        if (!StringUtil.isNullOrEmpty(deptId)) {
            param.put("deptId", deptId);
        }
        try {
            param.put("corpcode", req.getCorpcode());
            // Only BimisException is caught below; an empty result makes get(0) throw, and that
            // exception leaves this method unwrapped.
            List<PcmcDept> deptList = commonDao.queryByNamedSqlForList(MYBATISID + "getDeptCode", param);
            deptCode = deptList.get(0).getDeptcode();
        } catch (BimisException e) {
            log.logError(e.getMessage());
            throw new RuntimeException(e);
        }
        // Taken from the first row returned by the query.
        return deptCode;
    }

    /**
     * 人员表查询信息
     */
    public List<PcmcUser> getUserDetail() {
        List<PcmcUser> userListsrc = new ArrayList<>();
        List<PcmcUser> userListdec = new ArrayList<>();
        try {
            Map<String, Object> param1 = new HashMap<>();
            param1.put("corpcode", req.getCorpcode());
            userListsrc = commonDao.queryByNamedSqlForList(MYBATISID + "getAllUsers", param1);
            for (PcmcUser user : userListsrc) {
                // String concatenation is used, so a null id is passed as the text null.
                String deptId = user.getDeptId() + "";
                Map<String, String> param = new HashMap<>();
                param.put("deptId", deptId);
                param.put("corpcode", req.getCorpcode());
                // MyBatis selectOne returns null for no row and throws if more than one row
                // matches.
                PcmcDept dept = commonDao.getSqlSession()
                        .selectOne(MYBATISID + "getDeptMessage", param);
                // Users whose department is not found are still exported, just without department
                // code and name.
                if (null != dept) {
                    user.setDeptCode(dept.getDeptcode());
                    user.setDeptName(dept.getDeptname());
                }
                userListdec.add(user);
            }
            return userListdec;
        } catch (Exception e) {
            log.logError(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * 部门人员excel导出
     */
    @SuppressWarnings("all")
    public void deptUserExportActor() {
        try {
            final List<PcmcDept> deptList = this.getDeptDetail();
            List<PcmcUser> userList = this.getUserDetail();
            List<List<Object>> exportObject = new ArrayList<>();
            // Raw casts let the department and user lists share one list; departments go first,
            // users second.
            exportObject.add((List) deptList);
            exportObject.add((List) userList);
            String filePath = ExcelUtil.exportExcelWithObject(exportObject, null, "dept_exp", "dept_exp");
            String fileName = "机构人员表"+".xls";
            // The generated file is attached to the response under a fixed display name with the
            // .xls extension.
            req.addRspFilePathName(filePath, fileName);
        } catch (Exception e) {
            try {
                // addRspData can itself throw JDOMException, which is logged separately so the
                // original error is still logged below.
                req.addRspData("errMsg", "error");
            } catch (JDOMException e1) {
                log.logError(e1.getMessage());
            }
            log.logError(e.getMessage());
        }
    }

    /**
     * 初始化机构人员excel文件
     */
    public void deptUserExportInitActor() {
        try {
            String templateName = "deptUserInit.xls";
            String downloadUrl = ExcelUtil.getExcelPath() + File.separator + templateName;
            // Both separators are normalised: first every slash becomes a backslash, then every
            // backslash becomes File.separator, so a/b\c becomes a/b/c on Unix.
            downloadUrl = downloadUrl.replace("/", "\\");
            downloadUrl = downloadUrl.replace("\\", File.separator);
            // The extension is cut from the last dot of the path, giving .xls for this template,
            // and appended to the display name.
            String filename = "机构人员模板" + downloadUrl.substring(downloadUrl.lastIndexOf("."), downloadUrl.length());
            req.addRspFilePathName(downloadUrl, filename);
        } catch (Exception e) {
            try {
                // Failure handling mirrors the export method: set errMsg, log any JDOMException,
                // then log the original error.
                req.addRspData("errMsg", "error");
            } catch (JDOMException e1) {
                log.logError(e1.getMessage());
            }
            log.logError(e.getMessage());
        }
    }
}
