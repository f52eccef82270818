/*
 * Checked exception wrapping an IabResult; its message is taken from that result. Every
 * constructor ends in the one that takes a result and an optional cause.
 */
package com.renrito.colorcatch.inapp;

public class IabException extends Exception {

    public IabResult mResult;

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Passes a null cause.
     */
    public IabException(IabResult r) {
        this(r, null);
    }

    public IabResult getResult() {
        return mResult;
    }
}
