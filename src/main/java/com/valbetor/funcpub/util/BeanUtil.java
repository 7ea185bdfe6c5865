package com.valbetor.funcpub.util;

import java.util.Date;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtilsBean;
import org.apache.commons.beanutils.converters.DateConverter;

/**
 * 将请求字段按属性名拷贝到对象. Dates are read as yyyy-MM-dd or yyyy-MM-dd HH:mm:ss, and empty
 * texts of dates and numbers become null.
 */
public class BeanUtil {

	private static final BeanUtilsBean BEAN_UTILS;

	static {
		ConvertUtilsBean convert = new ConvertUtilsBean();
		convert.register(false, true, 0);
		DateConverter dates = new DateConverter(null);
		dates.setPatterns(new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" });
		convert.register(dates, Date.class);
		BEAN_UTILS = new BeanUtilsBean(convert);
	}

	/** A value that cannot be converted fails the call with an IllegalArgumentException. */
	public static void populate(Object bean, Map<String, ? extends Object> properties) {
		try {
			BEAN_UTILS.populate(bean, properties);
		} catch (Exception e) {
			throw new IllegalArgumentException("populate " + bean.getClass().getName() + ": " + e.getMessage(), e);
		}
	}
}
