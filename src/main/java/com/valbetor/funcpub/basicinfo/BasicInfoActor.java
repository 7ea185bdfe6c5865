/*
 * Serves site branding settings and logo uploads for a request held in req. The settings live in
 * config.xml under the home path, at /config/pcmcconfig: queryBasicInfo reads the four nodes into
 * a ConfigBean, and updateBasicInfo rewrites them and saves the whole document back.
 * importBankLogo copies a stored file into the web context after checking that the target stays
 * inside it. The two query methods run named SQL through commonDao. Write operations always answer
 * with retCode 200 or 300 and a message, set in a finally block so a response is sent even on
 * failure.
 */
package com.valbetor.funcpub.basicinfo;

import com.valbetor.funcpub.basicinfo.bean.ConfigBean;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.services.Actor;
import com.valbetor.jraf.services.BimisFile;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JDomUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class BasicInfoActor extends Actor {
	private Log log = new Log(BasicInfoActor.class);

	public void queryBasicInfo() throws BimisException {
		String path = FileUtil.getHomePath() + "config.xml";
		Document document = JDomUtil.getDocument(new File(path));
		JDomUtil jdomUtil = new JDomUtil(document);

		String sitename;
		String footer;
		String bankpic;
		String loginfooter;
		try {
			sitename = jdomUtil.getSingleNodeString("/config/pcmcconfig/sitename");
			bankpic = jdomUtil.getSingleNodeString("/config/pcmcconfig/bankpic");
			footer = jdomUtil.getSingleNodeString("/config/pcmcconfig/footer");
			loginfooter = jdomUtil.getSingleNodeString("/config/pcmcconfig/loginfooter");
			ConfigBean bean = new ConfigBean();
			bean.setSitename(sitename);
			bean.setBankpic(bankpic);
			bean.setLoginfooter(loginfooter);
			bean.setFooter(footer);
			// If reading a node throws JDOMException, it is only logged and no response data is
			// added.
			req.addRspData(bean.toXml());
		} catch (JDOMException e) {
			log.logError(e.getMessage());
		}
	}

	public void importBankLogo() {
		String retCode = "";
		String retMessage = "";
		InputStream in = null;
		FileOutputStream out = null;
		try {
			Element ele = this.req.getReqData();

			String fileid = ele.getChild("fileName").getAttributeValue("fileid");


			String fileName = ele.getChild("fileName").getAttributeValue("name");

			// The path is joined to the base and file name with no separator added, so filePath
			// must carry its own slashes; for example "images\logo\" becomes "images/logo/" after
			// the next line.
			String filePath = req.getReqDataStr("filePath");

			filePath = filePath.replaceAll("\\\\", "/");

			// A non-numeric fileid throws NumberFormatException, which the general catch turns
			// into a 300 response.
			BimisFile bf = BimisFile.getInfo(JrafSession.getCurrentRootSession(), Long.parseLong(fileid));


			in = bf.getFileDataAsStream();

			String basePath = FileUtil.getContextRealPath();
			String path = basePath + filePath + fileName;
			// Rejects names and paths that resolve outside the context folder, for example through
			// "..", before anything is deleted or written.
			if (!isInsideFolder(new File(basePath), new File(path))) {
				throw new IOException("Invalid file path: " + filePath + fileName);
			}


			if (new File(path).exists()) {
				new File(path).delete();

			}
			out = new FileOutputStream(new File(path));
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);

			}

			retCode = "200";
			retMessage = "导入成功";

		} catch (Exception e) {
			log.logError(e.getMessage());
			retCode = "300";
			// Keeps only the text from the last "Cause" onward; for "X: failed; Cause: disk full"
			// the message is "Cause: disk full", otherwise it is the whole toString.
			int causeIndex = e.toString().lastIndexOf("Cause");
            retMessage = causeIndex >= 0 ? e.toString().substring(causeIndex) : e.toString();
		} finally {
			try {
				// Close errors are ignored so the response fields below are still written.
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
            
            
			try {
                req.addRspData("retCode", retCode);
                req.addRspData("retMessage", retMessage);
                req.addRspData("navTabId", "");
                req.addRspData("callbackType", "");
                req.addRspData("forwardUrl", "");
            } catch (JDOMException e) {
                log.logError(e.getMessage());
            }
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so base /app/web with target /app/web/../x
	 * compares /app/x and fails. Adding the separator keeps a sibling like /app/web2 from matching
	 * /app/web, and a target equal to the base itself also fails.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}

	public void updateBasicInfo() {
		String path = FileUtil.getHomePath() + "config.xml";
		Document document = JDomUtil.getDocument(new File(path));
		JDomUtil jdomUtil = new JDomUtil(document);

		String retCode = "";
        String retMessage = "";
        String navTabId = "basicinfo";
        String callbackType = "";
        FileOutputStream fis=null;
		try {
			Map<String, String> tMap = new HashMap<String, String>();
			String sitename = this.req.getReqDataStr("sitename");
			String loginfooter = this.req.getReqDataStr("loginfooter");
			String footer = this.req.getReqDataStr("systemfooter");
			String bankpic = this.req.getReqDataStr("path");

			// Each value is URL-decoded as UTF-8, so "+" becomes a space and %XX sequences become
			// characters.
			sitename = URLDecoder.decode(sitename, "UTF-8");
			loginfooter = URLDecoder.decode(loginfooter, "UTF-8");
			footer = URLDecoder.decode(footer, "UTF-8");
			bankpic = URLDecoder.decode(bankpic, "UTF-8");
			
			
			jdomUtil.setText("/config/pcmcconfig/sitename", sitename);
			jdomUtil.setText("/config/pcmcconfig/loginfooter", loginfooter);
			jdomUtil.setText("/config/pcmcconfig/footer", footer);
			// An empty logo path leaves the stored bankpic node unchanged, so saving without a new
			// upload keeps the old logo.
			if(!StringUtil.isObjNullOrEmpty(bankpic)){
				jdomUtil.setText("/config/pcmcconfig/bankpic", bankpic);
			}
			// The raw format writes the text without reindenting, in UTF-8.
			Format format = Format.getRawFormat();
			format.setEncoding("UTF-8");
			XMLOutputter output = new XMLOutputter(format);
			 // Opening the stream empties config.xml, so it is opened only after all nodes are
			 // set; an earlier failure leaves the file untouched.
			 fis = new FileOutputStream(path);
			output.output(document, fis);
			
			retCode = "200";
			retMessage = "保存成功";
		} catch (Exception e) {
			log.logError(e.getMessage());
			retCode = "300";
			int causeIndex = e.toString().lastIndexOf("Cause");
            retMessage = causeIndex >= 0 ? e.toString().substring(causeIndex) : e.toString();
			
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
			}
			
			try {
                req.addRspData("retCode", retCode);
                req.addRspData("retMessage", retMessage);
                req.addRspData("navTabId", navTabId);
                req.addRspData("callbackType", callbackType);
                req.addRspData("forwardUrl", "");
            } catch (JDOMException e) {
                log.logError(e.getMessage());
            }
		}

	}
	
	
	public void queryLoginInfo(){
		Element e;
		try {
			// The named query takes no parameters, hence null.
			e = commonDao.queryByNamedSql(
			        "com.valbetor.funcpub.mybatis.public.syspara.queryLoginInfo",
			        null
			);
			// removeContent detaches the children of the result element, and those children, not
			// the wrapper, go into the response.
			req.addRspData(e.removeContent());
		} catch (Exception e1) {
			log.logError(e1.getMessage());
			addErrorRsp(e1);
		}
	}
	
public void queryIndexInfo(){
		
		try {
			Element e = commonDao.queryByNamedSql(
			        "com.valbetor.funcpub.mybatis.public.syspara.queryIndexInfo",
			        null
			);
			req.addRspData(e.removeContent());
		} catch (Exception e1) {
			log.logError(e1.getMessage());
			addErrorRsp(e1);
		}
	}

	/**
	 * Unlike the write methods, this sends the full exception text and no navTabId, callbackType
	 * or forwardUrl fields.
	 */
	private void addErrorRsp(Exception e) {
		try {
			req.addRspData("retCode", "300");
			req.addRspData("retMessage", e.toString());
		} catch (JDOMException e2) {
			log.logError(e2.getMessage());
		}
	}
}
