package com.telrilio.vocabulary.net.data;

/**
 * 获取层级参数
 */

public class GetClassifyParam extends BaseParam {

}
