/*
 * Response carrying the homepictureList of HomePictureVo entries through one getter and setter
 * pair.
 */
package com.telrilio.vocabulary.net.data;

import com.telrilio.vocabulary.data.HomePictureVo;

import java.util.List;

/**
 * Discription: 获取首界面图片结果
 */
public class HomepageDetailResult extends BaseResult{

    private List<HomePictureVo> homepictureList;

    public List<HomePictureVo> getHomepictureList() {
        return homepictureList;
    }

    /**
     * Stores the given reference without copying, so later changes the caller makes to the list
     * show through the getter.
     */
    public void setHomepictureList(List<HomePictureVo> homepictureList) {
        this.homepictureList = homepictureList;
    }

}
