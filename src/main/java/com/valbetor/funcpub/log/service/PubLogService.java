/*
 * Resolves display names for subsystems, operations and actions, and builds a three-level tree
 * that loads one level per call. Subsystems come from a database query plus the keys of
 * ConfigDocument.getOprConfig() and are cached in the static systemMap. Each subsystem's
 * operations, and each operation's actions, are parsed on first demand from that subsystem's
 * config Document and cached inside the SubSystem and Operation objects. Each name lookup goes
 * through getAllSubsys, which refills the cache when needed. getOperationInfo combines a stored
 * log setting with these names.
 */
package com.valbetor.funcpub.log.service;

import com.valbetor.funcpub.entity.PcmcSubsys;
import com.valbetor.funcpub.log.bean.PubLogConfig;
import com.valbetor.funcpub.tools.bean.ZTree;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.ConfigDocument;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * 系统操作日志
 */
public class PubLogService {

    private Log log = new Log(PubLogService.class.getName());

    /**
     * 子系统对象
     */
    private static volatile Map<String, SubSystem> systemMap = new HashMap<String, SubSystem>();

    /**
     * 生成交易配置信息树
     * 
     * 如果Map对象或者List对象者不为空，那么返回时显示为[已展开]的树
     * 
     * @return List<ZTree> 返回树
     */
    public List<ZTree> generateOperatorTree(String id) {
        // Only the level-3 action nodes link to this page; subsystem and operation nodes use "#".
        String url = "/funcpub/logconfig/updateLogConfig.jsp";
        List<ZTree> treeList = new ArrayList<ZTree>();

        // ==============================加载子系统节点信息:展开=============================

        if (StringUtil.isObjNull(id)) {
            // With no id, the top level is returned: one node per cached subsystem, whose id is
            // the subsystem code. This local systemMap shadows the static field.
            Map<String, SubSystem> systemMap = this.getAllSubsys();

            for (Map.Entry<String, SubSystem> sysEntry : systemMap.entrySet()) {
                SubSystem sys = sysEntry.getValue();
                ZTree tree = new ZTree(sys.getCode(), "", sys.getName(), "#", "ajax",
                        "jbsxBox", Integer.valueOf(1), Boolean.valueOf(true));
                treeList.add(tree);
            }
            return treeList;
        }
        // =============================加载交易节点信息:树已展开=========================

        String[] ids = id.split(",");
        // The id of a clicked node selects the level to load. "sys1" returns its operations, with
        // ids like "sys1,op1". An id with two or more comma-separated parts, such as "sys1,op1",
        // returns actions with ids like "sys1,op1,save"; only the first two parts are used.
        if (ids.length == 1) {
            Map<String, Operation> operationMap = this.getAllOperation(ids[0]);
            for (Map.Entry<String, Operation> operEntry : operationMap.entrySet()) {
                Operation operation = operEntry.getValue();
                ZTree tree = new ZTree(ids[0] + "," + operation.getId(), ids[0],
                        operation.getDesc(), "#", "ajax", "jbsxBox", Integer
                                .valueOf(2), Boolean.valueOf(true));
                treeList.add(tree);
            }
            return treeList;
        }

        // ==============================加载操作节点信息：树已展开===========================

        try {
            // Any exception while loading actions is logged, and the nodes built so far are
            // returned instead.
            Map<String, Action> actionMap = this.getAllActions(ids[0], ids[1]);
            for (Map.Entry<String, Action> actEntry : actionMap.entrySet()) {
                Action action = actEntry.getValue();
                ZTree tree = new ZTree(ids[0] + "," + ids[1] + "," + action.getName(), ids[0]
                        + "," + ids[1], action.getDesc(), url, "ajax", "jbsxBox", Integer
                        .valueOf(3), Boolean.valueOf(false));
                treeList.add(tree);
            }
        } catch (Exception e) {
            log.logError(e);
        }

        return treeList;
    }

