/*
 * Request parameters that add one integer discriminateid to the fields BaseParam supplies,
 * defaulting to 0 until set.
 */
package com.telrilio.vocabulary.net.data;

public class DiscriminateClassifyParam extends BaseParam {

    private int discriminateid;

    public int getDiscriminateid() {
        return discriminateid;
    }

    public void setDiscriminateid(int discriminateid) {
        this.discriminateid = discriminateid;
    }
}
