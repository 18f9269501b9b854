package com.telrilio.vocabulary.wheel;

/**
 * 滚轮adapter
 */
public interface WheelAdapter {

    /**
     * 获取一行中的item的总数
     *
     * @return item的个数
     */
    int getItemsCount();

    /**
     * 获取一行中的item文本
     *
     * @param index 当前 item
     * @return 返回显示的文本，或者返回null
     */
    String getItem(int index);

    /**
     * 获取item文本最大长度
     *
     * @return 最大长度(字符)
     */
    int getMaximumLength();
}