    /**
     * 取<sysName + operId + actions>的配置信息
     * 
     * @param sysName
     * @param operId
     * @param actions
     * @return PubLogConfig
     */
    public PubLogConfig getOperationInfo(String sysName, String operId,
            String actions) {
    	//从库中获取日志配置信息
        PubLogConfig config = this.getPubLogConfig(sysName, operId, actions);
        
        //设置默认值
        String islog = "0";
        //如果日志配置信息为空，或未配置是否记录日志，采用默认值。
        if(config != null && config.getIslog() != null){
        	islog = config.getIslog();
        }
        else{
        	// A stored setting without islog is also replaced by a fresh object, so only the three
        	// key arguments survive and any corpcode read from the database is dropped; islog then
        	// takes the default "0".
        	config = new PubLogConfig(sysName, operId, actions);
        }
        
        //获取子系统名称，交易名称，操作名称。
        SubSystem subsys = this.getSubsys(sysName);
        Operation operation = this.getOperation(sysName, operId);
        Action action = this.getAction(sysName, operId, actions);
        
        // sysname, operdesc and actiondesc are always overwritten with names from the cached
        // subsystem, operation and action, even when a stored setting was found.
        config.setSysname(subsys.getName());
        config.setOperdesc(operation.getDesc());
        config.setActiondesc(action.getDesc());
        config.setIslog(islog);
        
        return config;
    }
    
