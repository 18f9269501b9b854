package com.telrilio.vocabulary.data;

/**
 * A read-only home picture entry holding content text and the picurl string.
 */
public class HomePictureVo {
    private String content;
    private String picurl;

    public String getContent() {
        return content;
    }

    public String getPicurl() {
        return picurl;
    }
}
