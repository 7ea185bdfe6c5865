/*
 * Holds one privilege definition read from a subsystem's configuration: the subsystem code, type,
 * class, grant and description, plus an optional resource-table part and an optional
 * assignment-table part. PrivilegeConfigParser builds it with the four-argument constructor and
 * then sets the description. It attaches a Resource and an Assignment only when the class is
 * default, so for other classes both stay null. Resource and Assignment are inner, non-static
 * classes, so each instance is created through an existing config, as in config.new Resource(...),
 * and belongs to that outer object.
 */
package com.valbetor.funcpub.privilege.conf;

/**
 * 权限配置对象，对应<privilege>节点
 * 
 * @Classname PrivilegeConfig
 */
public class PrivilegeConfig {

	/** 子系统简称 */
	private String subsysCode;
	/**
	 * 权限类型,区别权限查询，分配的类型，由各个子系统自己定义，写在配置文件中，可任意定义
	 */
	private String privType;
	/**
	 * 权限类型
	 * <ul>
	 * <li>default，采用bimis缺省的权限模式</li>
	 * <li>extend，子系统扩展的权限配置</li>
	 * </ul>
	 */
	private String privClass;
	/**
	 * 授权类型。 目前子系统权限模块暂时只提供基于角色的授权，基于用户的根据具体需求考虑后续支持。
	 */
	private String privGrant;
	/**
	 * Not passed to the constructor: it is filled in afterwards through setPrivDesc and stays null
	 * when the desc attribute is absent.
	 */
	private String privDesc;

	/**
	 * Null unless the class is default and a resource child node existed; PrivilegeConfigHelper
	 * reads through this field without checking it.
	 */
	private Resource resource;
	private Assignment assignment;

	/**
	 * subsysCode and privType together form the cache key in PrivilegeConfigHandler, so a second
	 * config with the same pair replaces the first.
	 */
	public PrivilegeConfig(String subsysCode, String privType,
			String privClass, String privGrant) {
		super();
		this.subsysCode = subsysCode;
		this.privType = privType;
		this.privClass = privClass;
		this.privGrant = privGrant;
	}

	public String getSubsysCode() {
		return subsysCode;
	}

	public void setSubsysCode(String subsysCode) {
		this.subsysCode = subsysCode;
	}

	public String getPrivType() {
		return privType;
	}

	public void setPrivType(String privType) {
		this.privType = privType;
	}

	public String getPrivClass() {
		return privClass;
	}

	public void setPrivClass(String privClass) {
		this.privClass = privClass;
	}

	public String getPrivGrant() {
		return privGrant;
	}

	public void setPrivGrant(String privGrant) {
		this.privGrant = privGrant;
	}

	public String getPrivDesc() {
		return privDesc;
	}

	public void setPrivDesc(String privDesc) {
		this.privDesc = privDesc;
	}

	public Resource getResource() {
		return resource;
	}

	public void setResource(Resource resource) {
		this.resource = resource;
	}

	public Assignment getAssignment() {
		return assignment;
	}

	public void setAssignment(Assignment assignment) {
		this.assignment = assignment;
	}

	/**
	 * 资源表配置，对应<resource>节点
	 */
	class Resource {
		private String tableName;
		private String resourceCode;
		private String resourceName;

		public Resource(String tableName, String resourceCode,
				String resourceName) {
			this.tableName = tableName;
			this.resourceCode = resourceCode;
			this.resourceName = resourceName;
		}

		public String getTableName() {
			return tableName;
		}

		public void setTableName(String tableName) {
			this.tableName = tableName;
		}

		public String getResourceCode() {
			return resourceCode;
		}

		public void setResourceCode(String resourceCode) {
			this.resourceCode = resourceCode;
		}

		public String getResourceName() {
			return resourceName;
		}

		public void setResourceName(String resourceName) {
			this.resourceName = resourceName;
		}
		
		
		
	}

	/**
	 * 权限分配表配置，对应<assignment>节点
	 */
	class Assignment {
		private String tableName;
		/**
		 * 是否需要加上约束条件（基于用户的权限分配）
		 */
		private Boolean constraint;
		private String resource;
		private String assignee;

		public Assignment(String tableName, Boolean constraint,
				String resource, String assignee) {
			this.tableName = tableName;
			this.constraint = constraint;
			this.resource = resource;
			this.assignee = assignee;
		}

		public String getTableName() {
			return tableName;
		}

		public void setTableName(String tableName) {
			this.tableName = tableName;
		}

		public Boolean getConstraint() {
			return constraint;
		}

		public void setConstraint(Boolean constraint) {
			this.constraint = constraint;
		}

		public String getResource() {
			return resource;
		}

		public void setResource(String resource) {
			this.resource = resource;
		}

		public String getAssignee() {
			return assignee;
		}

		public void setAssignee(String assignee) {
			this.assignee = assignee;
		}
		
		
	}
}
