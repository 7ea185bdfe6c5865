/*
 * Handles requests that configure which operations get logged and that browse the recorded log
 * entries. Each method reads fields from the request, calls PubLogService or commonDao, writes
 * results into the response and returns the request package. The service field is created once per
 * actor and shared by all four methods. Exceptions are caught and handed to catchException inside
 * each method rather than thrown, so every method returns the package whether or not it failed.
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

public class LogConfigActor extends Actor {
    /**
     * Shared by all methods below for tree building, config lookup and name lookups.
     */
    private PubLogService service = new PubLogService();

    public Document getOperationTree() {
        try {
            String id = this.req.getReqDataStr("id");
            // The service builds the tree for the requested node id, and the list is sent as one
            // JSON string under "operdata" rather than as XML elements.
            List<ZTree> treeList = this.service.generateOperatorTree(id);
            this.req.addRspData("operdata", JsonUtil.convertObject2Json(treeList));
            // Reached only when tree building and serialization did not throw, so a failure never
            // reports "0".
            setErrorNo("0");
        } catch(Exception e) {
            catchException(e);
        }
        return this.req.getPkg();
    }

    public Document getOperationInfo() {
        try {
            String id = this.req.getReqDataStr("id");
            // The id must carry three comma-separated keys: "A,B,C" splits into three parts and
            // goes on to the lookup. "A,B" or "A,B," (String.split drops the trailing empty piece)
            // gives two parts and returns -99 without querying.
            String[] ids = id.split(",");
            if (ids.length != 3) {
                setErrorNo("-99");
                setErrorMsg("查询错误");
                return this.req.getPkg();
            }
            PubLogConfig config = this.service.getOperationInfo(ids[0], ids[1], ids[2]);
            // removeContent() detaches and returns the element's children, so the config's fields
            // rather than a wrapping element are added to the response.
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
            // Works as an upsert keyed by syscd, sysoperid and sysaction: an existing row is
            // updated, otherwise a new one is inserted. Both branches stamp islog, the current
            // time, the user and the corpcode.
            PubLogConfig config = this.service.getPubLogConfig(syscd, sysoperid, sysaction);
            if (config != null) {
                config.setIslog(islog);
                config.setCreatedt(new Date());
                config.setUserid(this.req.getUserID());
                config.setCorpcode(this.req.getCorpcode());
                this.commonDao.updateByNamedSql("updatePubLogConfig", config);
            } else {
                config = new PubLogConfig(syscd, sysoperid, sysaction);
                config.setIslog(islog);
                config.setCreatedt(new Date());
                config.setUserid(this.req.getUserID());
                config.setCorpcode(this.req.getCorpcode());
                this.commonDao.insertByNamedSql("insertPubLogConfig", config);
            }
            // Written only when the update or insert returned without throwing.
            this.req.addRspData("retCode", "200");
            this.req.addRspData("retMessage", "修改成功");
        } catch(Exception e) {
            // Writing the failure code has its own try, so a failure there is still reported and
            // catchException(e) still runs for the original error.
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
            String modName = this.req.getReqDataStr("modname");
            String desc = this.req.getReqDataStr("desc");
            Map<String, String> parameterMap = new HashMap<>();
            // Each filter goes into the map only when non-empty. syscd stays exact, while the
            // others are wrapped in % wildcards, e.g. "log" becomes "%log%".
            if (!StringUtil.isObjNullOrEmpty(syscd))
                parameterMap.put("syscd", syscd);
            if (!StringUtil.isObjNullOrEmpty(sysoperid))
                parameterMap.put("sysoperid", "%" + sysoperid + "%");
            if (!StringUtil.isObjNullOrEmpty(sysaction))
                parameterMap.put("sysaction", "%" + sysaction + "%");
            if (!StringUtil.isObjNullOrEmpty(desc))
                parameterMap.put("desc", "%" + desc + "%");
            if (!StringUtil.isObjNullOrEmpty(modName))
                parameterMap.put("modname", "%" + modName + "%");
            // Always added, so results are limited to the caller's corpcode even when no other
            // filter is given.
            parameterMap.put("corpcode", this.req.getCorpcode());
            List<PubLog> pubLogs = this.commonDao.queryByNamedSqlForListWithPage("queryPubLoglistPage",
                            this.req.getReqPageInfo(), parameterMap);
            List<PubLog> resultList = new ArrayList<>();
            // Each row costs two service lookups, for its subsystem name and its operation
            // description, so a page of 20 rows makes 40 calls.
            for (PubLog pubLog : pubLogs) {
                String sysName = this.service.getSubsystemName(pubLog.getSyscd());
                String operDesc = this.service.getOperationDescription(pubLog.getSyscd(), pubLog.getSysoperid());
                pubLog.setSysname(sysName);
                pubLog.setOperdesc(operDesc);
                resultList.add(pubLog);
            }
            // Record count, page size and page number are read from commonDao only after the paged
            // query has run.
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
