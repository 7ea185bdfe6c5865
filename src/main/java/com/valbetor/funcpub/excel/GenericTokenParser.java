package com.valbetor.funcpub.excel;

/**
 * Finds each openToken ... closeToken pair in a text and hands the text between them to the
 * handler. An openToken with no closeToken after it ends the search.
 */
public class GenericTokenParser {

    private final String openToken;

    private final String closeToken;

    private final TokenHandler handler;

    public GenericTokenParser(String openToken, String closeToken, TokenHandler handler) {
        this.openToken = openToken;
        this.closeToken = closeToken;
        this.handler = handler;
    }

    public void parse(String text) {
        if (text == null) {
            return;
        }
        int start = text.indexOf(openToken);
        while (start > -1) {
            int end = text.indexOf(closeToken, start + openToken.length());
            if (end == -1) {
                break;
            }
            handler.handleToken(text.substring(start + openToken.length(), end));
            start = text.indexOf(openToken, end + closeToken.length());
        }
    }
}
