/*
 * Serves requests that set per-operation logging switches and page through recorded log entries.
 * Each method reads request fields, works through PubLogService or commonDao, writes the result
 * into the response and returns the request package. One PubLogService instance, made when the
 * actor is created, is used by all methods. Every method catches its exceptions and passes them to
 * catchException instead of throwing, so a package is returned on both success and failure.
 */
package com.valbetor.funcpub.log.actor;

import com.valbetor.funcpub.log.bean.PubLog;
import com.valbetor.funcpub.log.bean.PubLogConfig;
import com.valbetor.funcpub.log.service.PubLogService;
import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.util.JsonUtil;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;

public class LogConfigManageActor extends Actor {
    /**
     * Used by all methods here for the operation tree, config lookup and name lookups.
     */
    private PubLogService service = new PubLogService();

    public Document getOperationTree() {
        try {
            String id = this.req.getReqDataStr("id");
            // The tree nodes for the given id come from the service and are sent as a single JSON
            // string under "operdata".
            List<ZTree> treeList = this.service.generateOperatorTree(id);
            this.req.addRspData("operdata", JsonUtil.convertObject2Json(treeList));
            // Only set once building and serializing the tree succeeded; any exception skips it.
            setErrorNo("0");
        } catch(Exception e) {
            catchException(e);
        }
        return this.req.getPkg();
    }

    public Document getOperationInfo() {
        try {
            String id = this.req.getReqDataStr("id");
            // Expects exactly three comma-separated keys, e.g. "X,Y,Z". Input such as "X,Y" or
            // "X,Y," (split drops the trailing empty part) yields two parts and ends with -99
            // before any query.
            String[] ids = id.split(",");
            if (ids.length != 3) {
                setErrorNo("-99");
                setErrorMsg("查询错误");
                return this.req.getPkg();
            }
            PubLogConfig config = this.service.getOperationInfo(ids[0], ids[1], ids[2]);
            // removeContent() detaches the built element's children, so the config's fields are
            // added directly to the response.
            this.req.addRspData(this.commonDao.createDataObjectElement(config).removeContent());
        } catch(Exception e) {
            catchException(e);
        }
        return this.req.getPkg();
    }

    public Document updateLogConfig() {
        try {
            String syscd = this.req.getReqDataStr("syscd");
            String sysoperid = this.req.getReqDataStr("sysoperid");
            String sysaction = this.req.getReqDataStr("sysaction");
            String islog = this.req.getReqDataStr("islog");
            // Looks up the row by syscd, sysoperid and sysaction. If found it is updated,
            // otherwise a new row is inserted, and both paths set corpcode, islog, the current
            // time and the user.
            PubLogConfig config = this.service.getPubLogConfig(syscd, sysoperid, sysaction);
            if (config != null) {
                config.setCorpcode(this.req.getCorpcode());
                config.setIslog(islog);
                config.setCreatedt(new Date());
                config.setUserid(this.req.getUserID());
                this.commonDao.updateByNamedSql("updatePubLogConfig", config);
            } else {
                config = new PubLogConfig(syscd, sysoperid, sysaction);
                config.setCorpcode(this.req.getCorpcode());
                config.setIslog(islog);
                config.setCreatedt(new Date());
                config.setUserid(this.req.getUserID());
                this.commonDao.insertByNamedSql("insertPubLogConfig", config);
            }
            // Success code is written only when the update or insert did not throw.
            this.req.addRspData("retCode", "200");
            this.req.addRspData("retMessage", "修改成功");
        } catch(Exception e) {
            // Kept in a separate try so a failure while writing the failure code is also handled,
            // and catchException(e) for the original error still runs.
            try {
                this.req.addRspData("retCode", "300");
                this.req.addRspData("retMessage", "修改失败");
            } catch(Exception e1) {
                catchException(e1);
            }
            catchException(e);
        }
        return this.req.getPkg();
    }

    public Document queryPubLogs() {
        try {
            String syscd = this.req.getReqDataStr("syscd");
            String sysoperid = this.req.getReqDataStr("sysoperid");
            String sysaction = this.req.getReqDataStr("sysaction");
            String desc = this.req.getReqDataStr("desc");
            Map<String, String> parameterMap = new HashMap<>();
            // Filters are added only when non-empty. syscd matches exactly, while sysoperid,
            // sysaction and desc are wrapped in %, e.g. "del" becomes "%del%".
            if (!StringUtil.isObjNullOrEmpty(syscd))
                parameterMap.put("syscd", syscd);
            if (!StringUtil.isObjNullOrEmpty(sysoperid))
                parameterMap.put("sysoperid", "%" + sysoperid + "%");
            if (!StringUtil.isObjNullOrEmpty(sysaction))
                parameterMap.put("sysaction", "%" + sysaction + "%");
            if (!StringUtil.isObjNullOrEmpty(desc))
                parameterMap.put("desc", "%" + desc + "%");
            // Always set, so the query is limited to the caller's corpcode even with no other
            // filter.
            parameterMap.put("corpcode", this.req.getCorpcode());
            List<PubLog> pubLogs = this.commonDao.queryByNamedSqlForListWithPage("queryPubLoglistPage",
                            this.req.getReqPageInfo(), parameterMap);
            List<PubLog> resultList = new ArrayList<>();
            // Two service lookups per row fill in the subsystem name and operation description, so
            // n rows make 2n calls.
            for (PubLog pubLog : pubLogs) {
                String sysName = this.service.getSubsystemName(pubLog.getSyscd());
                String operDesc = this.service.getOperationDescription(pubLog.getSyscd(), pubLog.getSysoperid());
                pubLog.setSysname(sysName);
                pubLog.setOperdesc(operDesc);
                resultList.add(pubLog);
            }
            // Paging figures are read from commonDao only after the paged query has run.
            this.req.addRspData(this.commonDao.createDataObjectElementWithPage(resultList, 
                            this.commonDao.getRecordCount(), this.commonDao
                            .getPageSize(), this.commonDao
                            .getPageNo()).removeContent());
        } catch(Exception e) {
            catchException(e);
        }
        return this.req.getPkg();
    }
}
