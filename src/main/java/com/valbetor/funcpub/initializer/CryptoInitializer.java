/*
 * Reads the crypto child elements of the step configuration into a map from type to class name and
 * hands that map to CryptoFactory.init when the application starts.
 */
package com.valbetor.funcpub.initializer;

import com.valbetor.funcpub.crypto.CryptoFactory;
import com.valbetor.jraf.exception.JrafException;
import com.valbetor.jraf.services.Initializer;

import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

/**
 * 获取配置参数，初始化加密/解密字符串方法
 **/
public class CryptoInitializer implements Initializer {
    /**
     * 应用程序中止时调用此方法
     */
    public void onDestroy(Element stepConf) {
        // Always throws, so any shutdown call reaching this initializer gets an exception.
        throw new JrafException("", new String[] { "方法未实现" });
    }

    /**
     * 应用程序初始化时调用此方法,从公共配置文件中获取相关配置属性
     * 
     * @param stepConf
     *            子节点stepConf/crypto
     */
    public void onInit(Element stepConf) {
        List<Element> list = stepConf.getChildren("crypto");
        HashMap<String, String> cryptoClassMap = new HashMap<String, String>();
        for (Element element : list) {
            // JDOM returns null for an absent attribute, so an element without type or class adds
            // a null key or value to the map.
            String type = element.getAttributeValue("type");
            String clazz = element.getAttributeValue("class");
            // A type that appears twice keeps the class of the last element.
            cryptoClassMap.put(type, clazz);
        }
        
        CryptoFactory.init(cryptoClassMap);
    }
}
