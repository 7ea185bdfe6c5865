/*
 * Drives the sysFuncElement actions for page t.edit through add, query, get, update and both
 * deletes, checking each by response codes and by direct reads of sys_func_element. add sends
 * parallel comma-separated arrays with one entry per element, and ids lists the funcInputId of
 * each returned record in order.
 */
package com.valbetor.funcpub.func;

import static com.valbetor.funcpub.Packages.*;
import static org.junit.Assert.*;

import com.valbetor.jraf.util.PkgUtil;

import org.jdom.Element;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SysFuncElementActorTest {

	@Before
	public void setUp() throws Exception {
		start();
		tearDown();
		// The url's forward parameter names /pcmc/func/funcEdit.jsp, the same jsp whose elements
		// SysFuncPageActorTest reads as funcCode, funcName and func_save.
		execute("insert into sys_func_page (func_code, func_name, func_url) values ('t.edit', '编辑', '/main.do?a=1&forward=/pcmc/func/funcEdit.jsp')");
		login("admin", "admin123");
	}

	@After
	public void tearDown() throws Exception {
		execute("delete from sys_func_page where func_code like 't.%'");
		execute("delete from sys_func_element where func_page_code like 't.%'");
	}

	private static String ids(PkgUtil rsp) {
		StringBuilder s = new StringBuilder();
		// Each record adds its id and a space, so two records give "a b " and none gives an empty
		// string.
		for (Object r : rsp.getRspData().getChildren("Record")) s.append(((Element) r).getChildText("funcInputId")).append(' ');
		return s.toString();
	}

	private PkgUtil add(String keys, String ids, String codes, String names) throws Exception {
		return post("pcmc", "sysFuncElement", "addSysFuncElement", "funcPageCode", "t.edit", "keyArray", keys, "idArray", ids,
				"codeArray", codes, "nameArray", names, "typeArray", "text,text", "privArray", "2,2", "descArray", names, "isprivArray", "0,0");
	}

	@Test
	public void addQueryGetUpdateAndDeleteElementsOfAPage() throws Exception {
		// keyArray "," splits into two empty keys, so both elements become new rows; retCode 200
		// marks success.
		assertEquals("200", add(",", "funcCode,funcName", "funcCode,funcName", "编码,名称").getRspDataStr("retCode"));
		// the stored elements, then the privilege elements of the page file not stored yet
		PkgUtil list = post("pcmc", "sysFuncElement", "querySysFuncElement", "funcPageCode", "t.edit");
		assertEquals("funcCode funcName func_save ", ids(list));
		assertEquals("保存", ((Element) list.getRspData().getChildren("Record").get(2)).getChildText("funcInputName"));

		String id = value("select func_id from sys_func_element where func_input_id = 'funcCode' and func_page_code = 't.edit'");
		String id2 = value("select func_id from sys_func_element where func_input_id = 'funcName' and func_page_code = 't.edit'");
		// a filled key updates that element, an empty one adds
		assertEquals("200", add(id + ",", "funcCode,func_save", "funcCode,btnSave", "编码改,保存").getRspDataStr("retCode"));
		// Still three entries: func_save is now stored, so it is not added a second time from the
		// page file.
		assertEquals("funcCode funcName func_save ", ids(post("pcmc", "sysFuncElement", "querySysFuncElement", "funcPageCode", "t.edit")));
		assertEquals("编码改", post("pcmc", "sysFuncElement", "getSysFuncElement", "funcId", id).getRspData().getChild("Record").getChildText("funcInputName"));

		assertEquals("200", post("pcmc", "sysFuncElement", "updateSysFuncElement", "funcId", id2, "funcInputId", "funcName", "funcInputCode", "funcName",
				"funcInputName", "名", "funcInputType", "text").getRspDataStr("retCode"));
		assertEquals("名", value("select func_input_name from sys_func_element where func_id = ?", id2));

		assertEquals("200", post("pcmc", "sysFuncElement", "deleteSysFuncElement", "funcId", id).getRspDataStr("retCode"));
		// With no paramp ids the bulk delete answers 300; ids are passed as repeated paramp
		// values, as in the next call.
		assertEquals("300", post("pcmc", "sysFuncElement", "deleteSysFuncElements").getRspDataStr("retCode"));
		String id3 = value("select func_id from sys_func_element where func_input_id = 'func_save' and func_page_code = 't.edit'");
		assertEquals("200", post("pcmc", "sysFuncElement", "deleteSysFuncElements", "paramp", id2, "paramp", id3).getRspDataStr("retCode"));
		assertEquals("0", value("select count(*) from sys_func_element where func_page_code = 't.edit'"));
	}
}
