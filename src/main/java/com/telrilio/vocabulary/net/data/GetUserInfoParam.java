package com.telrilio.vocabulary.net.data;

/**
 * Adds no fields, so the request carries only the inherited action.
 */
public class GetUserInfoParam extends BaseParam {
}
