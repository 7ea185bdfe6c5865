/*
 * Turns the privilege children of one privileges element into PrivilegeConfig objects. Each one is
 * registered in the PrivilegeConfigHandler cache under the subsystem code and its type attribute.
 * Every privilege element yields a config carrying its type, class, grant and desc attributes. The
 * resource and assignment children are read only when the class attribute equals "default";
 * configs of other classes are still registered, just without those parts.
 */
package com.valbetor.funcpub.privilege.conf;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jdom.Element;

public class PrivilegeConfigParser {
	public static final String APPLICATIONS_NODE = "applications";
	public static final String PRIVILEGES_NODE = "privileges";
	public static final String PRIVILEGE_NODE = "privilege";
	/**
	 * <privilege>的<privilege type="sample" class="default">是默认配置
	 */
	public static final String DEFAULT_PRIVILEGE_CLASS = "default";
	
	private String subsysCode;
	
	private Element privilegeElement;
	
	public PrivilegeConfigParser(String subsysCode ,Element privilegeElement) {
		this.subsysCode = subsysCode;
		this.privilegeElement = privilegeElement;
	}
	
	
	public void parse() {
		List privilegeList = this.privilegeElement.getChildren(
				PRIVILEGE_NODE);
		if (privilegeList == null || privilegeList.isEmpty()){
			return;
		}
		
		// Elements are handled in document order, so a later privilege with the same type in the
		// same subsystem overwrites the earlier one in the cache.
		for (int i = 0; i < privilegeList.size(); i++) {
			Element privilegeEle = (Element) privilegeList.get(i);
			String type = privilegeEle.getAttributeValue("type");
			String clazz = privilegeEle.getAttributeValue("class");
			
			String grant = privilegeEle.getAttributeValue("grant");
			String desc = privilegeEle.getAttributeValue("desc");
			
			PrivilegeConfig config = new PrivilegeConfig(subsysCode,type,clazz,grant);
			config.setPrivDesc(desc);
			
			//目前只支持default配置，在这里解析resource和assignment子节点
			if(DEFAULT_PRIVILEGE_CLASS.equals(clazz)) {
				Element resouceEle = privilegeEle.getChild("resource");
				parseResource(resouceEle,config);
				
				Element assignmentEle = privilegeEle.getChild("assignment");
				parseAssignment(assignmentEle,config);
			}
			
			PrivilegeConfigHandler.getInstance().setConfig(subsysCode, type, config);
		}
	}
	
	private void parseResource(Element resourceEle,PrivilegeConfig config) {
		// A missing resource node leaves the config's resource null; when the node is present, its
		// resouceCode and resouceName children must exist, because each is read for its name
		// attribute.
		if(resourceEle!=null) {
			String tableName = resourceEle.getAttributeValue("table");
			//<resouceCode name="XXXXXX"/>
			String resouceCode = resourceEle.getChild("resouceCode").getAttributeValue("name");
			String resouceName = resourceEle.getChild("resouceName").getAttributeValue("name");
			
			PrivilegeConfig.Resource resource = config.new Resource(tableName,resouceCode,resouceName);
			config.setResource(resource);
		}
	}
	
	private void parseAssignment(Element assignmentEle,PrivilegeConfig config) {
		if(assignmentEle!=null) {
			String tableName = assignmentEle.getAttributeValue("table");
			String constraint = assignmentEle.getAttributeValue("constraint");
			// For example, constraint="true" gives TRUE, while "yes", a blank value or a missing
			// attribute gives FALSE.
			Boolean _constraint=Boolean.FALSE;
			if(StringUtils.isNotBlank(constraint)){
				_constraint = Boolean.valueOf(constraint);
			}
			// The child elements are named resouce and assignee, and each value comes from that
			// child's name attribute.
			String resouce = assignmentEle.getChild("resouce").getAttributeValue("name");
			String assignee = assignmentEle.getChild("assignee").getAttributeValue("name");
			
			PrivilegeConfig.Assignment assignment = config.new Assignment(tableName,_constraint,resouce,assignee);
			config.setAssignment(assignment);
		}
	}
}
