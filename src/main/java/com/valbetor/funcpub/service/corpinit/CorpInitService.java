/*
 * Thin service over CorpInitDao for reading initialization function settings and status. Each
 * method passes its arguments to the matching DAO call, and the constructor decides whether the
 * DAO uses a given CommonDao or its default.
 */
package com.valbetor.funcpub.service.corpinit;

import com.valbetor.funcpub.dao.corpinit.CorpInitDao;
import com.valbetor.funcpub.pojo.corpinit.SysInitFunction;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class CorpInitService {
    private CorpInitDao corpInitDao = null;
    
    public CorpInitService(){
        // Creates the DAO through its no-argument constructor.
        this.corpInitDao = new CorpInitDao();
    }
    
    public CorpInitService(CommonDao commonDao){
        this.corpInitDao = new CorpInitDao(commonDao);
    }
    
    /**
     * Wraps the id in a parameter map under the key "functionId" for the DAO lookup.
     */
    public SysInitFunction getInitFunctionById(Long functionId){
        Map<String,Object> param = new HashMap<String,Object>();
        param.put("functionId", functionId);
        return corpInitDao.getInitFunctionById(param);
    }
    
    public Element queryCorpInitConfig(Map<String,Object> param) throws BimisException{
        return corpInitDao.queryCorpInitConfig(param);
    }
    
    public List<SysInitFunction> queryCorpInitStatusList(Map<String,Object> param) throws BimisException{
        return corpInitDao.queryCorpInitStatusList(param);
    }
}
