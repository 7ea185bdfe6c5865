/*
 * Splits a placeholder's inner text into a field name and named attributes and writes both onto
 * the ExcelTemplateData given at construction.
 */
package com.valbetor.funcpub.excel.impl;

import com.valbetor.funcpub.excel.TokenHandler;
import com.valbetor.funcpub.excel.bean.ExcelTemplateData;
import com.valbetor.funcpub.excel.bean.FieldAttribute;

/**
 * 解析占位符内容 "name,pattern=yyyy-MM-dd,defaults=0"：第一段为字段名，其余为字段属性
 */
public class FieldTokenHandler implements TokenHandler {

    private ExcelTemplateData data;

    public FieldTokenHandler(ExcelTemplateData data) {
        this.data = data;
    }

    public void handleToken(String token) {
        // Splits only at commas followed by name=, so commas inside a value survive;
        // amt,pattern=#,##0.00,defaults=0 gives amt, pattern=#,##0.00 and defaults=0.
        String[] parts = token.split(",(?=\\s*\\w+\\s*=)");
        data.setField(parts[0].trim());
        FieldAttribute attribute = new FieldAttribute();
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            // A part without = is skipped, and names other than pattern and defaults are ignored.
            if (eq < 0) {
                continue;
            }
            String name = parts[i].substring(0, eq).trim();
            String value = parts[i].substring(eq + 1).trim();
            if ("pattern".equals(name)) {
                attribute.setPattern(value);
            } else if ("defaults".equals(name)) {
                attribute.setDefaults(value);
            }
        }
        // A fresh attribute replaces any earlier one, so attributes not named in this token end up
        // null.
        data.setAttribute(attribute);
    }
}
