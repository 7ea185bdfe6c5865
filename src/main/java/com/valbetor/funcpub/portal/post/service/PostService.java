/*
 * Applies business rules to post records before passing them to PostDao. add takes a new id from
 * the sys_pub_post sequence and stamps the current user's corpcode. Both add and update turn a
 * blank sortNo into 0. Listing and the code check are limited to that corpcode. Batch delete runs
 * in one transaction on the shared CommonDao, and the caller's param map is changed in place.
 */
package com.valbetor.funcpub.portal.post.service;

import com.valbetor.funcpub.portal.post.dao.PostDao;
import com.valbetor.jraf.BimisException;
import com.valbetor.jraf.db.CommonDao;
import com.valbetor.jraf.db.DBOprProxy;
import com.valbetor.jraf.security.UserAuthenticator;
import com.valbetor.jraf.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class PostService {

    private PostDao postDao = null;

    public PostService(CommonDao commonDao) {

        postDao = new PostDao(commonDao);
    }


    public void add(Map<String, Object> param) throws BimisException {
        param.put("postId", DBOprProxy.getNextSequenceNumber("sys_pub_post"));
        param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());
        // A missing or empty sortNo becomes 0; for example "" gives 0, while "5" is kept as it is.
        if (null == param.get("sortNo") || param.get("sortNo").toString().length() < 1) {
            param.put("sortNo", 0);
        }
        postDao.add(param);
    }


    public void update(Map<String, Object> param) throws BimisException {
        if (null == param.get("sortNo") || param.get("sortNo").toString().length() < 1) {
            param.put("sortNo", 0);
        }
        postDao.update(param);
    }


    public void delete(List<String> postIds) throws BimisException {

        // committed stays false on any exception, including a NumberFormatException from
        // Long.valueOf, so the finally block rolls back every delete in the batch.
        boolean committed = false;
        try {
            postDao.beginTransaction();

            for (String postId : postIds) {

                postDao.delete(Long.valueOf(postId));
            }

            postDao.commitTransaction();
            committed = true;
        } catch (BimisException e) {
            // Only BimisException is wrapped; other runtime exceptions still trigger the rollback
            // but reach the caller unwrapped.
            throw new BimisException("批量删除岗位错误！", e);
        } finally {
            if (!committed) {
                postDao.rollbackTransaction();
            }
        }
    }


    public Element query(Map<String, Object> param, Element pager) {

        // This overwrites any corpcode the caller supplied, so a listing only covers the current
        // user's corporation.
        param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());

        return postDao.query(param, pager);
    }

    public boolean postCodeExist(String postCode) throws Exception {
        // A null or empty code is rejected before any query runs.
        if (StringUtil.isNullOrEmpty(postCode)) {
            throw new Exception("岗位编码不能为空！");
        }

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("postCode", postCode);
        param.put("corpcode", UserAuthenticator.currentAuthenticator().getUser().getCorpcode());

        return postDao.postCodeExist(param);
    }

}
