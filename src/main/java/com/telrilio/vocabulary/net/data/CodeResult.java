/*
 * Response object that holds a single verifycode string in addition to what BaseResult provides.
 */
package com.telrilio.vocabulary.net.data;

public class CodeResult extends BaseResult {
    private String verifycode;

    public String getVerifycode() {
        return verifycode;
    }

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }
}
