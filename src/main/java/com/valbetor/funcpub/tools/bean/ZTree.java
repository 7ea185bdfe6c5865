/*
 * Describes one node for a front-end tree widget, linked to its parent node through pId. Three
 * constructors build a node. The eight-argument one sets identity, link and shape. The two longer
 * ones first call it and then add either the open, checked and nocheck flags or the subsystem name
 * and path. code, info and isEditable are set only through setters, and any field not set stays
 * null.
 */
package com.valbetor.funcpub.tools.bean;

/**
 * 树节点，以JSON交给前台的树控件
 */
public class ZTree {

	/** 节点id */
	private String id;

	/** 父节点id */
	private String pId;

	/** 显示名称 */
	private String name;

	/** 链接地址 */
	private String url;

	/** 链接目标 */
	private String target;

	/** 目标区域或编码 */
	private String rel;

	/** 层级 */
	private Integer level;

	/** 是否父节点 */
	private Boolean isParent;

	/** 是否展开 */
	private Boolean open;

	/** 是否选中 */
	private Boolean checked;

	/** 是否不显示勾选框 */
	private Boolean nocheck;

	/** 所属子系统 */
	private String subsysName;

	/** 路径 */
	private String path;

	/** 节点类型编码 */
	private String code;

	/** 附加信息 */
	private String info;

	/** 是否可编辑 */
	private Boolean isEditable;

	/**
	 * Base constructor that the other two delegate to; the flags, subsystem, path, code, info and
	 * isEditable fields stay null.
	 */
	public ZTree(String id, String pId, String name, String url, String target, String rel, Integer level, Boolean isParent) {
		this.id = id;
		this.pId = pId;
		this.name = name;
		this.url = url;
		this.target = target;
		this.rel = rel;
		this.level = level;
		this.isParent = isParent;
	}

	/**
	 * Passing null for any of the three flags leaves it unset, the same as the base constructor
	 * does.
	 */
	public ZTree(String id, String pId, String name, String url, String target, String rel, Integer level, Boolean isParent,
			Boolean open, Boolean checked, Boolean nocheck) {
		this(id, pId, name, url, target, rel, level, isParent);
		this.open = open;
		this.checked = checked;
		this.nocheck = nocheck;
	}

	/**
	 * Used for nodes that also carry the subsystem they belong to and a path; the open, checked
	 * and nocheck flags stay null here.
	 */
	public ZTree(String id, String pId, String name, String url, String target, String rel, Integer level, Boolean isParent,
			String subsysName, String path) {
		this(id, pId, name, url, target, rel, level, isParent);
		this.subsysName = subsysName;
		this.path = path;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Under JavaBeans naming this getter and setter form a property called PId, because a name
	 * whose first two letters are capitals is kept as written.
	 */
	public String getPId() {
		return pId;
	}

	public void setPId(String pId) {
		this.pId = pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getRel() {
		return rel;
	}

	public void setRel(String rel) {
		this.rel = rel;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public Boolean getIsParent() {
		return isParent;
	}

	public void setIsParent(Boolean isParent) {
		this.isParent = isParent;
	}

	public Boolean getOpen() {
		return open;
	}

	public void setOpen(Boolean open) {
		this.open = open;
	}

	public Boolean getChecked() {
		return checked;
	}

	public void setChecked(Boolean checked) {
		this.checked = checked;
	}

	public Boolean getNocheck() {
		return nocheck;
	}

	public void setNocheck(Boolean nocheck) {
		this.nocheck = nocheck;
	}

	public String getSubsysName() {
		return subsysName;
	}

	public void setSubsysName(String subsysName) {
		this.subsysName = subsysName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public Boolean getIsEditable() {
		return isEditable;
	}

	public void setIsEditable(Boolean isEditable) {
		this.isEditable = isEditable;
	}
}
