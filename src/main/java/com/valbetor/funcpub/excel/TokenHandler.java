/*
 * Callback taking one token string at a time and returning nothing.
 */
package com.valbetor.funcpub.excel;

public interface TokenHandler {
    void handleToken(String token);
}
