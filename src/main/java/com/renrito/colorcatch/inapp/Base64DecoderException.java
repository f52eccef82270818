/*
 * Checked exception that carries only a message string.
 */
package com.renrito.colorcatch.inapp;

public class Base64DecoderException extends Exception {
    private static final long serialVersionUID = 1L;

    public Base64DecoderException(String s) {
        super(s);
    }
}
