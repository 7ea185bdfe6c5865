/*
 * Holds the logging setting for one subsystem, operation and action triple: the islog flag,
 * display names and the corporation code. PubLogService uses an instance as the parameter object
 * of its database lookup, carrying syscd, sysoperid, sysaction and corpcode. It also returns such
 * an instance after filling in sysname, operdesc, actiondesc and islog.
 */
package com.valbetor.funcpub.log.bean;

import java.util.Date;

/**
 * 系统操作配置
 */
public class PubLogConfig {

    /**
     * 子系统代码 <br>
     * String syscd;
     */
    private String syscd;

    /**
     * 子系统名称 <br>
     * String sysname;
     */
    private String sysname;

    /**
     * 系统操作号(交易代码) <br>
     * String sysoperid;
     */
    private String sysoperid;

    /**
     * 系统操作说明 <br>
     * String operdesc;
     */
    private String operdesc;

    /**
     * 系统操作类型 <br>
     * String sysaction;
     */
    private String sysaction;
    
    /**
     * 系统操作类型说明 <br>
     * String actiondesc;
     */
    private String actiondesc;
    
    /**
     * 是否记录日志 <br>
     * String islog;
     */
    private String islog;

    /**
     * 创建时间 <br>
     * Date createdt;
     */
    private Date createdt;

    /**
     * 用户 <br>
     * Long userid;
     */
    private Long userid;
    
    /**
     * 法人编码 <br>
     * String corpcode;
     */
    private String corpcode;
    
    /**
     * @return corpcode
     */
    public String getCorpcode() {
        return corpcode;
    }

    /**
     * @param corpcode
     *            the corpcode to set
     */
    public void setCorpcode(String corpcode) {
        // PubLogService sets this from the current user before the lookup, which makes the
        // corporation code part of the query parameters.
        this.corpcode = corpcode;
    }

    public PubLogConfig() {
    }

    /**
     * Sets only the three key fields. islog stays null, which PubLogService.getOperationInfo
     * treats as unconfigured and replaces with its default "0".
     */
    public PubLogConfig(String syscd, String sysoperid, String sysaction) {
        super();
        this.syscd = syscd;
        this.sysoperid = sysoperid;
        this.sysaction = sysaction;
    }
    
    public String getSyscd() {
        return syscd;
    }

    public void setSyscd(String syscd) {
        this.syscd = syscd;
    }

    public String getSysoperid() {
        return sysoperid;
    }

    public void setSysoperid(String sysoperid) {
        this.sysoperid = sysoperid;
    }

    public String getSysaction() {
        return sysaction;
    }

    public void setSysaction(String sysaction) {
        this.sysaction = sysaction;
    }

    public String getIslog() {
        return islog;
    }

    /**
     * islog is kept as a string and is not validated here; PubLogService fills in "0" when the
     * stored setting has none.
     */
    public void setIslog(String islog) {
        this.islog = islog;
    }

    public Date getCreatedt() {
        return createdt;
    }

    public void setCreatedt(Date createdt) {
        this.createdt = createdt;
    }

    public Long getUserid() {
        return userid;
    }

    /**
     * The user is a Long here, unlike PubLog, which identifies the user by a String usercode.
     */
    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public String getSysname() {
        return sysname;
    }

    public void setSysname(String sysname) {
        this.sysname = sysname;
    }

    public String getOperdesc() {
        return operdesc;
    }

    public void setOperdesc(String operdesc) {
        this.operdesc = operdesc;
    }

    public String getActiondesc() {
        return actiondesc;
    }

    public void setActiondesc(String actiondesc) {
        this.actiondesc = actiondesc;
    }

}
