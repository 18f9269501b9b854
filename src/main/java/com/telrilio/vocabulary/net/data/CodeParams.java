/*
 * Request parameters for a verification code request: a BaseParam subtype that adds the code type
 * and the mobile number that receives the code.
 */
package com.telrilio.vocabulary.net.data;

public class CodeParams extends BaseParam {

    private int isreset;//验证码类型（0注册1重置密码）
    private String mobile; //接收验证码的手机号

    public int getIsreset() {
        return isreset;
    }

    /**
     * Any int is stored without a range check, even though only 0 and 1 have a meaning per the
     * field note; an unset value stays 0.
     */
    public void setIsreset(int isreset) {
        this.isreset = isreset;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
