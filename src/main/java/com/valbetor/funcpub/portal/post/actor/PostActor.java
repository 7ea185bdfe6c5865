/*
 * Serves position ("post") records for a web front end: add, update, delete, paged and unpaged
 * queries, Excel export, template download and Excel import. Each action builds a `PostService` on
 * the inherited `commonDao` and writes retCode/retMessage into `req`. Import runs the uploaded
 * sheet through three steps. `getExcelValue` turns rows into `Post` objects using `getCellValue`.
 * Each object is then filtered by `isRequiredFieldNull` and a duplicate-code check. Survivors are
 * saved by `insertObject`, and the response reports how many succeeded.
 */
package com.valbetor.funcpub.portal.post.actor;

import com.valbetor.funcpub.portal.post.service.PostService;
import com.valbetor.funcpub.util.PublicValidateUtil;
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

public class PostActor extends Actor{
	
	private Log log = new Log(PostActor.class);
	
	// 新增岗位
	public void add() throws JDOMException {
		try {
			PostService postService = new PostService(this.commonDao);
			String postCode = req.getReqDataStr("postCode");
			// A duplicate code is thrown as a plain Exception so the second catch returns its text
			// to the client.
			if(postService.postCodeExist(postCode)) {
				throw new Exception("岗位编码已存在！");
			}
			postService.add(req.getReqDataMap());
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "新增成功！");
			req.addRspData("callbackType", "closeCurrent");
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "新增失败！");
			getLog().logError("新增岗位错误！", e);
		} catch (Exception e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", e.getMessage());
			getLog().logError("新增岗位错误！", e);
		}
	}
	// 更新岗位
	public void update() throws JDOMException {
		try{
			PostService postService = new PostService(this.commonDao);
			postService.update(req.getReqDataMap());
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "修改成功！");
			req.addRspData("callbackType", "closeCurrent");
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "修改失败！");
			getLog().logError("修改岗位错误！", e);
		} 
	}
	// 删除岗位
	public void delete() throws JDOMException {
		try{
			PostService postService = new PostService(this.commonDao);
			// All selected postId values are passed to one delete call.
			postService.delete(req.getReqDataTexts("postId"));
			req.addRspData("retCode", "200");
			req.addRspData("retMessage", "删除成功！");
		} catch (BimisException e) {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", "删除失败！");
			getLog().logError("批量删除岗位错误！", e);
		} 
	}
	// 分页查询岗位
    public void query() throws JDOMException{
		String orderField = req.getReqDataStr("orderField");
		String orderDirection = req.getReqDataStr("orderDirection");
		Map<String, Object> param = req.getReqDataMap();
		String qName=req.getReqDataStr("qName");
		// Wraps the search text in % wildcards for a LIKE match.
		if(!StringUtil.isNullOrEmpty(qName)){
			param.put("qName", "%"+qName.trim()+"%");
		}			
		List<HashMap<String, Object>> orderList = new ArrayList<HashMap<String,Object>>();
    	if(!StringUtil.isNullOrEmpty(orderField)&&!StringUtil.isNullOrEmpty(orderDirection)){
    		String[] orderFieldArray = orderField.split(",");
    		String[] orderDirectionArray = orderDirection.split(",");
    		
    		for (int i = 0; i < orderFieldArray.length; i++) {
    			// Fields and directions are paired by position. A field with no matching direction
    			// is dropped. For example, "a,b" with "asc" yields only one entry.
    			if(!StringUtil.isNullOrEmpty(orderFieldArray[i])&&orderDirectionArray.length>i&&!StringUtil.isNullOrEmpty(orderDirectionArray[i])){
    				HashMap<String, Object> orderMap = new HashMap<String,Object>();
    				// Each part is put into the map only if it passes the column-name check, but
    				// the map is added to the list either way.
    				if(PublicValidateUtil.isLegalDBColumnName(orderFieldArray[i]))
    					orderMap.put("orderField", orderFieldArray[i]);
    				if(PublicValidateUtil.isLegalDBColumnName(orderDirectionArray[i]))
    					orderMap.put("orderDirection", orderDirectionArray[i]);
        			orderList.add(orderMap);
        		}
			}
    	}
	 	// An empty orderList is still passed when no sort was requested.
	 	param.put("orderList", orderList);		
		PostService postService = new PostService(this.commonDao);
		Element result = postService.query(param,req.getReqPageInfo());
		req.addRspData(result.removeContent());
	}
	// 不分页查询岗位
	public void queryNoPage() throws JDOMException{
		PostService postService = new PostService(this.commonDao);
		// A null page info returns every matching row.
		Element result = postService.query(req.getReqDataMap(),null);
		req.addRspData(result.removeContent());
	}
	/**
	 * 导出信息库
	 */
	public void post_export() {
		try{
			String orderField = req.getReqDataStr("orderField");
			String orderDirection = req.getReqDataStr("orderDirection");
			Map<String, Object> param = req.getReqDataMap();
			PostService postService = new PostService(this.commonDao);
			//查询所有数据
			Element posts = postService.query(param, null);
			//导出的文件名
			String excelName = "postExport";
			// ExcelUtil receives a list of sheets, each a list of elements, so the full result
			// goes in as one sheet with one element.
			List<List<Element>> list = new ArrayList<List<Element>>();
			list.add(new ArrayList<Element>());
			list.get(0).add(posts);
			String filePath = ExcelUtil.exportExcel(list, null, excelName,excelName);
			String fileName = "岗位管理.xls";
			req.addRspFilePathName(filePath, fileName);
		}catch(Exception e){
			try {
				req.addRspData("errMsg", "error");
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}
	}
	
	/**
	 * 下载岗位管理模板
	 */
	public void downLoadPostTemplate() {
		try{
			// The template is a fixed file in ExcelUtil's Excel directory.
			String filePath=ExcelUtil.getExcelPath()+File.separator+"postTemplate.xls";
			String fileName = "岗位管理模板.xls";
			req.addRspFilePathName(filePath, fileName);
		}catch(Exception e){
			log.logError(e.getMessage());
		}
	}
	
	/**
	 * 导入信息库
	 */
	public void post_import() {
		InputStream is = null;
		try {
			
			Element ele = req.getReqData();
			// The upload is identified by the fileid attribute of the first filename child of the
			// request data.
			Element filename = (Element) ele.getChildren("filename").get(0);
			String fileid = filename.getAttributeValue("fileid");
			BimisFile file =BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));
			is = file.getFileDataAsStream();
			String fileStr=file.getFileExt();
			// The extension is checked before the stream is parsed. xls uses HSSF and xlsx uses
			// XSSF.
			if(!(fileStr.equals("xls")||fileStr.equals("xlsx"))){
				req.addRspData("retCode", "300");
				req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");
				return ;
			}
			Workbook wbs = null;
			if(fileStr.equals("xls")){
				// 得到Excel工作簿对象
				wbs = new HSSFWorkbook(is);
			}else if(fileStr.equals("xlsx")){
				wbs = new XSSFWorkbook(is);
			}
			// 得到Excel工作表对象
			Sheet sheet = wbs.getSheetAt(0);
			// 获取Excel数据并执行业务操作
			List<Post> list =  getExcelValue(sheet);
			// total counts every parsed row, including ones that are skipped below, so skipped
			// rows show up as not imported.
			int succ = 0;
			int total = list.size();
			for (Post object : list) {
				// A row is skipped if a required field is empty, its code already exists, or the
				// insert fails.
				if(isRequiredFieldNull(object)){
					continue;
				}
				PostService postService = new PostService(this.commonDao);
				boolean isExist = postService.postCodeExist(object.getPostCode());
				if(isExist){
					continue;
				}
				// insertObject rethrows any failure as a RuntimeException, so one bad row does not
				// stop the loop.
				try {
					insertObject(object);
				} catch (RuntimeException e) {
					continue;
				}
				succ++;
			}
			req.addRspData(new Element("retMessage").setText(succ + "条数据导入成功,"+ (total - succ) + "条数据未导入成功"));
			// 200 only if every row was inserted. For example, 10 rows with 7 inserted gives
			// "7…3…" and 300.
			req.addRspData(new Element("retCode").setText(succ== total ? "200" : "300"));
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
				req.addRspData(new Element("retMessage").setText("导入失败。"));
				req.addRspData(new Element("retCode").setText("300"));
				req.addRspData(new Element("callbackType").setText("closeCurrent"));
			} catch (JDOMException e1) {
				e1.printStackTrace();
			}
			log.logError(e.getMessage());
		}finally{
			// The upload stream is closed on every path, and errors from closing are ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * 判断对象必输项是否为空<br>
	 */
	private boolean isRequiredFieldNull(Post object){
		// The code and title must both be non-empty.
		if(StringUtil.isNullOrEmpty(object.getPostCode()))
			return true;
		if(StringUtil.isNullOrEmpty(object.getPostTitle()))
			return true;
		String checkNum = object.getSortNo()+"";
		if(checkNum == null){
			return true;
		}
		return false;
	}
	/**
	 * 保存数据库数据<br>
	 */
	private void insertObject(Post object){
		try {
			Map<String, Object> param = new HashMap<String, Object>();
			
			param.put("postCode", object.getPostCode());
			param.put("postTitle", object.getPostTitle());
			param.put("sortNo", object.getSortNo());
			param.put("postDescription", object.getPostDescription());
			PostService postService = new PostService(this.commonDao);
			postService.add(param);
		} catch (Exception e) {
			log.logError(e.getMessage());
			// The exception is wrapped so that post_import's RuntimeException catch can count the
			// row as failed.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 获取工作簿中数据<br>
	 * 
	 * @throws ParseException 
	 */
	private List<Post> getExcelValue(Sheet sheet) throws ParseException {
		List<Post> list = new ArrayList<Post>();
		// Starts at row 1, treating row 0 as the header. Rows missing from the sheet are skipped
		// and do not count toward the total.
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			// 得到Excel工作表的行
			Row row = sheet.getRow(i);
			if (null != row) {
				Post object = new Post();
				String postCode = getCellValue(row.getCell(0));
				String postTitle = getCellValue(row.getCell(1));
				String sortCell = getCellValue(row.getCell(2));
				// An empty Post fails isRequiredFieldNull, so it is counted as not imported.
				if (sortCell.length() == 0) {
					list.add(object);// 排序号为空：按必输项为空计入未导入
					continue;
				}
				// Numeric cells read as doubles such as "3.0", so the text is cut at the dot to
				// get 3. Text that is not a number throws here and fails the whole import.
				int sortNo = Integer.parseInt(sortCell.indexOf(".") < 0 ? sortCell : sortCell.substring(0, sortCell.indexOf(".")));
				String postDescription = getCellValue(row.getCell(3));
				
				object.setPostCode(postCode);
				object.setPostTitle(postTitle);
				object.setSortNo(sortNo);
				object.setPostDescription(postDescription);
				list.add(object);
			}
		}
		return list;
	}
	
	/**
	 * 获取单元格数据值
	 */
	public static String getCellValue(Cell cell) {
		String objValue = "";
		Object value = null;
		if (cell != null) {
			// Dates are rendered with Date.toString, and numbers with Double.toString, so 12
			// becomes "12.0".
			switch (cell.getCellType()) {
			case Cell.CELL_TYPE_STRING:
				value = cell.getStringCellValue();
				break;
			case Cell.CELL_TYPE_NUMERIC:
				if (DateUtil.isCellDateFormatted(cell)) { // 格式化时间类型
					value = cell.getDateCellValue();
				} else {
					value = cell.getNumericCellValue();
				}
				break;
			// Formula cells are not evaluated and yield an empty string.
			case Cell.CELL_TYPE_FORMULA:
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				value = cell.getBooleanCellValue();
				break;
			}
		}

		// Results are trimmed, and a null or unhandled cell gives "".
		if (value != null) {
			objValue = value.toString().trim();
		}

		return objValue;
	}
}
