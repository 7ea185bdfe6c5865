/*
 * Stand-in for the maker's framework (jraf): the request/response package over a JDOM Document.
 *
 * <DataPacket>
 *   <Head><SysName/><OprID/><Action/><Result/><IP/><Language/></Head>
 *   <Session><userid/><usercode/><corpcode/>...</Session>
 *   <Request><Data>name/value children, or Record children</Data><PageInfo><PageNo/><PageSize/></PageInfo></Request>
 *   <Response><Data/><PageInfo/><Json/><File/><Error/><Hint/></Response>
 * </DataPacket>
 */
package com.valbetor.jraf.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class PkgUtil {
	private final Document pkg;

	public PkgUtil(Document pkg) {
		this.pkg = pkg;
		for (String path : new String[] { "Head", "Session", "Request/Data", "Request/PageInfo", "Response/Data" }) {
			child(path);
		}
	}

	public static PkgUtil buildPlainPkg() {
		PkgUtil p = new PkgUtil(new Document(new Element("DataPacket")));
		p.child("Head/Result").setText("-1");
		return p;
	}

	public Document getPkg() {
		return pkg;
	}

	/** The element at a path below the root, created where absent. */
	private Element child(String path) {
		Element e = pkg.getRootElement();
		for (String name : path.split("/")) {
			Element c = e.getChild(name);
			if (c == null) e.addContent(c = new Element(name));
			e = c;
		}
		return e;
	}

	/** The trimmed text at a path below the root; null where absent or empty. */
	private String text(String path) {
		Element e = JDomUtil.find(pkg, pkg.getRootElement().getName() + "/" + path);
		String t = e == null ? "" : e.getTextTrim();
		return t.length() == 0 ? null : t;
	}

	// ---- head ----
	public String getSysName() { return text("Head/SysName"); }
	public void setSysName(String v) throws JDOMException { child("Head/SysName").setText(v); }
	public String getOprid() { return text("Head/OprID"); }
	public void setOprid(String v) throws JDOMException { child("Head/OprID").setText(v); }
	public String getAction() { return text("Head/Action"); }
	public void setAction(String v) throws JDOMException { child("Head/Action").setText(v); }
	public String getResult() throws JDOMException { return text("Head/Result"); }
	public void setResult(String v) { child("Head/Result").setText(v); }
	public String getIP() throws JDOMException { return text("Head/IP"); }
	public void setIP(String v) throws JDOMException { child("Head/IP").setText(v); }
	public String getLanguage() { return text("Head/Language"); }
	public void setLanguage(String v) throws JDOMException { child("Head/Language").setText(v); }

	// ---- session ----
	public Long getUserID() { return StringUtil.asLong(text("Session/userid")); }
	public void setUserID(Long v) throws JDOMException { child("Session/userid").setText(v == null ? "" : v.toString()); }
	public String getUserCD() { return text("Session/usercode"); }
	public void setUserCD(String v) throws JDOMException { child("Session/usercode").setText(v); }
	public String getCorpcode() { return text("Session/corpcode"); }
	public void setCorpcode(String v) throws JDOMException { child("Session/corpcode").setText(v); }

	public String getSingleNodeString(String path) {
		Element e = JDomUtil.find(pkg, path);
		return e == null ? null : e.getTextTrim();
	}

	// ---- request ----
	public Element getReqData() {
		return child("Request/Data");
	}

	public String getReqDataStr(String name) {
		Element e = getReqData().getChild(name);
		return e == null ? null : e.getText();
	}

	public Integer getReqDataInteger(String name) {
		return StringUtil.asInteger(getReqDataStr(name));
	}

	public BigDecimal getReqDataBigDecimal(String name) {
		String v = getReqDataStr(name);
		return StringUtil.isNullOrEmpty(v) ? null : new BigDecimal(v.trim());
	}

	/** A date given as yyyy-MM-dd, or yyyy-MM-dd HH:mm:ss. */
	public Date getReqDataDate(String name) {
		String v = getReqDataStr(name);
		if (StringUtil.isNullOrEmpty(v)) return null;
		return DatetimeUtil.changeToDate(v, v.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
	}

	/** The texts of every request field of that name, in order. */
	public List<String> getReqDataTexts(String name) {
		List<String> texts = new ArrayList<String>();
		for (Element e : (List<Element>) getReqData().getChildren(name)) texts.add(e.getText());
		return texts;
	}

	public HashMap getReqDataMap() {
		return fields(getReqData());
	}

	public List<Map> getReqDataMaps() throws JDOMException {
		return getRcdDataMaps(getReqData());
	}

	public static List<Map> getRcdDataMaps(Element data) throws JDOMException {
		List<Map> list = new ArrayList<Map>();
		for (Element r : (List<Element>) data.getChildren("Record")) list.add(fields(r));
		return list;
	}

	private static HashMap<String, Object> fields(Element parent) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Element e : (List<Element>) parent.getChildren()) {
			if (e.getChildren().isEmpty()) map.put(e.getName(), e.getText());
		}
		return map;
	}

	public void addReqData(String name, String value) throws JDOMException {
		getReqData().addContent(new Element(name).setText(value));
	}

	/** The request's PageInfo with its PageNo and PageSize children (empty where the client sent none). */
	public Element getReqPageInfo() throws JDOMException {
		child("Request/PageInfo/PageNo");
		child("Request/PageInfo/PageSize");
		return child("Request/PageInfo");
	}

	public void setReqPageNo(int pageNo) {
		child("Request/PageInfo/PageNo").setText(String.valueOf(pageNo));
	}

	public void setReqPageSize(int pageSize) {
		child("Request/PageInfo/PageSize").setText(String.valueOf(pageSize));
	}

	public int getPageNo() {
		Integer n = StringUtil.asInteger(text("Request/PageInfo/PageNo"));
		return n == null || n < 1 ? 1 : n;
	}

	public int getPageSize() {
		Integer n = StringUtil.asInteger(text("Request/PageInfo/PageSize"));
		return n == null ? 0 : n;
	}

	// ---- response ----
	public Element getRspData() {
		return child("Response/Data");
	}

	/** A field; a collection of elements (as removeContent gives) goes in as the field's children. */
	public void addRspData(String name, Object value) throws JDOMException {
		if (value instanceof Collection && allContent((Collection<?>) value)) {
			Element e = new Element(name);
			for (Object c : new ArrayList<Object>((Collection<?>) value)) e.addContent(((Content) c).detach());
			getRspData().addContent(e);
			return;
		}
		getRspData().addContent(new Element(name).setText(value == null ? "" : value.toString()));
	}

	private static boolean allContent(Collection<?> values) {
		for (Object v : values) {
			if (!(v instanceof Content)) return false;
		}
		return true;
	}

	public void addRspData(Content content) throws JDOMException {
		getRspData().addContent(content);
	}

	public void addRspData(Collection<?> contents) throws JDOMException {
		for (Object c : new ArrayList<Object>(contents)) {
			Content content = (Content) c;
			if (content.getParent() != null) content.detach();
			getRspData().addContent(content);
		}
	}

	public String getRspData(String name) {
		return getRspDataStr(name);
	}

	public String getRspDataStr(String name) {
		Element e = getRspData().getChild(name);
		return e == null ? null : e.getText();
	}

	public HashMap getRspDataMap() {
		return fields(getRspData());
	}

	public void addRspJsonData(Object value) throws JDOMException {
		child("Response/Json").setText(value instanceof String ? (String) value : JsonUtil.convertObject2Json(value));
	}

	public void setRspPageInfo(Element pageInfo) {
		Element rsp = child("Response");
		rsp.removeChild("PageInfo");
		rsp.addContent(pageInfo);
	}

	/** Names a file (path and download name) that the host hands to the client. */
	public void addRspFilePathName(String path, String name) throws JDOMException {
		Element file = new Element("File");
		file.addContent(new Element("path").setText(path));
		file.addContent(new Element("name").setText(name));
		child("Response").addContent(file);
	}

	public void addErrorMsg(String msg) throws JDOMException {
		child("Response/Error").addContent(new Element("Msg").setText(msg));
	}

	/** An error by message code; the arguments follow the code. */
	public void addErrorMessage(String code, String[] args) throws JDOMException {
		Element msg = new Element("Msg").setAttribute("code", code);
		StringBuilder text = new StringBuilder(code);
		for (String a : args == null ? new String[0] : args) text.append(' ').append(a);
		child("Response/Error").addContent(msg.setText(text.toString()));
	}

	public List<String> getErrorMsg() {
		List<String> list = new ArrayList<String>();
		Element error = JDomUtil.find(pkg, pkg.getRootElement().getName() + "/Response/Error");
		for (Element e : error == null ? new ArrayList<Element>() : (List<Element>) error.getChildren("Msg")) list.add(e.getText());
		return list;
	}

	public void setHintMsg(String msg) throws JDOMException {
		child("Response/Hint").setText(msg);
	}
}
