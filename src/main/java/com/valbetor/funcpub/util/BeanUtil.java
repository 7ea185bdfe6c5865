/*
 * Copies a map of values onto an object's properties through one shared BeanUtilsBean, whose
 * converters are set up once in the static block. For number and date targets, every value passes
 * through a wrapper. The wrapper chooses a lenient converter for blank text and a strict one,
 * which throws, for any other text.
 */
package com.valbetor.funcpub.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.Converter;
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
		// Base registry: conversion failures give defaults, and wrapper types default to null.
		convert.register(false, true, 0);
		ConvertUtilsBean strict = new ConvertUtilsBean();
		// A second registry that throws on bad input; it is used only to borrow its converters for
		// the non-blank case.
		strict.register(true, false, 0);
		for (Class<?> type : new Class<?>[] { Byte.class, Short.class, Integer.class, Long.class, Float.class,
				Double.class, BigInteger.class, BigDecimal.class, Byte.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE,
				Float.TYPE, Double.TYPE }) {
			convert.register(blankAsDefault(convert.lookup(type), strict.lookup(type)), type);
		}
		DateConverter dates = new DateConverter(null);
		dates.setPatterns(new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" });
		DateConverter strictDates = new DateConverter();
		strictDates.setPatterns(new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" });
		// Dates get the same split: a null default for blank text, and a converter with no default
		// that throws on text matching neither pattern.
		convert.register(blankAsDefault(dates, strictDates), Date.class);
		BEAN_UTILS = new BeanUtilsBean(convert);
	}

	private static Converter blankAsDefault(final Converter lenient, final Converter strict) {
		return new Converter() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			public Object convert(Class type, Object value) {
				// Null or whitespace-only text counts as blank, so a blank value for an Integer
				// gives null. Text such as abc reaches the strict converter, which throws.
				boolean blank = value == null || value.toString().trim().length() == 0;
				return (blank ? lenient : strict).convert(type, value);
			}
		};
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
