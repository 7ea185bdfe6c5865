/*
 * Static helpers for file work: a repeating-key XOR transform used both to encode and to decode
 * files, zip extraction into a directory, byte-for-byte copies, recursive lookup by name, reading
 * keys from properties files, and updating XML nodes and attributes through JDomUtil before
 * writing the document back. The only shared state is the constant XOR key, the buffer length and
 * the logger. Several methods log exceptions and return normally. unZipFile, InputStreamTOByte and
 * WriteByteToFile let IOExceptions through, and the three copy methods log and then rethrow as
 * RuntimeException.
 */
package com.valbetor.funcpub.util;

import com.valbetor.jraf.util.FileUtil;
import com.valbetor.jraf.util.JDomUtil;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 文件操作类
 */
public class FileHelper {

	private static Log log = new Log(FileHelper.class);
	/** 加密用密钥 */
	private static final byte[] KEYVALUE = "PLACEHOLDER_FILE_KEY".getBytes();

	/**
	 * Chunk size for the XOR loops and for InputStreamTOByte.
	 */
	final static int BUFFERLEN = 512;

	/**
	 * 文件加密
	 * 
	 * @param oldFile
	 *            传入要加密的文件全路径
	 * @param newFile
	 *            传入加密后的文件全路径
	 */
	public static void enryptionFile(String oldFile, String newFile) {

		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			fis = new FileInputStream(oldFile);
			File file = new File(newFile);
			if (!file.exists())
				file.createNewFile();

			fos = new FileOutputStream(newFile);

			// offset runs across the whole stream, not per buffer, so byte n of the file is XORed
			// with key byte n mod key length; with a 4-byte key the sixth byte (n = 5) uses key
			// byte 1. XOR applied twice restores the input, which is why decryptFile runs the same
			// loop.
			int offset = 0;
			int length = KEYVALUE.length;
			byte[] buffer = new byte[BUFFERLEN];

			int charsRead;
			while ((charsRead = fis.read(buffer)) != -1) {
				for (int i = 0; i < charsRead; i++) {
					buffer[i] = (byte) (buffer[i] ^ KEYVALUE[offset]);
					// write(int) keeps only the low 8 bits, so the sign-extended byte is written
					// unchanged.
					fos.write((int) buffer[i]);
					offset++;
					if (offset == length) {
						offset = 0;
					}
				}
			}

		} catch (Exception e) {
			// Errors are logged, not rethrown, and the output may already hold part of the data.
			log.logError(e.getMessage());
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 文件解密
	 * 
	 * @param oldFile
	 *            传入要解密的加密文件全路径
	 * @param newFile
	 *            传入保存的解密文件全路径
	 */
	public static void decryptFile(String oldFile, String newFile) {

		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		try {
			fis = new FileInputStream(oldFile);
			File file = new File(newFile);
			if (!file.exists())
				file.createNewFile();

			fos = new FileOutputStream(file);
			// The cycle restarts at key byte 0, so the result is the original only for a file
			// transformed from offset 0.
			int offset = 0;
			int length = KEYVALUE.length;
			byte[] buffer = new byte[BUFFERLEN];

			int charsRead = 0;
			while ((charsRead = fis.read(buffer)) != -1) {
				for (int i = 0; i < charsRead; i++) {
					buffer[i] = (byte) (buffer[i] ^ KEYVALUE[offset]);
					fos.write((int) buffer[i]);
					offset++;
					if (offset == length) {
						offset = 0;
					}
				}
			}

		} catch (Exception e) {
			log.logError(e.getMessage());
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 文件解密
	 * 
	 * @param in
	 *            加密文件流
	 * @param newFile
	 *            解密文件全路径
	 */
	public static void decryptFile(InputStream in, String newFile) {

		FileOutputStream fos = null;
		try {
			File file = new File(newFile);
			if (!file.exists())
				file.createNewFile();
			fos = new FileOutputStream(file);
			int offset = 0;
			int length = KEYVALUE.length;
			byte[] buffer = new byte[BUFFERLEN];

			int charsRead = 0;
			while ((charsRead = in.read(buffer)) != -1) {
				for (int i = 0; i < charsRead; i++) {
					buffer[i] = (byte) (buffer[i] ^ KEYVALUE[offset]);
					fos.write((int) buffer[i]);
					offset++;
					if (offset == length) {
						offset = 0;
					}
				}
			}
		} catch (Exception e) {
			log.logError(e.getMessage());
		} finally {
			try {
				// The caller's stream is closed here as well.
				if (in != null)
					in.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 解压zip文件
	 * 
	 * @param zipFilePath
	 *            zip文件全路径
	 * @param upzipDirectory
	 *            解压到的路径
	 * @return 解压之后文件
	 * @throws IOException
	 */
	public static File unZipFile(String zipFilePath, String upzipDirectory) throws IOException {
		String entryName = null;
		File zipFile = new File(zipFilePath);
		String zipFilename = new File(zipFilePath).getName();

		ZipInputStream zip = null;
		FileInputStream fis = null;
		File upzipFile = null;
		FileOutputStream fos = null;
		try {

			// The target directory is the zip name with everything from its last dot removed, e.g.
			// "pkg.v1.zip" gives "pkg.v1"; a name without a dot makes substring throw. With no
			// directory given, it is placed beside the zip and not created here; only parents of
			// file entries get created later.
			if (upzipDirectory == null) {
				File folder = new File(zipFilePath).getParentFile();
				upzipFile = new File(folder, zipFilename.substring(0, zipFilename.lastIndexOf(".")));
			} else {
				upzipFile = new File(upzipDirectory + File.separator + zipFilename.substring(0, zipFilename.lastIndexOf(".")));
				// File.delete removes only a file or an empty directory, so a populated target
				// stays and entries of the same name are overwritten.
				if (upzipFile.exists()) {
					upzipFile.delete();
				}
				upzipFile.mkdirs();
			}

			fis = new FileInputStream(zipFile);
			zip = new ZipInputStream(fis);

			ZipEntry entry = zip.getNextEntry();

			while (entry != null) {
				entryName = entry.getName();
				String basePath = upzipFile.getCanonicalPath();
				String targetPath = new File(upzipFile, entryName).getCanonicalPath();
				// Rejects an entry whose canonical path escapes the target, e.g. "../x"; the
				// appended separator keeps "/t/out" from accepting "/t/outside".
				if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
					throw new IOException("Illegal zip entry: " + entryName);
				}
				// Directory entries end in "/"; the slash is stripped and a single level made with
				// mkdir, while deeper parents of files come from mkdirs below.
				if (entryName.endsWith("/")) {
					entryName = entryName.substring(0, entryName.lastIndexOf("/"));
					new File(upzipFile, entryName).mkdir();
				} else {
					File f = new File(upzipFile, entryName);
					if (!f.getParentFile().exists())
						f.getParentFile().mkdirs();
					fos = new FileOutputStream(f);
					byte[] buff = new byte[1024];
					int b = 0;
					while ((b = zip.read(buff)) > 0) {
						fos.write(buff, 0, b);
					}
					fos.flush();
					// Each entry's stream is closed before the next entry; the finally block
					// closes the last one again, which has no further effect.
					fos.close();
				}
				entry = zip.getNextEntry();
			}
		} finally {
			if (zip != null)
				zip.close();
			if (fos != null)
				fos.close();
			if (fis != null)
				fis.close();
		}
		return upzipFile;
	}

	/**
	 * 复制失败时关闭并删除写了一半的目标文件
	 * 
	 * @return 交给调用方抛出的异常
	 */
	private static RuntimeException discardPartialCopy(FileOutputStream fos, File destFile, Exception e) {
		// Only an opened output is closed and deleted, so a failure to open the source leaves an
		// existing destination untouched. The exception is returned so callers can write throw
		// discardPartialCopy(...) and end that path; their finally blocks then close the stream a
		// second time.
		if (fos != null) {
			try {
				fos.close();
			} catch (IOException ce) {
			}
			destFile.delete();
		}
		return new RuntimeException(e);
	}

	/**
	 * 拷贝文件到指定目录
	 * 
	 * @param srcFile
	 *            源文件
	 * @param destDir
	 *            目标目录
	 * @param version
	 *            版本
	 */
	public static void copyFileToDectory(File srcFile, File destDir, String version) {
		// A missing directory is reported as NullPointerException and a non-directory as
		// IllegalArgumentException; the directory is never created here.
		if (!destDir.exists()) {
			throw new NullPointerException("Destination must not be null");
		}

		if (destDir.exists() && !destDir.isDirectory()) {
			throw new IllegalArgumentException("Destination '" + destDir + "' is not a directory");
		}

		String srcName = srcFile.getName();
		// Inserts the version before the extension with dots turned into underscores: "report.xls"
		// with "1.2.3" gives "report_1_2_3.xls". The name must contain a dot, or substring throws.
		String filename = srcName.substring(0, srcName.lastIndexOf(".")) + "_" + version.replaceAll("\\.", "_")
				+ srcName.substring(srcName.lastIndexOf("."));
		File destFile = new File(destDir, filename);

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(srcFile);
			// An existing file of that name is truncated and overwritten.
			fos = new FileOutputStream(destFile);
			byte[] buff = new byte[1024];
			int read = 0;
			while ((read = fis.read(buff)) > 0) {
				fos.write(buff, 0, read);
			}
		} catch (Exception e) {
			log.logError(e.getMessage());
			throw discardPartialCopy(fos, destFile, e);
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 拷贝文件到指定目录
	 * 
	 * @param srcFilePath
	 * @param destDirPath
	 * @return 源文件
	 */
	public static File copyFileToDectory(String srcFilePath, String destDirPath) {
		File destDirFile = new File(destDirPath);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		if (!destDirFile.exists()) {
			throw new NullPointerException("Destination must not be null");
		}

		if (destDirFile.exists() && !destDirFile.isDirectory()) {
			throw new IllegalArgumentException("Destination '" + destDirFile + "' is not a directory");
		}
		File srcFile = new File(srcFilePath);
		// The copy keeps the source's file name.
		File destFile = new File(destDirFile, srcFile.getName());
		try {
			fis = new FileInputStream(srcFile);
			fos = new FileOutputStream(destFile);

			byte[] buff = new byte[1024];
			int read = 0;
			while ((read = fis.read(buff)) > 0) {
				fos.write(buff, 0, read);
			}
		} catch (Exception e) {
			log.logError(e.getMessage());
			throw discardPartialCopy(fos, destFile, e);
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (fis != null)
					fis.close();
			} catch (IOException e) {
			}
		}

		// Returns the source File, not the copy.
		return srcFile;
	}

	/**
	 * 文件从fromPath到toPath
	 * 
	 * @param fromPath
	 * @param toPath
	 */
	public static void copyFile(String fromPath, String toPath) {

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(fromPath);
			// The parent directory of toPath must exist; on any failure a partly written target is
			// deleted and the error rethrown.
			fos = new FileOutputStream(toPath);
			byte[] buff = new byte[1024];
			int read = 0;
			while ((read = fis.read(buff)) > 0) {
				fos.write(buff, 0, read);
			}
		} catch (Exception e) {
			log.logError(e.getMessage());
			throw discardPartialCopy(fos, new File(toPath), e);
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 通过文件名，找到文件对象
	 * 
	 * @param unzipFile 文件目录
	 * @param name 文件名
	 * @return 文件对象
	 */
	public static File findFileByName(File unzipFile, String name) {

		// listFiles returns null when unzipFile is not a readable directory, and the loop then
		// throws NullPointerException.
		File[] files = unzipFile.listFiles();

		// Depth-first in listFiles order: the first match met wins, even over a shallower one
		// listed later; null when nothing matches.
		for (File f : files) {
			if (f.isFile() && f.getName().equals(name)) {
				return f;
			}
			if (f.isDirectory()) {
				File found = findFileByName(f, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Whether target is base itself or lies below it, once both are resolved.
	 */
	public static boolean isWithinDir(String base, String target) {
		try {
			// Example: base "/a/b" and target "/a/b/../c" resolve to "/a/c", which counts as
			// outside.
			String b = new File(base).getCanonicalPath();
			String t = new File(target).getCanonicalPath();
			// Appending the separator keeps "/a/b" from matching "/a/bc"; the root has it already.
			return t.equals(b) || t.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	/**
	 * 获取是否是第一次登陆标识
	 * 
	 * @return 是否是第一次登陆
	 */
	public static boolean isFirstLogin() {

		FileInputStream fis = null;
		BufferedInputStream is = null;
		try {
			// Joined without a separator, so getHomePath must end in one.
			String path = FileUtil.getHomePath() + "suncrs_config.properties";
			fis = new FileInputStream(path);
			is = new BufferedInputStream(fis);
			Properties prop = new Properties();
			prop.load(is);
			is.close();
			String value = prop.getProperty("isFirstLogin");

			// Only the value "0" means not first login; a missing file, a missing key, an empty
			// value or any other value yields true.
			if (!StringUtil.isObjNullOrEmpty(value) && value.equals("0"))
				return false;
			else
				return true;
		} catch (Exception e) {
			log.logError(e.getMessage());
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		return true;
	}

	/**
	 * 写xml文件
	 * 
	 * @param xmlPath xml全路径
	 * @param valueMaps key为xml的节点及属性
	 * @return 是否成功
	 */
	public static boolean writerXML(String xmlPath, Map<String, String> valueMaps) {

		Document document = JDomUtil.getDocument(new File(xmlPath));
		JDomUtil jdomUtil = new JDomUtil(document);
		boolean flag = false;
		FileOutputStream fos = null;
		try {
			Set<String> set = valueMaps.keySet();

			for (Iterator<String> it = set.iterator(); it.hasNext();) {
				String noteStr = it.next();
				String value = valueMaps.get(noteStr);
				// A key "path@attr" sets an attribute, and the character just before "@" is
				// dropped: "/root/item/@id" targets "/root/item", attribute "id". Other keys set
				// element text. A key ending in "@" has no s[1] and fails the whole call.
				if (noteStr.contains("@")) {
					String[] s = noteStr.split("@");
					String path = s[0].substring(0, s[0].length() - 1);
					String attributeName = s[1];
					jdomUtil.setAttr(path, attributeName, value);
				} else {
					jdomUtil.setText(noteStr, value);
				}
				Format format = Format.getRawFormat();
				format.setEncoding("UTF-8");
				XMLOutputter output = new XMLOutputter(format);
				// The document is serialized again after each entry, closing the previous stream
				// first, so the file holds every change applied so far. An empty map leaves the
				// file unwritten yet returns true.
				if (fos != null)
					fos.close();
				fos = new FileOutputStream(xmlPath);
				output.output(document, fos);
			}

			flag = true;
		} catch (Exception e) {
			log.logError(e.getMessage());
			flag = false;
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
		return flag;
	}

	/**
	 * 批量写xml文件
	 * 
	 * @param xmlPath xml全路径
	 * @param noteStrs xml的节点或属性
	 * @param values 待更新的值集合
	 * @return 是否成功
	 */
	public static boolean writerXML(String xmlPath, List<String> noteStrs, List<String> values) {

		Document document = JDomUtil.getDocument(new File(xmlPath));
		JDomUtil jdomUtil = new JDomUtil(document);

		try {
			// noteStrs and values pair by index: a shorter values list throws and returns false,
			// and extra values are ignored.
			for (int i = 0; i < noteStrs.size(); i++) {
				String noteKey = noteStrs.get(i);
				if (noteKey.contains("@")) {
					String[] s = noteKey.split("@");
					String path = s[0].substring(0, s[0].length() - 1);
					String attributeName = s[1];
					jdomUtil.setAttr(path, attributeName, values.get(i));
				} else
					jdomUtil.setText(noteKey, values.get(i));
			}
			// Written once after all changes are applied, so a failing key leaves the file as it
			// was.
			Format format = Format.getRawFormat();
			format.setEncoding("utf-8");
			XMLOutputter output = new XMLOutputter(format);
			FileOutputStream fos = new FileOutputStream(xmlPath);
			try {
				output.output(document, fos);
			} finally {
				fos.close();
			}

			return true;
		} catch (Exception e) {
			log.logError(e.getMessage());

			return false;
		}
	}

	/**
	 * 返回properties文件某键对应的值
	 * 
	 * @param propertiesPath
	 * @param key
	 * @return
	 */
	public static String getPropertyValue(String propertiesPath, String key) {
		FileInputStream is = null;
		try {
			is = new FileInputStream(propertiesPath);
			Properties prop = new Properties();
			prop.load(is);
			is.close();
			// A missing key, an empty value or any read error all give "", never null.
			String value = (String) prop.get(key);
			if (!StringUtil.isObjNullOrEmpty(value)) {
				return value;
			}
		} catch (Exception e) {
			log.logError(e.getMessage());
		} finally {
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
		}
		return "";
	}
	
	public static byte[] InputStreamTOByte(InputStream in) throws IOException{  
          
        // Reads until end of stream and leaves the input open for the caller. Closing a
        // ByteArrayOutputStream has no effect, so toByteArray still returns the collected bytes.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        try {
			byte[] data = new byte[BUFFERLEN];  
			int count = -1;
			while((count = in.read(data,0,BUFFERLEN)) != -1)  
			    outStream.write(data, 0, count);  
			data = null; 
        }finally{
        	outStream.close();
        }
        return outStream.toByteArray();  
    }
	
	/**
	 * 将传进来的byte数组写入到本地文件中
	 * @param in
	 * @param path
	 * @param fileName
	 * @throws IOException
	 */
	public static void WriteByteToFile(byte[] in, String path, String fileName) throws IOException{
		FileOutputStream fos = null;
		try {
			//创建文件夹
			File dir = new File(path);
			if(!dir.exists()){
				dir.mkdirs();
			}
			//创建文件
			path = path.replace("\\", "//");
	        File file = new File(path+ "//" +fileName);
	        // Any existing file is deleted and recreated, so the bytes fully replace its content.
	        if(file.exists()){
	        	file.delete();
	        }
	        file.createNewFile();
	        fos = new FileOutputStream(file);
	        fos.write(in);
		}finally{
			if (fos != null)
				fos.close();
		}
	}
}
