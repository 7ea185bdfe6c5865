/*
 * Handlers for PDF templates, where each template is a PDF whose form field TempID names a row
 * holding its name and storage path. uploadPdfTemp checks an uploaded file's extension and TempID,
 * copies it into a pdf folder under the home path and inserts the row. savePdfTemp takes a file
 * from the temp path, finds the row by TempID and overwrites the stored file. The query handlers
 * add one row or a page of rows to the response, and alertMsgToJsp writes the status fields for
 * upload and save outcomes.
 */
package com.valbetor.funcpub;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfReader;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.conf.BimisConf;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.JDOMException;

public class ExamplePdfActor extends Actor {
	
	private static final String EXAMPLE = "com.valbetor.funcpub.mybatis.public.example.";
	
	private Log log = new Log(ExamplePdfActor.class);
	
	
	public void savePdfTemp() throws IOException, JDOMException, DocumentException {
		String retMessage = "";
		String retCode = "200";
		String navTabId = "pdf_model_import";

		String forwardUrl = "/funcpub/pdfdemo/query_pdf_model.jsp";
		FileInputStream fis = null;
		try {
			String pdfFileName = req.getReqDataStr("pdfFileName");
			// getTempFile keeps the name inside the configured temp path and throws IOException
			// otherwise.
			File pdfFile = getTempFile(pdfFileName);
			fis = new FileInputStream(pdfFile);
			PdfReader reader = new PdfReader(fis);
			// The row is found by the TempID form field embedded in the PDF, not by the file name.
			String tempid = reader.getAcroFields().getField("TempID");
			Map<String,Object> paramMap = new HashMap<String, Object>();
			paramMap.put("tempid", tempid);
			Map<String,Object> pdfTempMap = (Map<String,Object>)commonDao.getSqlSession().selectOne(EXAMPLE + "query_pdf_temp_by_id",paramMap);
			// An unknown TempID ends the request with retCode 300 and nothing is copied.
			if(null == pdfTempMap){
				retCode = "300";
				retMessage = "模板不存在！";
				alertMsgToJsp(retCode, retMessage, navTabId, forwardUrl);
				return;
			}
			// The file at the row's temppath is overwritten; the row itself is not changed.
			saveFileToLocalPath(pdfFile,new File(pdfTempMap.get("temppath")+""));
			retCode = "200";
			retMessage = "操作成功！";
			req.addRspData("callbackType", "closeCurrent");
			alertMsgToJsp(retCode, retMessage, navTabId, forwardUrl);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}
	
	public void getPdfTempById() throws JDOMException, BimisException{
		String tempid = req.getReqDataStr("tempid");
		if(StringUtil.isNullOrEmpty(tempid)){
			return;
		}
		Map<String,Object> paramMap = new HashMap<String, Object>();
		paramMap.put("tempid", tempid);
		Element e = commonDao.queryByNamedSql(EXAMPLE + "query_pdf_temp_by_id",paramMap);
		req.addRspData(e.removeContent());
	}
	
	public void queryPdfTempList() throws JDOMException{
		String tempname = req.getReqDataStr("tempname");
		Map<String,Object> paramMap = new HashMap<String, Object>();
		if(!StringUtil.isNullOrEmpty(tempname)){
			// The name is wrapped in % wildcards for a LIKE match; when blank, the key is left out
			// of the map.
			paramMap.put("tempname", "%" + tempname + "%");
		}
		Element e = commonDao.queryByNamedSqlWithPage(EXAMPLE + "query_pdf_temp_listPage", req.getReqPageInfo(), paramMap);
		req.addRspData(e.removeContent());
	}

	public void uploadPdfTemp() throws JDOMException, BimisException, IOException{
		String retMessage = "";
		String retCode = "200";
		String navTabId = "";

		String forwardUrl = "/funcpub/pdfdemo/query_pdf_model.jsp";
		InputStream is = null;
		Element ele = req.getReqData();
		List<Element> pefFileList = ele.getChildren("pdfFile");
		// Only the first pdfFile child is used; an empty list is reported as a missing file.
		Element pdfElement = pefFileList.isEmpty() ? null : pefFileList.get(0);
		if(null == pdfElement){
			retCode = "300";
			retMessage = "文件不存在！";
			alertMsgToJsp(retCode,retMessage,navTabId,forwardUrl);
			return;
		}
		// fileid is parsed before the try block, so a non-numeric value propagates as
		// NumberFormatException instead of a 300 response.
		BimisFile bf = BimisFile.getInfo(JrafSession.getCurrentRootSession(),Long.parseLong(pdfElement.getAttributeValue("fileid")));
		String suffix = bf.getFileExt();
		// The comparison is exact and case-sensitive, so an extension of PDF is rejected.
		if(!suffix.equals("pdf")){
			retCode = "300";
			retMessage = "文件格式不正确！";
			alertMsgToJsp(retCode,retMessage,navTabId,forwardUrl);
			return;
		}
		try{
			is = bf.getFileDataAsStream();
			PdfReader reader = new PdfReader(is);
			String tempid = reader.getAcroFields().getField("TempID");
			if(StringUtil.isObjNullOrEmpty(tempid)){
				retCode = "300";
				retMessage = "模板ID不存在！";
				alertMsgToJsp(retCode, retMessage, navTabId, forwardUrl);
				return;
			}
			// The stored temppath is this folder, a separator and the bare file name; getName on
			// the next line drops any directory part, while tempname keeps the full name.
			String tempFolderPath = FileUtil.getHomePath()+"pdf";
			String fileName = new File(bf.getName()).getName();
			//保存文件到服务器指定路径
			saveFileToLocalPath(tempFolderPath,fileName,bf.getFileDataAsStream());
			
			Map<String,Object> paramMap = new HashMap<String, Object>();
			paramMap.put("tempid", tempid);
			paramMap.put("tempname", bf.getName());
			paramMap.put("temppath", tempFolderPath+File.separator+fileName);
			
			commonDao.insertByNamedSql(EXAMPLE + "insert_pdf_temp",paramMap);
			retCode = "200";
			retMessage = "操作成功！";
			req.addRspData("rel", "pdf_model_divid");
			req.addRspData("callbackType", "closeCurrent");
			alertMsgToJsp(retCode, retMessage, navTabId, forwardUrl);
		}catch(Exception e){
			retCode = "300";
			retMessage = "操作失败！";
			forwardUrl = "";
			alertMsgToJsp(retCode, retMessage, navTabId, forwardUrl);
			log.logError(e.getMessage());
		}finally{
			is.close();
		}
		
	}
	
	/**
	 * Concatenates tempPath and the name, canonicalizes the result, and accepts it only under the
	 * base folder. With tempPath /tmp/work/, name a.pdf gives /tmp/work/a.pdf and passes, while
	 * ../a.pdf gives /tmp/a.pdf and throws. When tempPath lacks a trailing separator, as in
	 * /tmp/work, concatenation yields /tmp/worka.pdf, so the base is raised to the parent /tmp.
	 */
	private File getTempFile(String fileName) throws IOException {
		String tempPath = BimisConf.getTempPath();
		File file = new File(tempPath + fileName).getCanonicalFile();
		File base = new File(tempPath.length() == 0 ? "." : tempPath).getCanonicalFile();
		if (tempPath.length() > 0 && !tempPath.endsWith("/") && !tempPath.endsWith(File.separator) && base.getParentFile() != null) {
			base = base.getParentFile();
		}
		String basePath = base.getPath();
		// The trailing separator keeps a sibling such as /tmp/work2 from matching the prefix
		// /tmp/work.
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		if (!file.getPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + fileName);
		}
		return file;
	}
	
