/*
 * Runs one page of a large export as a task. call() reads one page of the named query through
 * RowBounds and writes those rows into a template-based file with ExcelUtil.exportExcelForBigData.
 * It returns that file's path. Each instance serves one call, because call() changes fileName and
 * clean() then nulls every field.
 */
package com.valbetor.funcpub.util.poi;

import com.valbetor.jraf.db.CommonDao;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.ibatis.session.RowBounds;

/**
 * @Description: Excel大数据量导出工具类。<br>
 * 本类是用来封装需要分发的任务的调动关系
 *
 */
public class ExcelExportCallable implements Callable<String>{
    /**
     * Page number of this task: values of 0 or less read page 1 with no file suffix, and values
     * above 0 add _index to the file name.
     */
    private Integer index;
    private CommonDao commonDao;
    private String namedSQL;
    private Object param;
    private Object fixedDataInfo = null;
    private String excelTemp;
    private String fileName;

    public ExcelExportCallable(Integer index, CommonDao commonDao, String namedSQL, Object param, Object fixedDataInfo, String excelTemp, String fileName) {
        this.index = index;
        this.commonDao = commonDao;
        this.namedSQL = namedSQL;
        this.param = param;
        this.fixedDataInfo = fixedDataInfo;
        this.excelTemp = excelTemp;
        this.fileName = fileName;
    }

    @Override
    public String call() throws Exception {
        if (index > 0) {
            fileName = fileName + "_" + index;
        }
        Integer pageSize = ExcelExportPool.EXCEL_MAX_DATA_ROW;
        Integer pageNo = index > 0 ? index : 1;

        // Offset is (pageNo - 1) * pageSize, so index 3 with page size P skips 2P rows and reads
        // at most P, into a file ending in _3.
        RowBounds rowBounds = new RowBounds((pageNo - 1) * pageSize, pageSize);
        List<Object> list = commonDao.getSqlSession().selectList(namedSQL, param, rowBounds);

        String filePath = ExcelUtil.exportExcelForBigData(list, fixedDataInfo, excelTemp, fileName);

        // Clearing runs only after the file is written, so the returned path is unaffected; it
        // drops the DAO and query references held by the task.
        clean();

        return filePath;
    }

    /**
     * 清理当前线程的上下文信息
     */
    public void clean() {
        index = null;
        commonDao = null;
        namedSQL = null;
        param = null;
        fixedDataInfo = null;
        excelTemp = null;
        fileName = null;
    }

}
