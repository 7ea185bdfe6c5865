/*
 * Two manual entry points. main URL-decodes a fixed percent-encoded string with the GBK charset
 * and prints the result. exportExcel sets the home path and opens a session. It then runs a named
 * MyBatis query and passes the rows to ExcelUtil.exportExcel as one dynamic block, along with one
 * map of fixed values. The session is closed in a finally block, so it is released even when the
 * query or the export throws.
 */
package com.valbetor.funcpub.util.excel;

import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.services.JrafSessionFactory;
import com.valbetor.jraf.util.FileUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ExcelUtilTest {

	public static void main(String[] args) throws Exception{
		
		String str = "%E5%AF%B9%E5%85%AC%E5%AD%98%E6%AC%BE_%E5%B9%B4%E6%97%A5%E5%9D%87,%E5%AF%B9%E5%85%AC%E8%B4%B7%E6%AC%BE_%E5%B9%B4%E6%97%A5%E5%9D%87,%E9%9B%B6%E5%94%AE%E5%AD%98%E6%AC%BE_%E5%B9%B4%E6%97%A5%E5%9D%87,%E9%9B%B6%E5%94%AE%E8%B4%B7%E6%AC%BE_%E5%B9%B4%E6%97%A5%E5%9D%87";
		// URLDecoder turns each %XX pair into one byte and reads the bytes as GBK, so the printed
		// text is right only if the string was encoded in that charset.
		System.out.println(URLDecoder.decode(str, "GBK"));
	}
	
	public static void exportExcel() throws Exception {
		FileUtil.setHomePath("D:\\JRAF\\Jraf_trunk\\workspace\\jraf-base\\jraf-pkg\\target\\web\\WEB-INF\\sunline");
		
		JrafSession jrafSession = JrafSessionFactory.getInstance().openSession();
		try {
		CommonDao commonDao = new CommonDao(jrafSession);
		// Runs the named statement with no parameters; each row comes back as a map from column
		// name to value.
		List<HashMap<String, Object>> list = commonDao.getSqlSession().selectList("com.valbetor.funcpub.mybatis.public.test.queryTestTableList");
		
		// Each inner list is one block of repeating rows; only the query result is added here.
		List<List<HashMap<String, Object>>> dynamicDataList = new ArrayList<List<HashMap<String,Object>>>();
		dynamicDataList.add(list);
		
		List<HashMap<String, Object>> fixedDataList = new ArrayList<HashMap<String,Object>>();
		// A single map holds the template's fixed values, here just exportDate set to the current
		// time.
		HashMap<String, Object> fixedDataMap = new HashMap<String, Object>();
		fixedDataMap.put("exportDate", new Date());
		fixedDataList.add(fixedDataMap);
				
		String templateFileName = "test";
		String fileName = "test_20180321";
		
		Date startDate = new Date();
		ExcelUtil.exportExcel(dynamicDataList, fixedDataList, templateFileName, fileName);
		Date endDate = new Date();
		// Long division truncates before the conversion to Double, so an export of 2,999 ms gives
		// 2.0.
		Double elapsedTime = Double.valueOf((endDate.getTime() - startDate.getTime()) / 1000L);
		} finally {
			jrafSession.close();
		}
	}
		
	

}
