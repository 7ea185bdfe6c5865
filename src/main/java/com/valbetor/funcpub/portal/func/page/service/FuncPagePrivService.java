/*
 * Grants or withdraws page permissions for a role through a page-privilege DAO built on the
 * supplied CommonDao. For each page code, the batch method asks queryFuncPagePriv whether the role
 * already has the page. It deletes the grant if found and adds one otherwise, so every call flips
 * the current state.
 */
package com.valbetor.funcpub.portal.func.page.service;

import com.valbetor.funcpub.portal.func.page.dao.FuncPagePrivDao;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class FuncPagePrivService {
    private Log log = new Log(FuncPagePrivService.class);
    private CommonDao commonDao = null;
    private FuncPagePrivDao fppd = null;
    
    public FuncPagePrivService(CommonDao commonDao){
        this.commonDao = commonDao;
        fppd = new FuncPagePrivDao(commonDao);
    }
    
    /**
     * 批量切换页面授权：已授权的取消，未授权的授予
     * @param pageCodes　页面编码，逗号分隔
     * @param roleId　角色ＩＤ
     * @throws BimisException
     */
    public void grantFuncPagePrivByRoleId(String pageCodes,int roleId) throws BimisException{
        if(StringUtil.isNullOrEmpty(pageCodes)){
            return;
        }
        String[] pageCodeArr = pageCodes.split(",");
        Map<String,Object> param = new HashMap<String,Object>();
        for (String pageCode : pageCodeArr) {
            // One map is cleared and refilled for each code and used by both the query and the
            // write. A code listed twice is flipped twice, so "a,a" leaves a's grant as it was.
            param.clear();
            param.put("pageCode", pageCode);
            param.put("roleId", roleId);
            List<Element> countList = queryFuncPagePriv(param);
            if(countList!=null && !countList.isEmpty()){
                fppd.deleteFuncPagePriv(param);
            }else{
                fppd.addFuncPagePriv(param);
            }
        }
    }
    
    /**
     * 根据条件取消页面授权
     * @param param
     * @throws BimisException
     */
    public void revokeFuncPagePriv(Map<String,Object> param) throws BimisException{
        fppd.deleteFuncPagePriv(param);
    }
    
    /**
     * 根据条件查询页面权限
     * @param param
     * @return
     * @throws BimisException
     */
    @SuppressWarnings("unchecked")
    public List<Element> queryFuncPagePriv(Map<String,Object> param) throws BimisException{
       // removeContent() detaches every child of the returned element and returns them as a list;
       // an empty list means no grant exists.
       return fppd.queryFuncPagePriv(param).removeContent();
    }
    
}
