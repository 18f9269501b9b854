/*
 * Response type holding a list of Classify items beside the BaseResult fields.
 */
package com.telrilio.vocabulary.net.data;

import com.telrilio.vocabulary.data.Classify;

import java.util.List;

/**
 * 获取易混难词词列表
 */

public class DiscriminateClassifyResult extends BaseResult {
     private List<Classify> classifyList;
}
