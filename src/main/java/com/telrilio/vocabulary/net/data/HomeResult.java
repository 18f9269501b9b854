/*
 * Response holding the collectionList of HomeVo entries for the home screen, with a toString that
 * prints that list.
 */
package com.telrilio.vocabulary.net.data;

import com.telrilio.vocabulary.data.HomeVo;

import java.util.List;

/**
 * @Package com.telrilio.vocabulary.net.data
 * @Description: 首界面结果
 */
public class HomeResult extends BaseResult {

    private List<HomeVo> collectionList;

    public List<HomeVo> getCollectionList() {
        return collectionList;
    }

    public void setCollectionList(List<HomeVo> collectionList) {
        this.collectionList = collectionList;
    }

    @Override
    public String toString() {
        // String concatenation calls the list's own toString, so a null list prints as null and
        // each HomeVo prints through its own toString.
        return "HomeResult [collectionList=" + collectionList + "]";
    }


}
