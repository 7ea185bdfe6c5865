/*
 * Builds Lucene full-text indexes, one index per subdirectory-and-type key, from lists of files
 * gathered by ErgodicFiles. createIndex walks the nested map (subdirectory → type → list of file
 * lists) and passes each group to create, while the createNewIndex variants first rescan one
 * subdirectory/type, refresh indexMap and then rebuild only that index. create finds the target
 * directory in indexMap and writes one Document per file. Plain-text files are read directly, and
 * other formats go through the Totxt converter chosen from EnumFileType, which yields a temporary
 * text file that is deleted once read. indexMap is the shared state, so it must be refreshed after
 * a rescan and before create looks up a new key.
 */
package com.valbetor.funcpub.filemanager.initIndex;

import com.valbetor.jraf.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * 初始化索引
 */
public class InitIndex {
	//用来存储索引地址的属性
	private Map<String, String> indexMap;
	private static InitIndex initIndex;
	private Log log = new Log(InitIndex.class);
	
	/**
	 * Lazily creates one shared instance on first call. The constructor stays public, so other
	 * instances can still be built, each loading its own indexMap.
	 */
	public static InitIndex getInstance(){
		if(initIndex == null){
			initIndex = new InitIndex();
		}
		return initIndex;
	}
	public InitIndex(){
		// Loads the index-directory map at construction, so create can resolve keys without a
		// separate setup call.
		this.updateIndexCache();
	}
	public void updateIndexCache(){
		// Replaces the whole map reference. It must run after ErgodicFiles.addOrUpdateType so that
		// keys added by the rescan are visible to create.
		indexMap = ErgodicFiles.getIndexMap();
	}
	
	public void createIndex() throws CorruptIndexException, IOException{
		//资源目录各子目录下的目录及其文件
		Map<String, Map<String, List>> map = ErgodicFiles.getSysMap();
		Set<String> keys = map.keySet();
		Iterator<String> it = keys.iterator();
		// An IOException in one subdirectory propagates at once, so any subdirectories after it in
		// iteration order are left unindexed.
		while(it.hasNext()){
			String subName = it.next();
			Map<String, List> value = map.get(subName);
			createSubsysIndex(subName, value);
		}
	}
	/**
	 * 遍历子目录的Map结构，逐个创建索引
	 * @param subName
	 * @param value
	 * @throws IOException 
	 * @throws CorruptIndexException 
	 */
	private void createSubsysIndex(String subName, Map<String, List> value) throws CorruptIndexException, IOException {
		Set<String> keys = value.keySet();
		Iterator it = keys.iterator();
		while(it.hasNext()){
			String next = (String)it.next();
			List<List<File>> list = value.get(next);
			//调用创建索引方法
			create(subName+next, list);
		}
	}
	
	/** 
	 * 根据有文件变动情况（增、删、改）的子目录，创建其索引
	 * @param path		子目录名
	 * @param typename	类型名
	 * @throws CorruptIndexException
	 * @throws IOException
	 */
	public void createNewIndex(String path,String typename) throws CorruptIndexException, IOException{
		//重新扫描此目录下的文件
		ErgodicFiles.addOrUpdateType(path, typename);
		//更新内存
		this.updateIndexCache();
		Map<String, Map<String, List>> sysMap = ErgodicFiles.getSysMap();
		// Throws NullPointerException if path, or typename under it, is still absent from the map
		// after the rescan.
		List list = sysMap.get(path).get(typename);
		create(path+typename,list);
	}
	
	/** 
	 * 根据有文件变动情况（增、删、改）的子目录，创建其索引
	 * @param path		子目录名
	 * @param typename	类型名
	 * @param list		需要建立索引的文件
	 * @throws CorruptIndexException
	 * @throws IOException
	 */
	public void createNewIndex(String path,String typename, List<List<File>> list ) throws CorruptIndexException, IOException{
		//重新扫描此目录下的文件
		ErgodicFiles.addOrUpdateType(path, typename);
		//更新内存
		this.updateIndexCache();
		// Indexes the caller's list rather than the rescanned one. The rescan is still needed so
		// that indexMap holds the directory for this key.
		create(path+typename,list);
	}
	
