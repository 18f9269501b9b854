package com.telrilio.vocabulary.wheel;

/**
 * 滚轮事件
 */
public interface OnWheelClickedListener {

    /**
     * 点击某一项时的回调方法
     *
     * @param wheel     发生点击的wheel view
     * @param itemIndex 被点击的项
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
