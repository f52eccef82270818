/*
 * Pairs a billing response code with a message that always carries the helper's description of
 * that code; callers test success by comparing the code with the OK constant.
 */
package com.renrito.colorcatch.inapp;

/**
 * Outcome of an in-app billing operation: a response code (store codes 0 and up, helper codes
 * from -1001) and a readable message.
 */
public class IabResult {
    public final int mResponse;
    public final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // A null or blank message falls back to the bare description; any other message gets the
        // description appended, e.g. "Bad json" with code 6 becomes "Bad json (response:
        // <description of 6>)".
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + getMessage();
    }
}
