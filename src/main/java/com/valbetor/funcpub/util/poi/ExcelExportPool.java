/*
 * Exports a query's rows to spreadsheet files through ExcelExportCallable and returns one path.
 * Small results run the callable on the calling thread. Large ones are split into numbered parts
 * and submitted to an executor, and their paths are gathered in submission order. The part files
 * are then packed into a zip placed next to the first file.
 */
package com.valbetor.funcpub.util.poi;

import com.valbetor.jraf.db.CommonDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * @Description: Excel大数据量导出线程池。<br>
 * 数据不超过 EXCEL_MAX_DATA_ROW 行时导出一个文件；超过时按每 EXCEL_MAX_DATA_ROW 行一个文件分发给线程导出，
 * 再把各文件打成一个 zip 包
 */
public class ExcelExportPool {

    /** 每个文件的最大数据行数 */
    public static final Integer EXCEL_MAX_DATA_ROW = PoiExcelUtil.EXCEL_MAXROW;

    /**
     * @return 导出文件（或 zip 包）的路径
     */
    public static String export(String namedSQL, Object param, Object fixedDataInfo, String excelTemp, String fileName, CommonDao commonDao) throws Exception {
        // Counts rows by fetching the whole result of the named query with the given parameter.
        int total = commonDao.getSqlSession().selectList(namedSQL, param).size();
        if (total <= EXCEL_MAX_DATA_ROW) {
            return new ExcelExportCallable(0, commonDao, namedSQL, param, fixedDataInfo, excelTemp, fileName).call();
        }
        // Ceiling division: with a limit of 60000, 130000 rows give (130000 + 59999) / 60000 = 3
        // parts.
        int pages = (total + EXCEL_MAX_DATA_ROW - 1) / EXCEL_MAX_DATA_ROW;
        // 各线程共用一个数据库会话，逐个执行
        ExecutorService pool = Executors.newSingleThreadExecutor();
        List<String> files = new ArrayList<String>();
        try {
            List<Future<String>> futures = new ArrayList<Future<String>>();
            for (int i = 1; i <= pages; i++) {
                futures.add(pool.submit(new ExcelExportCallable(i, commonDao, namedSQL, param, fixedDataInfo, excelTemp, fileName)));
            }
            for (Future<String> f : futures) {
                // get waits for each part in turn; a part that threw makes get throw
                // ExecutionException, and the export fails with it.
                files.add(f.get());
            }
        } finally {
            // shutdown lets the parts already submitted finish but accepts no new ones; it runs
            // even when a part fails.
            pool.shutdown();
        }
        String zipFile = new File(new File(files.get(0)).getParentFile(), fileName + ".zip").getPath();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            byte[] buf = new byte[8192];
            for (String f : files) {
                zip.putNextEntry(new ZipEntry(new File(f).getName()));
                FileInputStream in = new FileInputStream(f);
                try {
                    for (int n; (n = in.read(buf)) > 0;) {
                        zip.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
        return zipFile;
    }
}
