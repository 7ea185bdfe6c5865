/*
 * Wraps a CommonDao to run post mapper statements that share one namespace: insert, update, delete
 * by id, a paged listing and a code-existence count. The transaction methods pass straight through
 * to that same CommonDao, so a caller that shares it controls commit and rollback for every
 * statement run here.
 */
package com.valbetor.funcpub.portal.post.dao;

import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.util.Log;

import java.util.Map;

import org.jdom.Element;

public class PostDao {

    private Log log = new Log(PostDao.class);
    private CommonDao commonDao;

    /**
     * Prefixed to each statement id; for example NAMESPACE + "add" names the insert statement.
     */
    private static final String NAMESPACE = "com.valbetor.funcpub.mybatis.public.post.";

    public PostDao() {
        commonDao = new CommonDao();
    }

    /**
     * Sharing the caller's CommonDao puts these statements in the caller's session and
     * transaction.
     */
    public PostDao(CommonDao commonDao) {
        this.commonDao = commonDao;
    }


    public void beginTransaction() throws BimisException {
        commonDao.beginTransaction();
    }

    public void commitTransaction() throws BimisException {
        commonDao.commitTransaction();
    }

    public void rollbackTransaction() {
        commonDao.rollBack();
    }

    public void add(Map<String, Object> param) throws BimisException {

        commonDao.insertByNamedSql(NAMESPACE + "add", param);

    }


    public void update(Map<String, Object> param) throws BimisException {

        commonDao.updateByNamedSql(NAMESPACE + "update", param);

    }


    public void delete(long postId) throws BimisException {


        commonDao.deleteByNamedSql(NAMESPACE + "delete", postId);
    }


    public Element query(Map<String, Object> param, Element pager) {

        return commonDao.queryByNamedSqlWithPage(NAMESPACE + "queryPostlistPage", pager, param);
    }

    public boolean postCodeExist(Map<String, Object> param) {

        // The comparison count > 0 unboxes the Integer, so the statement is expected to return a
        // number and never null.
        Integer count = (Integer) commonDao.getSqlSession().selectOne(NAMESPACE + "postCodeExist", param);

        return count > 0;
    }
}
