/*
 * Response holder that adds a single Aboutus object to the BaseResult fields, read and written
 * through one getter and setter pair.
 */
package com.telrilio.vocabulary.net.data;

import com.telrilio.vocabulary.data.Aboutus;

public class AboutUsResult extends BaseResult{

    private Aboutus aboutOur;

    public Aboutus getAboutOur() {
        return aboutOur;
    }

    public void setAboutOur(Aboutus aboutOur) {
        this.aboutOur = aboutOur;
    }

}
