/*
 * Holds one operation-log record: the user and corporation code, the time, the client IP, the
 * subsystem, operation and action involved, and the data before and after the change. Besides
 * plain accessors it offers two renderings. toString builds a readable Chinese sentence whose
 * wording depends on opertype. toXmlList and toXml hand the bean to XmlUtil with createdt supplied
 * as formatted text.
 */
package com.valbetor.funcpub.log.bean;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;
import com.valbetor.jraf.util.DatetimeUtil;
import com.valbetor.jraf.util.XmlUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;

/**
 * 系统操作日志
 */
public class PubLog implements XmlAble, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 流水号 <br>
     * Long flowid;
     */
    private Long flowid;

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
     * 功能模块 <br>
     * String modname;
     */
    private String modname;

    /**
     * 操作类型 <br>
     * String opertype;
     */
    private String opertype;

    /**
     * 更新前的数据 <br>
     * String beforevalues;
     */
    private String beforevalues;

    /**
     * 更新后的数据 <br>
     * String endvalues;
     */
    private String endvalues;

    /**
     * 操作人IP <br>
     * String ipaddr;
     */
    private String ipaddr;

    /**
     * 创建时间 <br>
     * Date createdt;
     */
    private Date createdt;

    /**
     * 用户代码 <br>
     * String usercode;
     */
    private String usercode;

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
        this.corpcode = corpcode;
    }

    public PubLog() {
    }

    /**
     * Copies each argument into the field of the same name. sysname, operdesc and corpcode are not
     * parameters, so they stay null until their setters are called.
     */
    public PubLog(Long flowid, String syscd, String sysoperid,
            String sysaction, String modname, String opertype,
            String beforevalues, String endvalues, String ipaddr, Date createdt,
            String usercode) {
        super();
        this.flowid = flowid;
        this.syscd = syscd;
        this.sysoperid = sysoperid;
        this.sysaction = sysaction;
        this.modname = modname;
        this.opertype = opertype;
        this.beforevalues = beforevalues;
        this.endvalues = endvalues;
        this.ipaddr = ipaddr;
        this.createdt = createdt;
        this.usercode = usercode;
    }

    public Long getFlowid() {
        return flowid;
    }

    public void setFlowid(Long flowid) {
        this.flowid = flowid;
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

    public String getModname() {
        return modname;
    }

    public void setModname(String modname) {
        this.modname = modname;
    }

    public String getOpertype() {
        return opertype;
    }

    public void setOpertype(String opertype) {
        this.opertype = opertype;
    }

    public String getBeforevalues() {
        return beforevalues;
    }

    public void setBeforevalues(String beforevalues) {
        this.beforevalues = beforevalues;
    }

    public String getEndvalues() {
        return endvalues;
    }

    public void setEndvalues(String endvalues) {
        this.endvalues = endvalues;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public void setIpaddr(String ipaddr) {
        this.ipaddr = ipaddr;
    }

    public Date getCreatedt() {
        return createdt;
    }

    public void setCreatedt(Date createdt) {
        this.createdt = createdt;
    }

    public String getUsercode() {
        return usercode;
    }

    /**
     * Writes the usercode field, exactly as setUsercode below does, so both setter names reach the
     * value that getUsercode returns.
     */
    public void setUserid(String usercode) {
        this.usercode = usercode;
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

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The formatter is created on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between threads.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // No separator follows the corporation code, so corpcode "C1" with flowid 42 starts the
        // text as "法人编码：C1流水号42" followed by a tab.
        sb.append("法人编码：").append(corpcode);
        sb.append("流水号").append(this.flowid).append("\t");
        sb.append("用户[").append(this.usercode).append("],");
        // The conditional expression has type String, so an unset createdt appends the text "null"
        // instead of failing.
        sb.append("于[").append(this.createdt == null ? null : df.format(this.createdt));
        sb.append("],在IP地址为[").append(this.ipaddr).append("]的机器上进行了");
        sb.append(this.opertype).append("操作,");
        // opertype is matched case-sensitively. For example, "update" with before value "a" and
        // after value "b" yields "将数据由a修改为b", while "UPDATE" or null falls through to the last
        // branch, which shows both values.
        if ("update".equals(this.opertype)) {
            sb.append("将数据由").append(this.beforevalues).append("修改为")
                    .append(this.endvalues);
        } else if ("insert".equals(this.opertype)) {
            // An insert shows only the after value and a delete only the before value.
            sb.append("新增数据").append(this.endvalues);
        } else if ("delete".equals(this.opertype)) {
            sb.append("删除数据").append(this.beforevalues);
        } else {
            sb.append("前值为").append(this.beforevalues).append(",后值为").append(
                    this.endvalues);
        }
        return sb.toString();
    }

    /**
     * fieldMap always holds the key createdt. The Date is put first and is replaced by its
     * "yyyy-MM-dd HH:mm:ss" text when it is set, so the map carries either null or the formatted
     * text, never a Date, when it goes with this bean to XmlUtil.toXmlList.
     */
    public Element toXmlList() throws BimisException {
        Map<String, Object> fieldMap = new HashMap<String, Object>();
        fieldMap.put("createdt", createdt);
        if (this.getCreatedt() != null) {
            fieldMap.put("createdt", DatetimeUtil.formatDate(this.getCreatedt(),
                    "yyyy-MM-dd HH:mm:ss"));
        }
        return XmlUtil.toXmlList(this, fieldMap);
    }

    /**
     * Delegates to toXmlList, so both methods return an element built the same way.
     */
    public Element toXml() throws BimisException {
        return this.toXmlList();
    }
}
