/*
 * Handles the request actions for maintaining data-permission entities: query (paged XML and JSON
 * list), export to Excel, template download, add, Excel import, update, delete and a table/column
 * check. Each public action fills a SysPrivEntity from the request data map with BeanUtils, forces
 * the corp code (and for writes the user and timestamps) from the request, and passes it to a
 * fresh SysPrivEntityService built on the shared commonDao. Results go back through req, either as
 * data elements or as retCode "200" for success and "300" for failure, together with retMessage.
 * Import reads the uploaded file with POI, turns sheet rows into entities with getExcelValue and
 * getCellValue, and inserts those that do not already exist.
 */
package com.valbetor.funcpub.actor.privilege.syspriventity;

import com.valbetor.funcpub.privilege.bean.SysPrivEntity;
import com.valbetor.funcpub.privilege.service.SysPrivEntityService;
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
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * 数据实体维护Actor
 */
public class SysPrivEntityActor extends Actor
{
    /**
     * Shared by all instances; the export, template and import actions log through it, while the
     * other actions use getLog() from Actor.
     */
    private static Log log = new Log(SysPrivEntityActor.class);

    /**
     * 查询数据实体
     *
     * @throws JDOMException
     */
    public void querySysPrivEntity() throws JDOMException
    {
        SysPrivEntity sysPrivEntity = new SysPrivEntity();

        try
        {
            // Copies request fields onto bean properties whose names match; any failure here falls
            // into the catch below, which only logs and adds no response data.
            BeanUtils.populate(sysPrivEntity, req.getReqDataMap());

            String entityName = sysPrivEntity.getEntityName();

            if (!StringUtil.isNullOrEmpty(entityName))
            {
                // Wraps the trimmed name for a contains-style match, e.g. " user " becomes
                // "%user%".
                sysPrivEntity.setEntityName("%" + entityName.trim() + "%");
            }
            else
            {
                // A blank or missing name is sent as null rather than "%%".
                sysPrivEntity.setEntityName(null);
            }

            // The corp code always comes from the request session, overriding any corpcode sent in
            // the data map, so queries stay within the caller's corp.
            sysPrivEntity.setCorpcode(req.getCorpcode());

            Element result = new SysPrivEntityService(commonDao).querySysPrivEntity(sysPrivEntity,
                    req.getReqPageInfo());

            // Moves the service result's children into the response rather than adding the wrapper
            // element itself.
            req.addRspData(result.removeContent());
        }
        catch (Exception e)
        {
            this.getLog().logError("查询数据实体错误！", e);
        }
    }

    /**
     * 权限实体维护导出
     * @throws JDOMException
     */
    public void privEntity_export() throws JDOMException
    {
        SysPrivEntity sysPrivEntity = new SysPrivEntity();
        try
        {
            BeanUtils.populate(sysPrivEntity, req.getReqDataMap());

            String entityName = sysPrivEntity.getEntityName();

            if (!StringUtil.isNullOrEmpty(entityName))
            {
                sysPrivEntity.setEntityName("%" + entityName.trim() + "%");
            }
            else
            {
                sysPrivEntity.setEntityName(null);
            }
            sysPrivEntity.setCorpcode(req.getCorpcode());

            // Uses the overload without page info, so the whole filtered result is exported, not
            // one page.
            Element element = new SysPrivEntityService(commonDao)
                    .querySysPrivEntity(sysPrivEntity);
            // Builds the nested list shape that exportExcel takes: one outer entry whose inner
            // list holds the single query result element.
            List<List<Element>> list = new ArrayList<List<Element>>();
            list.add(new ArrayList<Element>());
            list.get(0).add(element);
            // Returns the path of the generated file; the response offers it for download under
            // the fixed Chinese file name below.
            String filePath = ExcelUtil.exportExcel(list, null, "privEntityExport", "privEntityExport");
            String fileName = "权限实体维护.xls";
            req.addRspFilePathName(filePath, fileName);
        }
        catch (Exception e)
        {
            try
            {
                // On any export failure the client only receives errMsg "error"; the exception
                // message goes to the log.
                req.addRspData("errMsg", "error");//导出失败时往前端返回错误信息
            }
            catch (JDOMException e1)
            {
                log.logError(e1.getMessage());
            }
            log.logError(e.getMessage());
        }
    }

