/*
 * Runs a paged query for the caller's corporation and returns its records with retCode 200. Before
 * the query it calls a series of ParameterService lookups for menu, dictionary, subsystem, area
 * and base data. Their return values are discarded, so only their side effects matter.
 */
package com.valbetor.funcpub.actor.pagenocount;

import com.valbetor.bimis.pcmc.util.ParameterService;
import com.valbetor.jraf.services.Actor;

import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class PageNoCountActor extends Actor {
    
    @SuppressWarnings("unchecked")
    public void query() throws JDOMException{
        /* 加载静态参数缓存 */
        ParameterService.getParaDataObj("navmenu");
        ParameterService.getDictDataObj("pcmc,rlgrtp", "1");
        ParameterService.getKnpDataObj("pcmc,rlorgtp", "1");
        ParameterService.getSubSysDataObj("1");
        ParameterService.getSubSysCDDataObj("pcmc");
        ParameterService.getAreaDataObj("1001");
        ParameterService.getBaseDataObj("deptcode", "100001");
        ParameterService.getParaDataOptions("navmenu");
        ParameterService.getDictDataOptions("pcmc,rlgrtp");
        ParameterService.getKnpDataOptions("pcmc,rlorgtp");
        ParameterService.getSubsysDataOptions();
        ParameterService.getSubsysCDDataOptions();
        ParameterService.getAreaDataOptions();
        ParameterService.getBaseDataOptions("deptcode");
        // The corpcode from the request context is put into the parameter map, replacing any
        // request field of that name.
        Map<String, Object> param = req.getReqDataMap();
        param.put("corpcode", req.getCorpcode());
        Element result = this.commonDao.queryByNamedSqlWithPage("com.valbetor.funcpub.mybatis.public.pageNoCount.queryPostPageNoCount",
                this.req.getReqPageInfo(), param);
        // removeContent detaches the result's child elements so they can be attached to the
        // response; the result wrapper element itself is not sent.
        req.addRspData(result.removeContent());
        req.addRspData("retCode", "200");
    }
}
