/*
 * Base class for data-permission resource factories. getInstance creates the named concrete
 * factory by reflection on first use and caches it. Subclasses supply getResource and initResource
 * for a ResParam.
 */
package com.valbetor.funcpub.portal.resource;

import com.valbetor.jraf.util.Log;

/**
 * 数据权限资源工厂
 *
 */
public abstract class AbstractResourceFactory {
    /**
     * 资源工厂实现类名
     */
    private static String classname = "com.valbetor.funcpub.portal.resource.ResourceFactory";
    /**
     * 资源工厂实例
     */
    private static AbstractResourceFactory instance = null;
    /**
     * 日志输出类
     */
    private static Log log = new Log(AbstractResourceFactory.class.getName());

    /**
     * 资源生产工厂
     *
     * @return AbstractResourceFactory 资源工厂实例
     */
    public static AbstractResourceFactory getInstance() {
        try {
            if (instance != null) {
                return instance;
            } else {
                // A load, instantiation or cast failure is logged and leaves instance null, so
                // null is returned and the next call tries again.
                instance = (AbstractResourceFactory) Class.forName(classname).newInstance();
            }
        } catch (Exception e) {
            log.logError(e);
        }
        return instance;
    }

    /**
     * 获取权限资源
     *
     * @param param 资源参数
     * @return AbstractResource 资源信息
     */
    public abstract AbstractResource getResource(ResParam param);

    /**
     * 初始化数据权限资源
     *
     * @param param 资源参数
     */
    public abstract void initResource(ResParam param);
}