	/**
	 * Writes the same four status fields for every upload and save outcome; empty strings are
	 * still added.
	 */
	private void alertMsgToJsp(String retCode,String retMessage,String navTabId,String forwardUrl) throws JDOMException{
		req.addRspData("retCode", retCode);
		req.addRspData("retMessage", retMessage);
		req.addRspData("navTabId", navTabId);
		req.addRspData("forwardUrl", forwardUrl);
	}
	
	/**
	 * 保存文件到本地
	 * @throws IOException 
	 */
	private void saveFileToLocalPath(String folderPath,String fileName,InputStream is) throws IOException{
		// Creates the folder if missing, then copies in 1024-byte chunks until read returns -1.
		FileOutputStream fos = null;
		try {
			File filePath = new File(folderPath);
			if(!filePath.exists()){
				filePath.mkdirs();
			}
			fos = new FileOutputStream(new File(folderPath+File.separator+fileName));
			byte[] buffer = new byte[1024];
			int len = -1;
			while((len = is.read(buffer))>-1){
				fos.write(buffer,0,len);
			}
		} finally {
			// The nested finally closes the caller's input stream even when closing the output
			// stream throws.
			try {
				if (fos != null) {
					fos.close();
				}
			} finally {
				is.close();
			}
		}
	}
	
	/**
	 * 保存文件到本地
	 * @throws IOException 
	 */
	private void saveFileToLocalPath(File srcFile,File desFile) throws IOException{
		
		// Copies srcFile over desFile, replacing any existing content.
		FileInputStream is = null;
		FileOutputStream fos = null;
		try {
			is = new FileInputStream(srcFile);
			fos = new FileOutputStream(desFile);
			byte[] buffer = new byte[1024];
			int len = -1;
			while((len = is.read(buffer))>-1){
				fos.write(buffer,0,len);
			}
		} finally {
			is.close();
			fos.close();
		}
	}
}