    /**
     * 从库中获取日志配置信息
     * 
     * @param sysName
     * @param operId
     * @param actions
     * @return PubLogConfig
     */
    public PubLogConfig getPubLogConfig(String sysName, String operId,
            String actions) {
        CommonDao commonDao = new CommonDao();
        PubLogConfig config = new PubLogConfig(sysName, operId, actions);
        // The parameter carries the three keys plus the current user's corporation code to the
        // mapped statement. MyBatis selectOne returns null when no row matches, a case that
        // getOperationInfo handles.
        config.setCorpcode(UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
        return (PubLogConfig)commonDao.getSqlSession().selectOne(
                "com.valbetor.funcpub.mybatis.public.publookup.selectPubLogConfig",
                config);
    }
    
    /**
     * 获取子系统名称
     */
    public String getSubsystemName(String sysName) {
        // Returns the empty string instead of null when nothing is found, as do
        // getOperationDescription, getActionActtype and getActionDescription below.
        SubSystem system = this.getSubsys(sysName);

        if (system != null) {
            return system.getName();
        }
        return "";
    }

    /**
     * 获取交易操作描述
     */
    public String getOperationDescription(String sysName, String operId) {
        Operation oper = this.getOperation(sysName, operId);
        if (oper != null) {
            return oper.getDesc();
        }
        return "";
    }

    /**
     * 获取交易操作类型
     */
    public String getActionActtype(String sysName, String operId, String action) {
        Action act = this.getAction(sysName, operId, action);
        if (act != null) {
            return act.getActtype();
        }
        return "";
    }

    /**
     * 获取交易操作类型对应的说明信息
     */
    public String getActionDescription(String sysName, String operId,
            String action) {
        Action act = this.getAction(sysName, operId, action);
        if (act != null) {
            return act.getDesc();
        }
        return "";
    }

    /**
     * 取全部子系统信息
     * 
     * @return Map<String, SubSystem>
     */
    @SuppressWarnings("unchecked")
    protected Map<String, SubSystem> getAllSubsys() {

        // 子系统集合
        Set<String> sysSet = ConfigDocument.getOprConfig().keySet();
        // 如果子系统Map为空或者 子系统Set不包含在子系统Map内，则重写子系统Map。
        if (systemMap == null || systemMap.isEmpty()
                || !systemMap.keySet().containsAll(sysSet)) {
            // 如果系统子系统Map包含了文件中降低的子系统，则不需要再从数据库中取值，其他情况，从数据库中取出后，再将文件中的子系统加入系统子系统MAP中。
            Map<String, SubSystem> newMap = new HashMap<String, SubSystem>(systemMap);
            // Rebuilding starts from a copy of the current cache. Existing SubSystem objects, and
            // the operation maps cached in them, therefore survive unless a database row with the
            // same short name replaces them. Readers keep the old map until the single assignment
            // below.
            try {
                CommonDao commonDao = new CommonDao();
                String nameSqlId = "com.valbetor.funcpub.mybatis.public.publookup.queryPcmcSubsys";
                List<PcmcSubsys> sysList = commonDao.getSqlSession().selectList(nameSqlId, null);

                for (PcmcSubsys sys : sysList) {
                    // Database subsystems are keyed by short name and displayed as
                    // "[shortname]cnname"; for example, short name "fp" with cnname "X" gives
                    // "[fp]X".
                    SubSystem subsys = new SubSystem(sys.getSubsysid(), sys
                            .getShortname(), "[" + sys.getShortname() + "]"
                            + sys.getCnname());
                    newMap.put(sys.getShortname(), subsys);
                }

                // 从文件中取出有但数据库中却没有的子系统。
                for (String sysname : sysSet) {
                    // A subsystem that appears only in the config files gets a null id and the
                    // placeholder name "[name]子系统未配置".
                    if (newMap.containsKey(sysname)) {
                        continue;
                    }

                    SubSystem subsys = new SubSystem(null, sysname, "[" + sysname
                            + "]子系统未配置");
                    newMap.put(sysname, subsys);
                }
            } catch (Exception e) {
                // After a database failure the map is still published below. Because it lacks the
                // config-only subsystems, the containsAll test fails again and the next call
                // retries the query.
                log.logError(e);
            }
            // The volatile field is replaced in one write. Two threads that rebuild at the same
            // time both query the database, and the later write wins.
            systemMap = newMap;
        }
        // Once every config-file subsystem is cached, the database is no longer queried, so
        // subsystem rows added afterwards are not seen until a new config key appears.
        return systemMap;
    }

    /**
     * 取指定的子系统信息
     * 
     * @param sysName
     * @return SubSystem
     */
    protected SubSystem getSubsys(String sysName) {
        // Returns null for an unknown subsystem; getOperation and getAction check for this.
        return this.getAllSubsys().get(sysName);
    }

    /**
     * 从系统子系统Map中取出指定子系统的交易Map
     * 
     * @param sysName
     * @return Map<String, Operation>
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Operation> getAllOperation(String sysName) {
        SubSystem system = this.getAllSubsys().get(sysName);
        if (system == null) {
            return null;
        }
        Map<String, Operation> operationMap = system.getOperationMap();
        // Operations are parsed only while the cached map is empty, so a config document without
        // Operation elements is parsed again on every call.
        if (operationMap == null || operationMap.isEmpty()) {
            Document oprdoc = (Document) ConfigDocument.getOprConfig().get(
                    sysName);
            if (null == oprdoc) {
                if(BimisConf.isDebug()){
                    log.logDebug("请检查是否存在子系统或子模块[" + sysName
                            + "]的交易配置文件(*.oprconfig.xml)!");
                }
                // Without a config document, a new empty map is returned and nothing is cached.
                return new HashMap<String, Operation>();
            }
            List<Element> operList = oprdoc.getRootElement().getChildren(
                    "Operation");

            operationMap = new HashMap<String, Operation>();
            for (int i = 0; i < operList.size(); i++) {
                Element operation = operList.get(i);
                // The id attribute of each Operation element is the key, so a repeated id keeps
                // the last element.
                String operid = operation.getAttributeValue("id");
                String bean = operation.getAttributeValue("bean");
                String odesc = operation.getAttributeValue("desc");
                Operation oper = new Operation(operid, bean, odesc);
                operationMap.put(operid, oper);
            }
            // Stores the parsed map in the SubSystem held by the static cache, so later calls
            // reuse it.
            system.setOperationMap(operationMap);
        }
        return operationMap;
    }

    /**
     * 取指定的交易的配置
     * 
     * @param sysName
     * @param operId
     * @return Operation
     */
    protected Operation getOperation(String sysName, String operId) {

        SubSystem subsys = this.getSubsys(sysName);
        if (subsys == null) {
            return null;
        }
        return this.getAllOperation(sysName).get(operId);
    }

    /**
     * 从Operation中取出指定Operation的操作信息
     * 
     * @param sysName
     * @param operId
     * @return Map<String, Action>
     */
    @SuppressWarnings("unchecked")
    protected Map<String, Action> getAllActions(String sysName, String operId) {
        SubSystem system = this.getAllSubsys().get(sysName);
        if (system == null) {
            return null;
        }

        Map<String, Operation> operationMap = this.getAllOperation(sysName);
        if (operationMap == null || operationMap.isEmpty()) {
            this.getAllOperation(sysName);
        }

        Operation operation = this.getAllOperation(sysName).get(operId);
        if (operation == null) {
            return null;
        }

        Map<String, Action> actionMap = operation.getActionMap();

        // Actions are parsed only while the Operation's cached map is empty, and are then kept in
        // that Operation.
        if (actionMap == null || actionMap.isEmpty()) {
            Document oprdoc = (Document) ConfigDocument.getOprConfig().get(
                    sysName);
            try {
                // Expects the root element Valbetor with Operation children matched by their id
                // attribute.
                Element operEle = (Element) XPath
                        .selectSingleNode(oprdoc,
                                "/Valbetor/Operation[@id='" + operId + "']");

                List actionList = operEle.getChildren("Action");
                actionMap = new HashMap<String, Action>();
                // The name attribute of each Action element is the key, so a repeated name keeps
                // the last element.
                for (int j = 0; j < actionList.size(); j++) {
                    Element action = (Element) actionList.get(j);

                    String name = action.getAttributeValue("name");
                    String adesc = action.getAttributeValue("desc");
                    String acttype = action.getAttributeValue("acttype");
                    Action act = new Action(name, adesc, acttype);
                    actionMap.put(name, act);
                }
                operation.setActionMap(actionMap);
            } catch (JDOMException e) {
                log.logError(e.getMessage());
            }
            // Writes the operation back under operId and reattaches the map to the subsystem, so
            // the parsed actions stay in the cache.
            operationMap.put(operId, operation);
            system.setOperationMap(operationMap);
        }
        return actionMap;
    }

    /**
     * 获取指定的操作信息
     * 
     * @param sysName
     * @param operId
     * @param action
     * @return Action
     */
    protected Action getAction(String sysName, String operId, String action) {
        // Returns null when the subsystem or the operation is unknown, and also when the action
        // name is not configured.
        SubSystem subsys = this.getSubsys(sysName);
        if (subsys == null) {
            return null;
        }
        Operation oper = this.getOperation(sysName, operId);
        if (oper == null) {
            return null;
        }
        return this.getAllActions(sysName, operId).get(action);
    }

    /**
     * 子系统对象
     */
    class SubSystem {
        /**
         * 子系统标识
         */
        private Long id;

        /**
         * 子系统代码
         */
        private String code;

        /**
         * 子系统名称
         */
        private String name;

        /**
         * 交易对象Map
         */
        private Map<String, Operation> operationMap = new HashMap<String, Operation>();

        /**
         * Built by getAllSubsys: code is the short name or config key, name is the display text,
         * and id is null for subsystems known only from config files. SubSystem, Operation and
         * Action are non-static inner classes, so each instance holds a reference to the
         * PubLogService that created it.
         */
        public SubSystem(Long id, String code, String name) {
            this.id = id;
            this.code = code;
            this.name = name;
        }

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Map<String, Operation> getOperationMap() {
            return operationMap;
        }

        public void setOperationMap(Map<String, Operation> operationMap) {
            this.operationMap = operationMap;
        }
    }

    /**
     * 交易操作对象
     */
    class Operation {
        /**
         * 交易代码
         */
        private String id;

        /**
         * 交易处理类对象Bean
         */
        private String bean;

        /**
         * 备注说明
         */
        private String desc;

        /**
         * 每个交易下的操作对象Map
         */
        private Map<String, Action> actionMap = new HashMap<String, Action>();

        /**
         * The three values are the id, bean and desc attributes of an Operation element; the
         * action map starts empty and is filled by getAllActions.
         */
        public Operation(String id, String bean, String desc) {
            this.id = id;
            this.bean = bean;
            this.desc = desc;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getBean() {
            return bean;
        }

        public void setBean(String bean) {
            this.bean = bean;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public Map<String, Action> getActionMap() {
            return actionMap;
        }

        public void setActionMap(Map<String, Action> actionMap) {
            this.actionMap = actionMap;
        }
    }

    /**
     * 操作对象
     */
    class Action {
        /**
         * 操作标识
         */
        private String name;

        /**
         * 备注说明
         */
        private String desc;

        /**
         * 操作类型
         */
        private String acttype;

        /**
         * The values are the name, desc and acttype attributes of an Action element, which
         * getActionActtype and getActionDescription read.
         */
        public Action(String name, String desc, String acttype) {
            this.name = name;
            this.desc = desc;
            this.acttype = acttype;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getActtype() {
            return acttype;
        }

        public void setActtype(String acttype) {
            this.acttype = acttype;
        }
    }
}
