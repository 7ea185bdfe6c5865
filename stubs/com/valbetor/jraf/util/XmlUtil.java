/* Stand-in for the maker's framework (jraf): turns beans, maps and lists into Record elements and back. */
package com.valbetor.jraf.util;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.XmlAble;

import java.beans.PropertyDescriptor;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.jdom.Element;

public class XmlUtil {

	/** One Record for the bean: a child per readable property, fieldMap values taking precedence. */
	public static Element toXmlList(Object bean, Map<String, Object> fieldMap) throws BimisException {
		Element record = new Element("Record");
		try {
			for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(bean)) {
				String name = pd.getName();
				if ("class".equals(name) || pd.getReadMethod() == null) continue;
				Object value = fieldMap != null && fieldMap.containsKey(name) ? fieldMap.get(name) : pd.getReadMethod().invoke(bean);
				if (value instanceof XmlAble || value instanceof Collection || value instanceof Map) continue;
				record.addContent(new Element(name).setText(text(value)));
			}
		} catch (Exception e) {
			throw new BimisException("XmlUtil.toXmlList", e);
		}
		return record;
	}

	public static Element toXmlList(Object bean) throws BimisException {
		return toXmlList(bean, null);
	}

	/** A Record element for one row: an XmlAble bean, a map or a plain bean. */
	public static Element toRecord(Object row) throws BimisException {
		if (row instanceof XmlAble) return ((XmlAble) row).toXml();
		if (row instanceof Element) return (Element) row;
		if (row instanceof Map) {
			Element record = new Element("Record");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) row).entrySet()) {
				record.addContent(new Element(String.valueOf(e.getKey())).setText(text(e.getValue())));
			}
			return record;
		}
		if (row == null || row instanceof String || row instanceof Number || row instanceof Date) {
			return new Element("Record").setText(text(row));
		}
		return toXmlList(row);
	}

	/** A Data element holding one Record per row (a list, or a single object). */
	public static Element createDataObjectElement(Object rows) throws BimisException {
		Element data = new Element("Data");
		toElement(data, rows);
		return data;
	}

	public static Element createDataObjectElementWithPage(Object rows, int recordCount, int pageSize, int pageNo) throws BimisException {
		Element data = createDataObjectElement(rows);
		data.addContent(pageInfo(recordCount, pageSize, pageNo));
		return data;
	}

	public static void toElement(Element parent, Object rows) throws BimisException {
		Collection<?> list = rows instanceof Collection ? (Collection<?>) rows : rows == null ? Collections.emptyList() : Collections.singletonList(rows);
		for (Object row : list) {
			parent.addContent(toRecord(row));
		}
	}

	public static Element pageInfo(int recordCount, int pageSize, int pageNo) {
		Element page = new Element("PageInfo");
		int pageCount = pageSize > 0 ? (recordCount + pageSize - 1) / pageSize : 1;
		page.addContent(new Element("RecordCount").setText(String.valueOf(recordCount)));
		page.addContent(new Element("PageCount").setText(String.valueOf(pageCount)));
		page.addContent(new Element("PageSize").setText(String.valueOf(pageSize)));
		page.addContent(new Element("PageNo").setText(String.valueOf(pageNo)));
		return page;
	}

	/** Sets the bean's properties from the element's children of the same names. */
	@SuppressWarnings("unchecked")
	public static void setDatasFromXml(Object bean, Element data) throws BimisException {
		try {
			for (Element child : (List<Element>) data.getChildren()) {
				if (PropertyUtils.isWriteable(bean, child.getName())) {
					BeanUtils.setProperty(bean, child.getName(), child.getText());
				}
			}
		} catch (Exception e) {
			throw new BimisException("XmlUtil.setDatasFromXml", e);
		}
	}

	static String text(Object value) {
		if (value == null) return "";
		if (value instanceof Date) return DatetimeUtil.formatDate((Date) value, "yyyy-MM-dd HH:mm:ss");
		if (value instanceof byte[]) return "";
		return value.toString();
	}
}
