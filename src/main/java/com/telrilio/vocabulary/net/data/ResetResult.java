package com.telrilio.vocabulary.net.data;

/**
 * @Package com.telrilio.vocabulary.net.data
 * @Description: 忘记密码结果
 */
public class ResetResult extends BaseResult {

}