	/**
	 * @param indexPath
	 *            索引所在目录
	 * @param list
	 *            需要建立索引的文件
	 * @throws CorruptIndexException
	 * @throws IOException
	 */
	private void create(String indexPath, List<List<File>> list) throws CorruptIndexException, IOException {
		String indexDir = indexMap.get(indexPath);
		IndexWriter writer = null;
		// The create flag passed to IndexWriter is true, so any existing index in that directory
		// is replaced and only the files in this list end up indexed.
		try {
			Directory dir = FSDirectory.open(new File(indexDir
					+ File.separator + "index"));
			// 索引存放在indexPath目录下
			writer = new IndexWriter(dir, new StandardAnalyzer(Version.LUCENE_30), true,
					IndexWriter.MaxFieldLength.LIMITED);

			HashMap<String, String> typeMap = new HashMap<String, String>(); 
	        for (int i = 0; i < EnumFileType.values().length; i++) { 
	            typeMap.put(EnumFileType.values()[i].toString(),  EnumFileType.values()[i].toString());                
	        }
			String name=null;
	        for(List<File> files : list ){
	        	if(files != null && files.size() > 0){
	        		for(File file:files){
	        			String fileName=file.getName();
	        			// Takes the text after the last dot: "report.PDF" gives "PDF". A name with
	        			// no dot yields the whole name, because lastIndexOf returns -1 and the
	        			// substring starts at 0.
	        			String type = fileName.substring(fileName.lastIndexOf(".")+1);
	        			long startTime=new Date().getTime();
	        			Document doc = null;
	        			name = file.getName().toLowerCase();
	        			// The suffix test has no dot, so "notes.txt" matches, and so does a
	        			// dotless name such as "mytxt".
	        			if(name.endsWith("txt") || name.endsWith("csv") || name.endsWith("sql") || name.endsWith("xml") || name.endsWith("java") || name.endsWith("properties") || name.endsWith("log") || name.endsWith("jsp")){
	        				doc = getTxtDocument(file);
	        			}else{
	        				if(typeMap.get(type.toLowerCase())==null){
	        					// Files with an unrecognised extension are skipped without a
	        					// Document and without the timing print.
	        					continue;
	        				}
	        				Totxt totxt = EnumFileType.valueOf(type.toUpperCase()).getTypeClass();
	        				// A converter returns null when it fails. getDocument then throws
	        				// inside its own try, logs the error and returns null, so the file is
	        				// simply not added.
	        				File txtFile = totxt.ConvertTXTformat(file);
	        				doc = getDocument(txtFile,file);
	        				//转成Document对象之后，删除临时文件
	        				if(txtFile != null){
	        					// getDocument has already read the temp file into a String, so
	        					// deleting it here loses nothing.
	        					txtFile.delete();
	        				}
	        			}
	        			if(doc != null){
	        				writer.addDocument(doc);
	        			}
	        			long endTime=new Date().getTime();
	        			// Uses integer division, so 850 ms prints as "0 s" and 1999 ms as "1 s".
	        			System.out.println(">>>> 结束创建文件索引：耗时 "+(endTime-startTime)/1000+" s.");
	        		}
	        	}
	        }
			writer.close();
			// Setting writer to null after a successful close keeps the finally block from closing
			// it a second time. On an exception the finally block does the close.
			writer = null;
		} finally {
			if (writer != null)
				writer.close();
		}
	}

	/**
	 * 得到文件内容，得到格式为txt的文件格式的document对象
	 * @param f
	 * @param file
	 * @return
	 */
	private Document getDocument(File f,File file) {
		try {
			// Contents come from the converted text file f, but title, path and size come from the
			// original file, so a search hit points to the source document.
			Document doc = new Document();
			// The contents field is tokenized but not stored, so contents can be searched but not
			// returned.
			doc.add(new Field("contents", readText(f), Field.Store.NO, Field.Index.ANALYZED));
			doc.add(new Field("title", file.getName(), Field.Store.YES,
					Field.Index.NOT_ANALYZED));
			doc.add(new Field("path", file.getCanonicalPath(), Field.Store.YES,
					Field.Index.NOT_ANALYZED));
			// The expression is evaluated left to right: 2048 bytes gives 2048/1024 + 1 = 3, then
			// "3KB". An empty file gives "1KB".
			doc.add(new Field("filelength", file.length() / 1024 + 1+"KB",
					Field.Store.YES, Field.Index.NOT_ANALYZED));
			return doc;
		} catch (Exception e) {
			// Any failure, including a null f, is logged and turns into a null return, which the
			// caller treats as "skip this file".
			log.logError(e.getMessage());
		}
		return null;
	}
	/**
	 * 得到文件内容，得到格式为txt的文件格式的document对象
	 * @param f
	 * @return
	 */
	public Document getTxtDocument(File f) {
		try{
			Document doc = new Document();
			// A Reader-based field is tokenized and not stored. The file is read only when
			// IndexWriter.addDocument consumes the document, so it must still exist at that point.
			doc.add(new Field("contents", new FileReader(f)));
			doc.add(new Field("title",f.getName(),Field.Store.YES,Field.Index.NOT_ANALYZED));
			doc.add(new Field("path",f.getCanonicalPath(),Field.Store.YES,Field.Index.NOT_ANALYZED));
			doc.add(new Field("filelength", f.length()/1024 + 1 + "KB", Field.Store.YES,Field.Index.NOT_ANALYZED));
			return doc;
		}catch(Exception e){
			log.logError(e.getMessage());
		}
		return null;
	}

	private String readText(File f) throws IOException {
		// FileReader decodes with the platform default charset. Text is read in 4096-char chunks
		// until read returns -1.
		FileReader reader = new FileReader(f);
		try {
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			return sb.toString();
		} finally {
			// Closing here releases the file handle even when a read throws.
			reader.close();
		}
	}

	/**
	 * 重建索引目录并删除id为"1"的文档
	 */
	public void deleteIndex(String indexPath, List<File> files) {
		String indexDir = indexMap.get(indexPath);
		IndexWriter writer = null;
		
		try {
			Directory dir = FSDirectory.open(new File(indexDir
					+ File.separator + "index"));
			// 索引存放在indexPath目录下
			writer = new IndexWriter(dir,new StandardAnalyzer(Version.LUCENE_30), true,
					IndexWriter.MaxFieldLength.LIMITED);
			// Errors from opening, deleting and closing are all logged instead of thrown, so
			// callers cannot tell whether anything was removed.
			writer.deleteDocuments(new Term("id","1"));
		} catch (CorruptIndexException e) {
			log.logError(e.getMessage());
		} catch (IOException e) {
			log.logError(e.getMessage());
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (CorruptIndexException e) {
				log.logError(e.getMessage());
			} catch (IOException e) {
				log.logError(e.getMessage());
			}
		}
		
	}
}
