/*
 * Stand-in for the maker's framework (jraf): the operation configurations of each subsystem
 * (<Valbetor><Operation id bean><Action name acttype/>), read from <sysName>.oprconfig.xml and
 * <sysName>.<part>.oprconfig.xml (their Operations joined), and the session attributes of the
 * program configuration.
 */
package com.valbetor.jraf.util;

import com.valbetor.jraf.conf.BimisConf;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

@SuppressWarnings("unchecked")
public class ConfigDocument {
	private static HashMap<String, Document> oprConfig;

	public static synchronized HashMap<String, Document> getOprConfig() {
		if (oprConfig == null) {
			oprConfig = new HashMap<String, Document>();
			File[] files = new File(Constants.JRAF_OPR_CONFIG_PATH).listFiles();
			java.util.Arrays.sort(files == null ? files = new File[0] : files);
			for (File f : files) {
				if (!f.getName().endsWith(".oprconfig.xml")) continue;
				String sysName = f.getName().substring(0, f.getName().indexOf('.'));
				Document doc = JDomUtil.getDocument(f);
				if (oprConfig.containsKey(sysName)) {
					Element root = oprConfig.get(sysName).getRootElement();
					for (Element opr : new java.util.ArrayList<Element>(doc.getRootElement().getChildren("Operation"))) root.addContent(opr.detach());
				} else {
					oprConfig.put(sysName, doc);
				}
			}
		}
		return oprConfig;
	}

	public static Element getOprElement(String sysName, String oprID) {
		Document doc = getOprConfig().get(sysName);
		if (doc == null) return null;
		for (Element e : (List<Element>) doc.getRootElement().getChildren("Operation")) {
			if (e.getAttributeValue("id").equals(oprID)) return e;
		}
		return null;
	}

	public static Element getActionElement(String sysName, String oprID, String action) {
		Element opr = getOprElement(sysName, oprID);
		if (opr == null) return null;
		for (Element e : (List<Element>) opr.getChildren("Action")) {
			if (e.getAttributeValue("name").equals(action)) return e;
		}
		return null;
	}

	/** The session attributes a log-in copies from the request (<session><attribute name=""/>). */
	public static HashMap<String, Object> getSessionConfig() {
		Element session = BimisConf.getElement("/config/bimisconfig/session");
		if (session == null) return null;
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Element a : (List<Element>) session.getChildren("attribute")) {
			map.put(a.getAttributeValue("name"), a.getAttributeValue("default"));
		}
		return map;
	}
}
