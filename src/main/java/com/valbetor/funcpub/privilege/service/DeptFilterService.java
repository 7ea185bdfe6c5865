/*
 * Wraps DeptFilterDao for the query that narrows privilege items, and adds a static helper that
 * splits privilege codes into bounded groups for that query's parameter map. Callers build the
 * groups with subParam, then pass them in a map to filterDisableResource, together with a Pager
 * that the DAO pages by.
 */
package com.valbetor.funcpub.privilege.service;

import com.valbetor.funcpub.privilege.PrivilegeData;
import com.valbetor.funcpub.privilege.dao.DeptFilterDao;
import com.valbetor.funcpub.util.Pager;
import com.valbetor.jraf.BimisException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 机构过滤service
 */
public class DeptFilterService {
    private DeptFilterDao dao = null;

    /**
     * 构造函数
     */
    public DeptFilterService(){
        this.dao = new DeptFilterDao();
    }

    /**
     * 机构权限过滤
     *
     * @param param 参数
     * @param pager 分页对象
     * @return PrivilegeData
     * @throws BimisException BimisException
     */
    public List<PrivilegeData> filterDisableResource(Map<String, Object> param, Pager pager) throws BimisException {
        return dao.filterDisableResource(param, pager);
    }

    /**
     * 将权限代码分割为多组列表。
     *
     * @param pdList 需要进行分割的列
     * @return 分割后的权限代码列表，入参为空时返回null
     */
    public static List<List<String>> subParam(List<PrivilegeData> pdList) {
        List<String> paramList = new ArrayList<String>();
        List<List<String>> arrayList = new ArrayList<List<String>>();
        // A group is closed at every index that is a positive multiple of max and at the last
        // index. So 1200 items close at i = 500, 1000 and 1199, which gives groups of 501, 500 and
        // 199 codes.
        int max = 500;
        if (pdList == null || pdList.size() < 1) {
            return null;
        }
        for (int i = 0; i < pdList.size(); i++) {
            PrivilegeData p = pdList.get(i);
            if (p.getPrivCode() != null && p.getPrivCode().length() >= 1) {
                paramList.add(p.getPrivCode());
            }

            if (i == pdList.size() - 1 || (i > 0 && i % max == 0)) {
                if (paramList.size() > 0) {
                    // A copy is stored because paramList is cleared and reused for the next group.
                    // A group left empty because all its codes were blank is not added.
                    List<String> destList = new ArrayList<String>(paramList);
                    arrayList.add(destList);
                }
                paramList.clear();
            }
        }
        return arrayList;
    }
}
