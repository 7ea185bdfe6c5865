/* Stand-in for the maker's framework (jraf): reads XML files with JDOM and walks simple absolute paths (/a/b/c). */
package com.valbetor.jraf.util;

import com.valbetor.jraf.BimisException;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class JDomUtil {
	private final Document document;

	public JDomUtil(Document document) {
		this.document = document;
	}

	public static Document getDocument(File file) throws BimisException {
		try {
			return new SAXBuilder().build(file);
		} catch (Exception e) {
			throw new BimisException("JDomUtil.getDocument", "读取XML文件错误: " + file, e);
		}
	}

	public static Document getDocument(String path) throws BimisException {
		return getDocument(new File(path));
	}

	/** The element at an absolute path of element names, the first name being the root's; null when absent. */
	public static Element find(Document doc, String path) {
		String[] names = path.replaceFirst("^/+", "").split("/");
		Element e = doc.getRootElement();
		if (!e.getName().equals(names[0])) return null;
		for (int i = 1; i < names.length && e != null; i++) {
			e = e.getChild(names[i]);
		}
		return e;
	}

	public String getSingleNodeString(String path) throws JDOMException {
		Element e = find(document, path);
		return e == null ? null : e.getText();
	}

	public void setText(String path, String value) throws JDOMException {
		node(path).setText(value);
	}

	public void setAttr(String path, String attribute, String value) throws JDOMException {
		node(path).setAttribute(attribute, value);
	}

	private Element node(String path) throws JDOMException {
		Element e = find(document, path);
		if (e == null) throw new JDOMException("节点不存在: " + path);
		return e;
	}
}
