/*
 * Reads name=value pairs from a loop tag's attribute text and stores reference and size in a new
 * LoopAttribute on the block passed in.
 */
package com.valbetor.funcpub.excel.impl;

import com.valbetor.funcpub.excel.TokenHandler;
import com.valbetor.funcpub.excel.bean.ExcelTemplateBlock;
import com.valbetor.funcpub.excel.bean.LoopAttribute;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析循环标签属性 reference="list" size="3"，存入循环块的 LoopAttribute
 */
public class LoopTokenHandler implements TokenHandler {

    /**
     * Quotes are optional and a value ends at a quote or whitespace, so reference="list" and
     * size=3 both match, but values cannot contain spaces.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"?([^\"\\s]*)\"?");

    private ExcelTemplateBlock block;

    public LoopTokenHandler(ExcelTemplateBlock block) {
        this.block = block;
    }

    public void handleToken(String token) {
        LoopAttribute attribute = new LoopAttribute();
        Matcher m = ATTRIBUTE.matcher(token);
        while (m.find()) {
            if ("reference".equals(m.group(1))) {
                attribute.setReference(m.group(2));
            } else if ("size".equals(m.group(1)) && m.group(2).length() > 0) {
                attribute.setSize(Integer.parseInt(m.group(2)));
            }
        }
        block.setLoopAttribute(attribute);
    }
}
