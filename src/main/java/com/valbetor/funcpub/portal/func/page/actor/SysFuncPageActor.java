/*
 * Handles system function pages: single and batch create, update, paged search, fetch, single and
 * multi-code delete, plus spreadsheet template download, import and export. Each request method
 * builds a SysFuncPageService over the shared commonDao and reports its outcome as retCode "200"
 * or "300" with a message. Import follows a fixed path: the uploaded file is opened as an xls or
 * xlsx workbook, and getExcelValue turns the rows of the first sheet into SysFuncPageNew objects
 * through getCellValue. Each object must pass isRequiredFieldNull, a funcCode duplicate check and
 * insertObject before it counts as imported.
 */
package com.valbetor.funcpub.portal.func.page.actor;

import com.valbetor.funcpub.portal.func.page.bean.SysFuncPageNew;
import com.valbetor.funcpub.portal.func.page.service.SysFuncPageService;
import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.jdom.JDOMException;

public class SysFuncPageActor extends Actor {

	/**
	 * Used by the download, import, export and insert paths; the request handlers log through
	 * getLog() instead.
	 */
	private Log log = new Log(SysFuncPageActor.class);

	public void addSysFuncPage() throws JDOMException {

		String funcCode = req.getReqDataStr("funcCode");

		SysFuncPageService sysFuncPageService = new SysFuncPageService(commonDao);
		Map<String, Object> param = req.getReqDataMap();
		try {
			Map<String, Object> existParam = new HashMap<String, Object>();
			existParam.put("funcCode", funcCode);
			// Only funcCode is checked for duplicates; a hit answers "300" without inserting.
			boolean flag = sysFuncPageService.existSysFuncPage(existParam);
			if (flag) {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "页面编码已存在！");
				return;
			}

			sysFuncPageService.addSysFuncPage(param);
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "新增成功！");
			req.addRspData("callbackType", "closeCurrent");

		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "新增失败！");

			getLog().logError("新增功能页面错误！", e);
		}

	}

	public void downLoadSysFuncTemplate() {
		try {
			// The stored template sits in ExcelUtil's Excel directory under a fixed name, and the
			// user receives it under the Chinese file name below; any failure is only logged, so
			// the response then carries no file.
			String filePath = ExcelUtil.getExcelPath() + File.separator + "sysFuncTemplate.xls";
			String fileName = "系统功能页面模板.xls";
			req.addRspFilePathName(filePath, fileName);
		} catch (Exception e) {
			log.logError(e.getMessage());
		}

	}

	public void sysFunc_import() {
		InputStream is = null;
		try {

			req.getReqDataStr("corpcode");
			Element ele = req.getReqData();
			// The upload is found through the fileid attribute of the first "filename" child of
			// the request data; a missing child or a non-numeric id throws and ends in the generic
			// "导入失败。" response.
			Element filename = (Element) ele.getChildren("filename").get(0);
			String fileid = filename.getAttributeValue("fileid");
			BimisFile file = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));

			is = file.getFileDataAsStream();
			String fileStr = file.getFileExt();
			// The extension test is exact and case-sensitive, so for example "XLS" is rejected;
			// this early return still runs the finally block that closes the stream.
			if (!(fileStr.equals("xls") || fileStr.equals("xlsx"))) {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");
				return;
			}

			Workbook wbs = null;
			if (fileStr.equals("xls")) {
				wbs = new HSSFWorkbook(is);
			} else if (fileStr.equals("xlsx")) {
				wbs = new XSSFWorkbook(is);
			}

			Sheet sheet = wbs.getSheetAt(0);
			List<SysFuncPageNew> list = getExcelValue(sheet);
			SysFuncPageService sysFuncPageService = new SysFuncPageService(commonDao);
			// total counts every parsed row, so rows skipped for missing fields, existing codes or
			// failed inserts all land in the not-imported figure.
			int succ = 0, total = list.size();
			for (SysFuncPageNew sysFuncPage : list) {
				if (isRequiredFieldNull(sysFuncPage)) {
					continue;
				}
				Map<String, Object> existParam = new HashMap<String, Object>();
				existParam.put("funcCode", sysFuncPage.getFuncCode());
				boolean flag = sysFuncPageService.existSysFuncPage(existParam);
				if (flag) {
					continue;
				}
				try {
					// insertObject rethrows any failure as a RuntimeException, caught here so one
					// bad row moves on to the next instead of aborting the import.
					this.insertObject(sysFuncPage);
				} catch (RuntimeException e) {
					continue;
				}
				succ++;
			}
			req.addRspData(new Element("retMessage").setText((succ + "条数据导入成功," + (total - succ) + "条数据未导入成功")));
			// retCode is "200" only when every row was imported: 10 rows with 8 inserted give
			// "8条数据导入成功,2条数据未导入成功" and "300", while an empty sheet gives 0 of 0 and "200".
			req.addRspData(new Element("retCode").setText(succ == total ? "200" : "300"));
			req.addRspData(new Element("callbackType").setText("closeCurrent"));
		} catch (BimisException re) {
			try {
				// A BimisException shows its own message to the user; any other exception gets the
				// generic text below.
				req.addRspData(new Element("retMessage").setText(re.getErrmsg()));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException e) {
				log.logError(e.getMessage());
			}
		} catch (Exception e) {
			try {
				req.addRspData(new Element("retMessage").setText("导入失败。"));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		} finally {
			// The stream is closed on every path, and a failure to close is ignored.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {

			}
		}
	}

	/**
	 * 判断对象中必填字段是否为空 返回值 boolean 为空返回true 否则为false
	 */
	private boolean isRequiredFieldNull(SysFuncPageNew object) {
		if (StringUtil.isNullOrEmpty(object.getFuncCode())) {
			return true;
		}
		if (StringUtil.isNullOrEmpty(object.getFuncName())) {
			return true;
		}
		if (StringUtil.isNullOrEmpty(object.getFuncUrl())) {
			return true;
		}
		// The parameter is optional: only a missing one counts, an empty cell is a page without parameters.
		if (object.getFuncParam() == null) {
			return true;
		}
		return false;
	}

	/**
	 * 插入数据
	 */
	private void insertObject(SysFuncPageNew object) {
		// Copies the six row fields into a fresh map; any exception from the service is logged and
		// rethrown unchecked so the import loop counts the row as failed.
		SysFuncPageService sysFuncPageService = new SysFuncPageService(commonDao);
		Map<String, Object> param = new HashMap<String, Object>();
		try {
			param.put("funcCode", object.getFuncCode());
			param.put("funcName", object.getFuncName());
			param.put("funcUrl", object.getFuncUrl());
			param.put("funcParam", object.getFuncParam());
			param.put("funcDesc", object.getFuncDesc());
			param.put("funcIsMenu", object.getFuncIsMenu());
			sysFuncPageService.addSysFuncPage(param);
		} catch (Exception e) {
			log.logError(e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * 获取excel中的所有数据
	 * 
	 * @throws ParseException
	 */
	private List<SysFuncPageNew> getExcelValue(Sheet sheet) throws ParseException {
		// excel每行数据解析泛型集合
		List<SysFuncPageNew> list = new ArrayList<SysFuncPageNew>();
		// 遍历数据行，跳过表头
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			// 获取单行数据
			Row row = sheet.getRow(i);
			// getRow returns null for rows that hold no data, so gaps in the sheet are skipped;
			// the bound is inclusive because getLastRowNum is the zero-based index of the last
			// row.
			if (null != row) {
				// 将每行数据封装成对象
				SysFuncPageNew object = new SysFuncPageNew();
				// getCellValue returns "" for a missing cell, which neither ends with ".0" nor
				// contains "E", so the checks below only dereference row.getCell(0) when the cell
				// exists.
				String funcCode =   getCellValue(row.getCell(0));
				// Numeric cells come back as text like "1001.0" or "1.0E7", so a numeric cell is
				// written out plainly without a trailing ".0", e.g. "1001" or "10000000". Text cells,
				// such as dotted codes, are kept whole.
				if(funcCode.endsWith(".0")&&row.getCell(0).getCellType()==Cell.CELL_TYPE_NUMERIC) {
					funcCode =funcCode.substring(0,funcCode.length()-2);
				} else if(funcCode.contains("E")&&row.getCell(0).getCellType()==Cell.CELL_TYPE_NUMERIC&&!DateUtil.isCellDateFormatted(row.getCell(0))) {
					// This branch takes numbers that Double prints in exponent form, which never
					// end in ".0"; date-formatted cells keep the text getCellValue gave them.
					funcCode =BigDecimal.valueOf(row.getCell(0).getNumericCellValue()).stripTrailingZeros().toPlainString();
				}
				String funcName =   getCellValue(row.getCell(1));
				String funcUrl =    getCellValue(row.getCell(2));
				String funcParam =  getCellValue(row.getCell(3));
				String funcDesc =  getCellValue(row.getCell(4));
				String funcIsMenu =    getCellValue(row.getCell(5));
				// Gets the same trailing ".0" trim as the code, e.g. a numeric 1 read as "1.0"
				// becomes "1"; a text cell "1" is kept, and an absent cell gives "", so the cell
				// is never dereferenced.
				if(	funcIsMenu.endsWith(".0")&&	row.getCell(5).getCellType()==Cell.CELL_TYPE_NUMERIC) {
					funcIsMenu =funcIsMenu.substring(0,funcIsMenu.length()-2);
				}
				object.setFuncCode(funcCode);
				object.setFuncName(funcName);
				object.setFuncUrl(funcUrl);
				object.setFuncParam(funcParam);
				object.setFuncDesc(funcDesc);
				object.setFuncIsMenu(funcIsMenu);

				list.add(object);
			}
		}
		return list;
	}

	/**
	 * Turns a cell into trimmed text: strings as they are, numbers through Double's toString (so
	 * 42 gives "42.0"), date-formatted numbers through Date's toString, and booleans as "true" or
	 * "false". Null, formula, error and blank cells all give an empty string, never null.
	 */
	public static String getCellValue(Cell cell) {
		String objValue = "";
		Object value = null;
		if (cell != null) {
			switch (cell.getCellType()) {
			case Cell.CELL_TYPE_STRING:
				value = cell.getStringCellValue();
				break;
			case Cell.CELL_TYPE_NUMERIC:
				if (DateUtil.isCellDateFormatted(cell)) {
					value = cell.getDateCellValue();
				} else {
					value = cell.getNumericCellValue();
				}
				break;
			case Cell.CELL_TYPE_FORMULA:
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				value = cell.getBooleanCellValue();
				break;
			case Cell.CELL_TYPE_ERROR:
				break;
			default:
				break;
			}
		}

		if (value != null) {

			// Trimming makes a cell of only spaces read as "", which the required-field check
			// treats as missing.
			objValue = value.toString().trim();
		}
		return objValue;
	}

	public void updateSysFuncPage() throws JDOMException {
		req.getReqDataStr("funcCode");
		SysFuncPageService sysFuncPageService = new SysFuncPageService(commonDao);
		Map<String, Object> param = req.getReqDataMap();
		try {

			sysFuncPageService.updateSysFuncPage(param);

			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "修改成功！");
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "修改失败！");
			getLog().logError("修改页面元素错误！", e);
		}

	}

	public void querySysFuncPage() throws JDOMException {

		String funcCode = req.getReqDataStr("funcCode");
		String funcName = req.getReqDataStr("funcName");

		SysFuncPageService sysFuncPageService = new SysFuncPageService(commonDao);
		Map<String, Object> param = req.getReqDataMap();
		// Code and name filters become substring patterns, e.g. "sys" becomes "%sys%", overwriting
		// the raw values in the request map; empty filters are left as sent.
		if (!StringUtil.isNullOrEmpty(funcCode)) {
			param.put("funcCode", "%".concat(funcCode).concat("%"));
		}
		if (!StringUtil.isNullOrEmpty(funcName)) {
			param.put("funcName", "%".concat(funcName).concat("%"));
		}
		Element result = sysFuncPageService.querySysFunclistPage(req.getReqPageInfo(), param);
		req.addRspData(result.removeContent());

	}

	public void sysFunc_export() {
		try {
			req.getReqDataStr("funcCode");
			req.getReqDataStr("funcName");

			SysFuncPageService sysFuncPageService = new SysFuncPageService(commonDao);

			Map<String, Object> param = req.getReqDataMap();
			// The request map goes to the service as sent, without the "%" wrapping the paged
			// search applies.
			Element element = sysFuncPageService.querySysFunc(param);

			List<List<Element>> list = new ArrayList<List<Element>>();
			// The single result element becomes the only entry of the only inner list, the nested
			// shape exportExcel takes.
			list.add(new ArrayList<Element>());
			list.get(0).add(element);

			String filePath = ExcelUtil.exportExcel(list, null, "sysFuncExport", "sysFuncExport");
			String fileName = "系统功能页面.xls";
			req.addRspFilePathName(filePath, fileName);
		} catch (Exception e) {
			try {
				// On failure the response carries errMsg "error" instead of a file.
				req.addRspData("errMsg", "error");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	}

	public void getSysFuncPage() throws JDOMException {
		SysFuncPageService sysFuncPageService = new SysFuncPageService(commonDao);
		Map<String, Object> param = req.getReqDataMap();
		try {
			Element result = sysFuncPageService.getSysFuncPage(param);
			req.addRspData(result.removeContent());
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "获取失败！");
			getLog().logError("获取功能页面信息错误！", e);
		}
	}

	public void deleteSysFuncPage() throws JDOMException {
		SysFuncPageService sysFuncPageService = new SysFuncPageService(commonDao);
		Map<String, Object> param = req.getReqDataMap();
		try {
			sysFuncPageService.deleteSysFuncPage(param);

			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "删除成功！");
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "删除失败！");
			getLog().logError("删除功能页面错误！", e);
		}
	}

	public void deleteSysFuncPages() throws JDOMException {
		SysFuncPageService sysFuncPageService = new SysFuncPageService(commonDao);

		// Codes arrive as the texts of the repeated "paramp" request elements and are deleted in
		// one service call, so a BimisException reports "300" for the whole batch.
		List<String> funcCodes = req.getReqDataTexts("paramp");

		try {
			sysFuncPageService.deleteSysFuncPageByCodes(funcCodes);

			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "操作成功！");
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "操作失败！");
			getLog().logError("批量删除功能页面错误！", e);
		}
	}

	/**
	 * 初始化获取系统页面文件
	 */
	public void initSystemPageFile() throws JDOMException {

		String subsysCode = req.getReqDataStr("subsys");
		SysFuncPageService sysFuncPageService = new SysFuncPageService(commonDao);
		// The subsys request value is passed as the subsystem code, and only the returned
		// element's children go into the response.
		Element element = sysFuncPageService.initSystemPageFile(subsysCode);
		req.addRspData(element.removeContent());
	}

	public void addSysFuncPages() throws JDOMException {

		SysFuncPageService sysFuncPageService = new SysFuncPageService(commonDao);
		Map<String, Object> param = req.getReqDataMap();
		try {
			// Unlike addSysFuncPage, this runs no duplicate check; the request map goes to the
			// service as sent.
			sysFuncPageService.addSysFuncPages(param);
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "新增成功！");
			req.addRspData("callbackType", "closeCurrent");

		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "新增失败！");
			getLog().logError("新增功能页面错误！", e);
		}
	}

}