    /**
     * 查询数据实体列表
     *
     * @throws JDOMException
     */
    public void querySysPrivEntityJson() throws JDOMException
    {
        SysPrivEntity sysPrivEntity = new SysPrivEntity();

        try
        {
            BeanUtils.populate(sysPrivEntity, req.getReqDataMap());
            // Unlike the paged query, the entity name is passed exactly as sent, with no wildcard
            // wrapping.
            sysPrivEntity.setCorpcode(req.getCorpcode());

            List<SysPrivEntity> result = new SysPrivEntityService(commonDao)
                    .querySysPrivEntityForList(sysPrivEntity);

            req.addRspJsonData(result);
        }
        catch (Exception e)
        {
            this.getLog().logError("查询数据实体错误！", e);
        }
    }


    /**
     * 新增数据实体
     *
     * @throws JDOMException
     */
    public void addSysPrivEntity() throws JDOMException
    {
        SysPrivEntity sysPrivEntity = new SysPrivEntity();

        try
        {
            BeanUtils.populate(sysPrivEntity, req.getReqDataMap());

            sysPrivEntity.setCorpcode(req.getCorpcode());
            Date now = new Date();
            // Entity codes are stored in lower case. A request without entityCode throws
            // NullPointerException here and ends in the generic "新增错误！" branch.
            sysPrivEntity.setEntityCode(sysPrivEntity.getEntityCode().toLowerCase());//实体代码统一存为小写
            // The same instant is used for creation and last update, so a new record starts with
            // equal times.
            sysPrivEntity.setCreateTime(now);
            sysPrivEntity.setLastUpdateTime(now);
            sysPrivEntity.setCreateUser(req.getUserCD());
            sysPrivEntity.setLastUpdateUser(req.getUserCD());

            new SysPrivEntityService(commonDao).addSysPrivEntity(sysPrivEntity);

            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "新增成功！");
            req.addRspData("callbackType", "closeCurrent");
        }
        catch (BimisException e)
        {
        	// Service-level errors carry their own message, which is returned to the user as is.
        	getLog().logError(e);
            req.addRspData("retCode", "300");
            req.addRspData("retMessage", e.getErrmsg());
        }
        catch (Exception e)
        {
            this.getLog().logError("新增数据实体错误！", e);
            req.addRspData("retCode", "300");
            req.addRspData("retMessage", "新增错误！");
        }
    }

    /**
     * 下载导入数据模板
     */
    public void downLoadPrivEntityTemplate()
    {
        try
        {
            // Serves a fixed template file from the Excel directory; nothing is generated.
            String filePath = ExcelUtil.getExcelPath() + File.separator + "privEntityTemplate.xls";
            String fileName = "权限实体维护.xls";
            req.addRspFilePathName(filePath, fileName);

        }
        catch (Exception e)
        {
            log.logError(e.getMessage());
        }
    }

    /**
     * 数据实体导入
     */
    public void privEntity_import()
    {
        InputStream is = null;
        List<SysPrivEntity> list = new ArrayList<SysPrivEntity>();
        try
        {
            Element ele = req.getReqData();
            // Takes the first "filename" child; if there is none, get(0) throws and the generic
            // "导入失败。" response is sent.
            Element filename = (Element) ele.getChildren("filename").get(0);
            String fileid = filename.getAttributeValue("fileid");
            BimisFile file = BimisFile.getInfo(JrafSession
                    .getCurrentRootSession(), Long.parseLong(fileid));
            is = file.getFileDataAsStream();

            // 获取扩展名
            String fileStr = file.getFileExt();
            // The extension check is case-sensitive, so "XLS" is rejected. Returning here still
            // runs the finally block, which closes the opened stream.
            if (!fileStr.equals("xls") && !fileStr.equals("xlsx"))
            {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "请选择格式为.xls或者.xlsx的文件导入!");
                return;
            }

            Workbook wbs = null;
            if (fileStr.equals("xls"))
            {
                // Old binary .xls files need HSSF, while .xlsx files need XSSF.
                wbs = new HSSFWorkbook(is);
            }
            else if (fileStr.equals("xlsx"))
            {
                wbs = new XSSFWorkbook(is);
            }

            // Only the first sheet is read; any other sheets are ignored.
            Sheet sheet = wbs.getSheetAt(0);
            list = getExcelValue(sheet);// 把Excel中的数据转换为entity集合

            int succ = 0;
            int total = list.size();
            // Each row is checked against the store and inserted on its own, so earlier inserts
            // stay in place if a later row throws.
            for (SysPrivEntity object : list)
            {
                boolean isExist = false;
                // 判断记录是否存在，是则不插入
                if (new SysPrivEntityService(commonDao).sysPrivEntityDao.isExist(object))
                {
                    // 有重复记录,跳过这条记录,不插入数据
                    continue;
                }
                // 没有重复记录,执行插入操作
                new SysPrivEntityService(commonDao).addSysPrivEntity(object);
                // Counts only inserted rows; skipped duplicates make up the difference from total.
                succ++;
            }
            // E.g. 10 rows with 2 already existing gives "8条数据导入成功,2条数据未导入成功" and retCode "300".
            String retMsg = succ + "条数据导入成功," + (total - succ) + "条数据未导入成功";
            // "200" only when every row was inserted; an empty sheet gives 0 == 0, so "200" with
            // zero counts.
            String retCode = succ == total ? "200" : "300";
            req.addRspData(new Element("retMessage").setText(retMsg));
            req.addRspData(new Element("retCode").setText(retCode));
            req.addRspData(new Element("callbackType").setText("closeCurrent"));
        }
        catch (BimisException re)
        {
            // An error from any insert ends the loop; the response then carries only the service
            // message, not the partial success count.
            try
            {
                req.addRspData(new Element("retMessage").setText(re.getErrmsg()));
                req.addRspData(new Element("retCode").setText("300"));
                req.addRspData(new Element("callbackType").setText("closeCurrent"));
            }
            catch (JDOMException e1)
            {
                log.logError(e1.getMessage());
            }
        }
        catch (Exception e)
        {
            try
            {
                req.addRspData(new Element("retMessage").setText("导入失败。"));
                req.addRspData(new Element("retCode").setText("300"));
                req.addRspData(new Element("callbackType").setText("closeCurrent"));
            }
            catch (JDOMException e1)
            {
                log.logError(e1.getMessage());
            }
            log.logError(e.getMessage());
        }
        finally
        {
            try
            {
                // The stream is closed on every path, including the early return for a bad
                // extension; an error while closing is swallowed.
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * 判断必填字段是否为空
     *
     * @param object
     * @return
     */
    private boolean isRequiredFieldNull(SysPrivEntity object)
    {
        // Checks ten fields in a fixed order and returns true at the first null; an empty string
        // counts as filled.
        if (object.getEntityCode() == null)
        {
            return true;
        }
        if (object.getEntityName() == null)
        {
            return true;
        }
        if (object.getSystemCode() == null)
        {
            return true;
        }
        if (object.getDbTable() == null)
        {
            return true;
        }
        if (object.getDbColumnPK() == null)
        {
            return true;
        }
        if (object.getDbPKType() == null)
        {
            return true;
        }
        if (object.getDbColumnTitle() == null)
        {
            return true;
        }
        if (object.getIsComposite() == null)
        {
            return true;
        }
        if (object.getDbColumnOwner() == null)
        {
            return true;
        }
        if (object.getDbColumnDept() == null)
        {
            return true;
        }

        return false;
    }

    private void insertObject(SysPrivEntity object)
    {
    }

    /**
     * 获取excel中对应的字段
     *
     * @return
     * @throws ParseException
     */
    private List<SysPrivEntity> getExcelValue(Sheet sheet) throws ParseException
    {
        List<SysPrivEntity> list = new ArrayList<SysPrivEntity>();
        // 处理数据行
        // i=1,过滤首行,从第二行开始取的数据
        for (int i = 1; i <= sheet.getLastRowNum(); i++)
        {
            Row row = sheet.getRow(i);
            // Rows that were never written are skipped, but a present row with empty cells still
            // yields an entity with "" fields.
            if (null != row)
            {
                SysPrivEntity object = new SysPrivEntity();
                // 对应字段
                String	entityCode = getCellValue(row.getCell(0));
                String 	entityName = getCellValue(row.getCell(1));
                String	systemCode = getCellValue(row.getCell(2));
                String   dbTable = getCellValue(row.getCell(4));
                String   dbColumnPK = getCellValue(row.getCell(5));
                String   dbPKType = getCellValue(row.getCell(6));
                String   isComposite = getCellValue(row.getCell(7));
                String   dbColumnPKA = getCellValue(row.getCell(8));
                String   dbPKTypeA = getCellValue(row.getCell(9));
                String   dbColumnPKB = getCellValue(row.getCell(10));
                String   dbPKTypeB = getCellValue(row.getCell(11));
                String   dbColumnPKC = getCellValue(row.getCell(12));
                String   dbPKTypeC = getCellValue(row.getCell(13));
                String   dbColumnPKD = getCellValue(row.getCell(14));
                String   dbPKTypeD = getCellValue(row.getCell(15));
                String   dbColumnDept = getCellValue(row.getCell(17));
                String   dbColumnOwner = getCellValue(row.getCell(16));
                String   dbColumnTitle = getCellValue(row.getCell(18));
                //setting
                object.setEntityCode(entityCode);
                object.setEntityName(entityName);
                object.setSystemCode(systemCode);
                object.setIsComposite(isComposite);
                object.setDbTable(dbTable);
                object.setDbColumnPK(dbColumnPK);
                object.setDbPKType(dbPKType);
                object.setDbColumnPKA(dbColumnPKA);
                object.setDbPKTypeA(dbPKTypeA);
                object.setDbColumnPKB(dbColumnPKB);
                object.setDbPKTypeB(dbPKTypeB);
                object.setDbColumnPKC(dbColumnPKC);
                object.setDbPKTypeC(dbPKTypeC);
                object.setDbColumnPKD(dbColumnPKD);
                object.setDbPKTypeD(dbPKTypeD);
                object.setDbColumnDept(dbColumnDept);
                object.setDbColumnTitle(dbColumnTitle);
                object.setDbColumnOwner(dbColumnOwner);
                // Corp code and user come from the request, as in addSysPrivEntity, so imported
                // rows match manually added ones.
                object.setCorpcode(req.getCorpcode());

                Date now = new Date();
                // Cannot throw on null, because getCellValue returns "" for missing cells.
                object.setEntityCode(object.getEntityCode().toLowerCase());//实体代码统一存为小写
                object.setCreateTime(now);
                object.setLastUpdateTime(now);
                object.setCreateUser(req.getUserCD());
                object.setLastUpdateUser(req.getUserCD());
                list.add(object);
            }
        }
        return list;
    }

    /**
     * Turns any cell into a trimmed string; a null cell or an unhandled type yields "".
     */
    public static String getCellValue(Cell cell)
    {
        String objValue = "";
        Object value = null;
        if (cell != null)
        {
            // Formula, blank and error cells match no case, so value stays null and the result is
            // "".
            switch (cell.getCellType())
            {
                // 数字
                case Cell.CELL_TYPE_NUMERIC:
                    if (DateUtil.isCellDateFormatted(cell))
                    {
                        // A date-formatted numeric cell gives Date.toString() text, not the format
                        // shown in the sheet.
                        value = cell.getDateCellValue();
                    }
                    else
                    {
                        // Plain numbers come back as a Double, so 12 in a cell becomes "12.0".
                        value = cell.getNumericCellValue();
                    }
                    break;
                // 字符串
                case Cell.CELL_TYPE_STRING:
                    value = cell.getStringCellValue();
                    break;
                // 布尔
                case Cell.CELL_TYPE_BOOLEAN:
                    value = cell.getBooleanCellValue();
                    break;
            }
        }
        if (value != null)
        {
            objValue = value.toString().trim();
        }
        return objValue;
    }

    /**
     * 修改数据实体
     *
     * @throws JDOMException
     */
    public void updateSysPrivEntity() throws JDOMException
    {
        SysPrivEntity sysPrivEntity = new SysPrivEntity();

        try
        {
            // Unlike add, the entity code is not lowercased, and only the last-update fields are
            // stamped, so creation data stays as stored.
            BeanUtils.populate(sysPrivEntity, req.getReqDataMap());
            sysPrivEntity.setCorpcode(req.getCorpcode());
            sysPrivEntity.setLastUpdateUser(req.getUserCD());
            sysPrivEntity.setLastUpdateTime(new Date());
            new SysPrivEntityService(commonDao).updateSysPrivEntity(sysPrivEntity);
            req.addRspData("retCode", "200");
            req.addRspData("retMessage", "更新成功！");
            req.addRspData("callbackType", "closeCurrent");
        }
        catch (Exception e)
        {
            this.getLog().logError("修改数据实体错误！", e);
            req.addRspData("retCode", "300");
            req.addRspData("retMessage", "更新错误！");
        }
    }

    /**
     * 删除数据实体
     *
     * @throws JDOMException
     */
    public void deleteSysPrivEntity() throws JDOMException
    {
        // Each selected id is expected in the form entityCode#systemCode.
        List<String> entityCodes = req.getReqDataTexts("entity_id");

        if ((entityCodes != null) && !entityCodes.isEmpty())
        {
            try
            {
                List<SysPrivEntity> delList = new ArrayList<SysPrivEntity>();
                SysPrivEntity sysPrivEntity = null;

                for (String entityPk : entityCodes)
                {
                    // E.g. "user_entity#SYS" splits into code "user_entity" and system "SYS". An
                    // id without "#" throws ArrayIndexOutOfBoundsException, giving "删除失败！" before
                    // the service is called.
                    String[] pkArr = entityPk.split("#");
                    sysPrivEntity = new SysPrivEntity();
                    sysPrivEntity.setEntityCode(pkArr[0]);
                    sysPrivEntity.setSystemCode(pkArr[1]);
                    sysPrivEntity.setCorpcode(req.getCorpcode());
                    delList.add(sysPrivEntity);
                }

                // All keys go to the service in a single call, after the whole list is built.
                new SysPrivEntityService(commonDao).deleteSysPrivEntity(delList);

                req.addRspData("retCode", "200");
                req.addRspData("retMessage", "删除成功！");
            }
            catch (Exception e)
            {
                this.getLog().logError("批量删除数据实体错误！", e);
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", "删除失败！");
            }
        }
        else
        {
            // A null or empty selection is rejected without calling the service.
            this.getLog().logError("删除数据权限列表为空！");
            req.addRspData("retCode", "300");
            req.addRspData("retMessage", "删除数据不能为空！");
        }
    }

    /**
     * 验证表和字段
     *
     * @throws JDOMException
     */
    public void checkTableOrColumnExist() throws JDOMException
    {
        SysPrivEntity sysPrivEntity = new SysPrivEntity();

        try
        {
            BeanUtils.populate(sysPrivEntity, req.getReqDataMap());

            // The service returns "succ" when the table and columns check out; any other string is
            // an error message that is passed on to the user.
            String info = new SysPrivEntityService(commonDao)
                    .validaTableAndColumn(sysPrivEntity);

            if ("succ".equals(info))
            {
                req.addRspData("retCode", "200");
                req.addRspData("retMessage", "验证成功！");
            }
            else
            {
                req.addRspData("retCode", "300");
                req.addRspData("retMessage", info);
            }
        }
        catch (Exception e)
        {
            this.getLog().logError("验证实体失败！", e);
            req.addRspData("retCode", "300");
            // An exception gets a fixed hint to check the table, primary key and key-extension
            // fields instead of the raw error.
            req.addRspData("retMessage", "验证错误，请检查实体表字段、主键或主键扩展字段填写是否正确！");
        }
    }

}
