/*
 * Records which fields a request changed. invoke skips requests that report an error or whose user
 * has no corporation code. It then walks the child elements of the request data: names prefixed
 * "__old__" go, without the prefix, to the old-value map and all other names go to the new-value
 * map. synchronizedMap fills the gaps in the old map, and both maps go to PubLogUtil.writeLog
 * together with the subsystem, operation, action, IP and user code from the message context. Any
 * exception is logged and rethrown as a BimisException.
 */
package com.valbetor.funcpub.log.handler;

import com.valbetor.funcpub.log.util.PubLogUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.handler.BasicHandler;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.PkgUtil;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jdom.Element;

/**
 * 日志记录处理类。完成交易操作变更明细数据记录
 */
public class PubLogHandler extends BasicHandler {
    private Log log = new Log(PubLogHandler.class.getName());
    
    public void invoke(PkgUtil msgContext, Map parameters)
            throws BimisException {
        try {
            // 报错信息不记录日志。
            if ("-1".equals(msgContext.getResult())
                    || "300".equals(msgContext.getRspData("retCode"))
                    || msgContext.getErrorMsg().size() > 0) {
                return;
            }
            
            //如果法人编码为空，则不记录日志
         	UserAuthenticator userAuthenticator = UserAuthenticator
    		.currentAuthenticator();
            // The || chain short-circuits, so getUser() is reached only when an authenticator with
            // a non-null corpcode exists, and the user's corpcode is read only when the user is
            // non-null.
            if (userAuthenticator == null 
            		|| userAuthenticator.getCorpcode() == null
            		|| userAuthenticator.getUser() == null
            		|| StringUtil.isNullOrEmpty(userAuthenticator.getUser().getCorpcode())) {
                return;
            }
            
            String sysName = msgContext.getSysName();
            String oprId = msgContext.getOprid();
            String action = msgContext.getAction();
            String usercode = msgContext.getUserCD();
            String ip = msgContext.getIP();

            Element requestEle = msgContext.getReqData();

            // With no request data the iterator is null and the loop does not run, so writeLog is
            // still called, with two empty maps.
            Iterator it = requestEle == null ? null : requestEle.getChildren().iterator();
            // TreeMap keeps keys in natural String order, so writeLog receives the fields sorted
            // by name whatever their order in the request.
            Map<String, Object> newMap = new TreeMap<String, Object>();
            Map<String, Object> oldMap = new TreeMap<String, Object>();
            while (it != null && it.hasNext()) {
                Element ele = (Element) it.next();
                String name = ele.getName();
            	//不需要记录日志的字段
            	if("sysName".equals(name) || "oprID".equals(name) 
            			|| "actions".equals(name) || "forward".equals(name)){
            		continue;
            	}
                String value = ele.getText();
                
                // "__old__" is 7 characters long, so "__old__name" is stored under "name"
                // in the old-value map.
                Map<String, Object> map = newMap;
                if (name.startsWith("__old__")) {
                    name = name.substring(7);
                    map = oldMap;
                }
                
                // 判断是否含有相同元素，相同的话把所有值添加为List解析
                Object keyObj = map.get(name);
                // Repeated element names become a list. For name "a" with values "1", "2" and "3",
                // the map holds "1", then ["1","2"], then ["1","2","3"]. Old and new fields of the
                // same name are counted separately because they live in different maps.
                if (null != keyObj) {
                    if (keyObj instanceof List) {
                        ((List) keyObj).add(value);
                    } else {
                        List<String> tempList = new ArrayList<String>();
                        tempList.add(keyObj.toString());
                        tempList.add(value);
                        map.put(name, tempList);
                    }
                } else {
                    map.put(name, value);
                }
            }

            // oldMap receives every entry of newMap that has no old value, sharing the same List
            // objects.
            synchronizedMap(newMap, oldMap);
            PubLogUtil.writeLog(sysName, oprId, action, oldMap, newMap, ip,
                    usercode);
            return;
        } catch (Exception e) {
            log.logError(e);
            throw new BimisException("[PubLogHandler]日志记录错误！", e);
        }
    }

    /**
     * Adds to target each key of source that target lacks and keeps target's existing values. For
     * example, source {a=1, b=2} and target {a=0} give target {a=0, b=2}. A null map raises a
     * RuntimeException, and no locking takes place.
     */
    private <K, V> void synchronizedMap(Map<K, V> source, Map<K, V> target) {
        if (source == null || target == null) {
            throw new RuntimeException("传入Map对象不能为空");
        }
        for (K k : source.keySet()) {
            if (!target.containsKey(k)) {
                target.put(k, source.get(k));
            }
        }
    }
}
