/*
 * Imports menu records from an uploaded Excel workbook into the menu table, and offers a blank
 * template workbook for download. getMenuImport finds the uploaded file by its id, opens it as
 * .xls or .xlsx, and turns each data row of the first sheet into a menuObject through
 * getExcelValue and getCellValue. It skips rows that lack required fields and inserts the rest one
 * at a time through insertObject. insertObject takes a new id from a sequence and builds the row's
 * dot-separated path from its parent's path via getMenuSeq. The outcome goes back as
 * retCode/retMessage response data, with 200 only when no insert failed.
 */
package com.valbetor.funcpub.portal.menu;

import com.valbetor.funcpub.util.poi.ExcelUtil;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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

public class MenuExcelImport extends Actor {
	
	/**
	 * Named statement ids are this prefix plus a statement name, such as "getMenuInfoById" or
	 * "addMenu".
	 */
	private static final String MYBATISID="com.valbetor.funcpub.mybatis.public.menumanager.";
	
	private Log log = new Log(MenuExcelImport.class);
	

	/**
	 * Only the first "filename" child's fileid is used. A non-numeric id throws
	 * NumberFormatException, which the generic handler reports as "上传失败。".
	 */
	public void getMenuImport() {
		InputStream inputStream = null;
		try {
			Element ele = req.getReqData();
			// 获取文件名
			Element filename = (Element) ele.getChildren("filename").get(0);
			String fileid = filename.getAttributeValue("fileid");
			BimisFile file = BimisFile.getInfo(
					JrafSession.getCurrentRootSession(),
					Long.parseLong(fileid));

			inputStream = file.getFileDataAsStream();
			String fileExt = file.getFileExt();
			// The extension comparison is case-sensitive, so a file reported as "XLSX" is refused
			// here with code 300.
			if (!fileExt.equals("xls") && !fileExt.equals("xlsx")) {
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");
				return;
			}
			Workbook wbs = null;
			// HSSF reads the older binary format and XSSF reads the OOXML format. The check above
			// leaves only these two cases, so wbs is set on every path that reaches the sheet
			// lookup.
			if (fileExt.equals("xls")) {
				wbs = new HSSFWorkbook(inputStream);// 2003-
			} else {
				if (fileExt.equals("xlsx")) {
					wbs = new XSSFWorkbook(inputStream);// 2007+
				}
			}
			// Only the first sheet's rows are imported.
			Sheet sheet = wbs.getSheetAt(0);
			if (wbs.getNumberOfSheets() > 1) {
				wbs.getSheetAt(1);
			}
			List<menuObject> menuList = getExcelValue(sheet);
			
			// Skipped rows count toward neither succ nor fail. With 5 rows, 1 skipped and 1
			// failed, the message reads "3条数据导入成功,1条数据未导入成功" with code 300. If every row is
			// skipped, fail stays 0 and the reply is 200.
			int succ = 0;
			int fail = 0;
			@SuppressWarnings("unused")
			int total = menuList.size();
			for (menuObject menu:menuList) {
				if(isRequiredFieldNull(menu)){
					continue;
				}
				if (!insertObject(menu)) {
					fail += 1;
					continue;
				}
				succ += 1;
			}
			req.addRspData(new Element("retMessage").setText(fail == 0 ? "上传成功。" : succ + "条数据导入成功," + fail + "条数据未导入成功"));
			req.addRspData(new Element("retCode").setText(fail == 0 ? "200" : "300"));
			req.addRspData(new Element("callbackType").setText("closeCurrent"));
		} catch (BimisException re) {
			try {
				req.addRspData(new Element("retMessage").setText(re.getErrmsg()));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException e) {
				log.logError(e.getMessage());
			}
		} catch (Exception e) {
			try {
				req.addRspData(new Element("retMessage").setText("上传失败。"));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
		}
	}
	
	
	/**
	 * The path is the parent's stored menuseq plus this menu's id plus a dot. For example, a
	 * parent path ".12." and id 57 give ".12.57.", and no parent gives ".57.". The menuid must
	 * already be set, which insertObject does first. The parent lookup uses the logged-in user's
	 * corpcode, not the row's, and a parent not found falls back to the root path ".".
	 */
	private String getMenuSeq(menuObject meunObject) throws BimisException{
		String pmenuid = meunObject.getPmenuid();
		String menuid = meunObject.getMenuid();
		String menuseq = ".";
		if(pmenuid!=null && !"".equals(pmenuid)){
		    HashMap<String, String> param = new HashMap<String, String>();
			param.put("menuid", pmenuid);//菜单ID
			param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
			List<Element> list =  commonDao.queryByNamedSql(MYBATISID+"getMenuInfoById", param).removeContent();
			if (list!=null && list.size() > 0) {
			    menuseq=list.get(0).getChildTextTrim("menuseq");
			}
		}
		menuseq=menuseq+menuid+".";
		return menuseq;
	}
	
	/**
	 * getCellValue never returns null, so in practice the empty-string checks decide. Corpcode,
	 * subsysid, levelp and menuname must all be non-empty.
	 */
	private boolean isRequiredFieldNull(menuObject object) {
		if (object.getCorpcode() == null || "".equals(object.getCorpcode())) {
			return true;
		}
		if (object.getSubsysid() == null || "".equals(object.getSubsysid())) {
			return true;
		}
		if (object.getLevelp() == null || "".equals(object.getLevelp())) {
			return true;
		}
		if (object.getMenuname() == null || "".equals(object.getMenuname())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Any parse or database error rolls back this row's insert, is logged and gives false, so the
	 * caller counts the row as not imported and goes on to the next one. An empty parent or sort
	 * number is stored as none; empty isinternet/is_leaf values end up here.
	 */
	private boolean insertObject(menuObject object) {
		try {
			// The sequence value is drawn before any field is parsed, so a row that later fails
			// still uses up an id.
			Long menuid = DBOprProxy.getNextSequenceNumber("pcmc_menu");
			object.setMenuid(String.valueOf(menuid));
			String corpcode = object.getCorpcode();
			// A non-numeric subsysid or levelp throws here, and the row is counted as failed.
			int subsysid = Integer.parseInt(object.getSubsysid());
			Integer pmenuid = "".equals(object.getPmenuid()) ? null : Integer.valueOf(object.getPmenuid());
			int levelp = Integer.parseInt(object.getLevelp());
			String menuname = object.getMenuname();
			String imgurl = object.getImgurl();
			String linkurl = object.getLinkurl();
			// Only the first character is stored, so "Y" and "Yes" both become "Y".
			String isinternet = object.getIsinternet().substring(0, 1);
			String remark = object.getRemark();
			Integer sortno = "".equals(object.getSortno()) ? null : Integer.valueOf(object.getSortno());
			String is_leaf = object.getIs_leaf().substring(0, 1);
			String menuseq = getMenuSeq(object);
			String displaytype = object.getDisplaytype();
			
			Map<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("menuid", menuid);
			hashMap.put("corpcode", corpcode);
			hashMap.put("subsysid", subsysid);
			hashMap.put("pmenuid", pmenuid);
			hashMap.put("menuname", menuname);
			hashMap.put("levelp", levelp);
			hashMap.put("imgurl", imgurl);
			hashMap.put("linkurl", linkurl);
			hashMap.put("isinternet", isinternet);
			hashMap.put("remark", remark);
			hashMap.put("sortno", sortno);
			hashMap.put("is_leaf", is_leaf);
			hashMap.put("menuseq", menuseq);
			hashMap.put("displaytype", displaytype);
			
			// Each row commits in its own transaction, so rows already inserted stay when a later
			// row fails.
			commonDao.beginTransaction();
			commonDao.insertByNamedSql(MYBATISID+"addMenu", hashMap);
			commonDao.commitTransaction();
			return true;
		} catch (Exception e) {
			commonDao.rollBack();
			log.logError(e.getMessage());
			return false;
		}
	}
	
	/**
	 * Excel表格取值
	 * @param sheet
	 * @throws ParseException 
	 */
	private List<menuObject> getExcelValue(Sheet sheet) throws ParseException {
		List<menuObject> list = new ArrayList<menuObject>();
		// Row 0 is treated as a header. getLastRowNum is the zero-based index of the last row,
		// hence the inclusive bound. Rows that were never created come back null and are skipped.
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			
			Row row = sheet.getRow(i);
			if (null == row){
				continue;
			}else{
				menuObject object = new menuObject();
				
				// Columns are read by fixed position 0 to 11, so the sheet must keep the
				// template's column order.
				String corpcode = getCellValue(row.getCell(0));
				String subsysid = getCellValue(row.getCell(1));
				String pmenuid = getCellValue(row.getCell(2));
				String levelp = getCellValue(row.getCell(3));
				String menuname = getCellValue(row.getCell(4));
				String imgurl = getCellValue(row.getCell(5));
				String linkurl =getCellValue(row.getCell(6));
				String isinternet = getCellValue(row.getCell(7));
				String remark = getCellValue(row.getCell(8));
				String sortno = getCellValue(row.getCell(9));
				String is_leaf = getCellValue(row.getCell(10));
				String displaytype = getCellValue(row.getCell(11));
				
				object.setCorpcode(corpcode);
				object.setSubsysid(subsysid);
				object.setPmenuid(pmenuid);
				object.setLevelp(levelp);
				object.setMenuname(menuname);
				object.setImgurl(imgurl);
				object.setIs_leaf(is_leaf);
				object.setIsinternet(isinternet);
				object.setLinkurl(linkurl);
				object.setRemark(remark);
				object.setSortno(sortno);
				object.setIs_leaf(is_leaf);
				object.setDisplaytype(displaytype);
				
				list.add(object);
			}
		
		}
		return list;
	}
	
	/**
	 * 单元格取值
	 * @param cell
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getCellValue(Cell cell){
	    // Blank, formula and error cells, and null cells, all give "". Date-formatted cells give
	    // the Date's toString text, and booleans give "true" or "false".
	    String objValue ="";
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
					// The whole-number part is kept, without scientific notation: 12.0 becomes
					// "12" and 3.7 becomes "3".
					value=String.valueOf((long) cell.getNumericCellValue());
				}
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				value = cell.getBooleanCellValue();
				break;
			default:
				break;
			}
		}
		if(value != null){
			objValue = value.toString();
		}
		return objValue;
	}
	
	
	public void getMenuTemplate(){
		try {
		String downloadUrl = ExcelUtil.getExcelPath()+ File.separator+ "menuTemplate.xls";
		// Every forward slash is first turned into a backslash, then every backslash into the
		// platform separator, so mixed separators come out uniform on any OS.
		downloadUrl = downloadUrl.replace("/", "\\");
		downloadUrl = downloadUrl.replace("\\", File.separator);
		// The download name is "菜单模板" plus the extension taken from the last dot in the path, here
		// ".xls".
		String filename = "菜单模板"+ downloadUrl.substring(downloadUrl.lastIndexOf("."), downloadUrl.length());
		req.addRspFilePathName(downloadUrl, filename);
		} catch (Exception e) {
			// On any failure the response carries errMsg "error" instead of a file, and the
			// message is logged.
			try {
				req.addRspData("errMsg", "error");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	}
	
}
