/*
 * Supplies document-file data permissions. Construction runs init, which imports the files under
 * SysConstants.FILEPATH into the database if the DOC flag is not set yet, and then sets the flag.
 * refresh inserts a resource row, stamped with the user's corpcode, for each file of the given
 * type that has no row in sys_base_resc yet, optionally for one subsystem only. getDataPriv
 * returns the granted resources when permission is active, and otherwise every cached document
 * file.
 */
package com.valbetor.funcpub.portal.resource;

import com.valbetor.bimis.pcmc.priv.PrivDataBean;
import com.valbetor.funcpub.filemanager.bean.DocFileBean;
import com.valbetor.funcpub.filemanager.util.DocFileHelper;
import com.valbetor.funcpub.portal.resource.bean.SysResourseBaen;
import com.valbetor.funcpub.util.SysConstants;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.services.JrafSession;
import com.valbetor.jraf.util.Log;
import com.valbetor.jraf.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.SQLQuery;

public class DocResource extends AbstractResource {
    
    private Log log = new Log(DocResource.class);

    protected static boolean isInit = false;

    private static byte lock[] = new byte[0];

    @Override
    public void init() {
        synchronized (lock) {
            // 初始化
            // 判断文件表是否已经存在
            if (!getInitResourceFlag("DOC")) {
                try {
                	// An import failure rolls back the current bimis transaction and is logged.
                	// The flag is still set afterwards, so init does not try the import again.
                	DocFileHelper.docFileInitToDB(SysConstants.FILEPATH);
                } catch (BimisException e) {
                    JrafSession.getCurrentRootSession().getSubSession("bimis").rollbackTransaction();
                    log.logError(e.getMessage());
                }
                // 设置权限已经初始化
                setInitResourceFlag("DOC");
                isInit = true;
            }
        }
    }

    public DocResource() {
        // 初始化资源
        if (!isInit) {
            // isInit becomes true only when init performs the import itself. If the DOC flag was
            // already set, each new construction checks the flag again.
            init();
        }
    }

    /**
     * 根据需求，重新刷新数据权限的对象
     */
    @Override
    public void refresh() {
        String subsys = param.getSubsys();
        // The subsystem name is converted to its id here, because the query filters on the numeric
        // subsys column.
        Long subsysid = DocFileHelper.getSysIdBySysName(subsys);
        String resctp = param.getRestyp().getDict();
        JrafSession jrafsession = JrafSession.getCurrentRootSession().getSubSession("bimis");
        CommonDao commonDao = new CommonDao(jrafsession);
        List<DocFileBean> DBFileList;
        try {
            StringBuffer sqlBuf = new StringBuffer(200);
            sqlBuf.append(" SELECT FILEID, SUBSYS, FILENA, FILSEQ, DIRFLG  ");
            sqlBuf.append("\t FROM bdss_base_file a ");
            sqlBuf.append("\tWHERE NOT EXISTS ( ");
            sqlBuf.append("\t\t\tSELECT 1 FROM sys_base_resc b ");
            sqlBuf.append("\t\t\t WHERE b.resctp = ? ");
            sqlBuf.append("\t\t\t\t AND a.SUBSYS = b.SUBSYS ");
            sqlBuf.append("\t\t\t\t AND a.FILEID = b.resccd ");
            sqlBuf.append("\t\t) ");
            // 添加子系统查询
            if (!StringUtil.isNullOrEmpty(subsys)) {
                // The subsystem clause is added only for a non-empty subsys, which makes it the
                // second positional parameter.
                sqlBuf.append("\t  AND a.subsys = ? ");
            }
            // Rows are mapped onto DocFileBean entities, and ROOT_ENTITY makes list() return those
            // beans directly.
            SQLQuery file_query = jrafsession.getSession().createSQLQuery(sqlBuf.toString()).addEntity(DocFileBean.class);
            file_query.setResultTransformer(Criteria.ROOT_ENTITY);
            // Parameter 0 is always the resource type. Parameter 1 is bound only when its clause
            // was added, which keeps placeholders and bindings in step.
            file_query.setString(0, resctp);
            if (!StringUtil.isNullOrEmpty(subsys)) {
                file_query.setLong(1, subsysid);
            }
            DBFileList  = file_query.list(); 
            SysResourseBaen resc = null;
            // The select runs outside the transaction. All inserts share one transaction, so a
            // failed insert rolls back every row from this refresh.
            commonDao.beginTransaction();
            for (DocFileBean docfile : DBFileList) {
                resc = DocFileHelper.changeFileAsResc(docfile, resctp);
                resc.setCorpcode(UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
                commonDao.insertByNamedSql("com.valbetor.funcpub.mybatis.public.resource.insertSysResourseBean", resc);
            }
            commonDao.commitTransaction();
        } catch (BimisException e) {
            commonDao.rollBack();
            log.logError(e.getMessage());
        }
    }

    /**
     * 获取全部资源 数组或列表
     * 
     * @return 返回全部资源对象
     */
    @Override
    public List<?> getAllResourceList() {
        return null;
    }

    /**
     * 获取PrivDataBean的列表
     * 
     * @return 返回PrivDataBean的列表对象
     */
    @Override
    public List<PrivDataBean> getDataPriv() {
        // 从资源获取是否启动权限
        List<PrivDataBean> privs = new ArrayList<PrivDataBean>();
        // With permission active, only the resources returned by getPrivResc are listed.
        if (hasDataStart()) { // 启动权限验证
            privs = getPrivResc();
        } else {
            // The shared file list is loaded on first use. Each file gives objtid from its fileid
            // and objtna from its file name.
            if (DocFileHelper.getDocFileList() == null) {
                DocFileHelper.docFileListInit();
            }
            for (DocFileBean docfile : DocFileHelper.getDocFileList()) {
                PrivDataBean priv = new PrivDataBean();
                priv.setObjtid(String.valueOf(docfile.getFileid()));
                priv.setObjtna(docfile.getFilename());
                privs.add(priv);
            }
        }
        return privs;
    }

    /**
     * 获取有权限的资源列表 数组或列表
     * 
     * @return 返回有权限的资源列表对象
     */
    @Override
    public List<?> getResourceList() {
        return null;
    }

    /**
     * 获取资源对象 option MAP
     * 
     * @return 返回资源对象 option MAP
     */
    @Override
    public Map<?, ?> getResourceOptions() {

        return null;
    }

    /**
     * 判断数据权限是否启动
     * 
     * @return 返回数据权限是否启动信息
     */
    @Override
    public boolean hasDataStart() {
        // 判断资源是否启动权限
        if (!hasStartDataPriv()) {
            return false;
        }
        // 判断用户是否超级用户 超级用户无权限控制
        if (isSuperUser()) {
            return false;
        }
        return true;
    }

    /**
     * 导出数据资源到数据库
     * 
     */
    @Override
    public void exportResource() {
        System.out.println("DocResource Exporting......");
    }

}
