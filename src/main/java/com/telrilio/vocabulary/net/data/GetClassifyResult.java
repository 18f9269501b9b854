package com.telrilio.vocabulary.net.data;

import com.telrilio.vocabulary.data.Classify;
import java.util.List;

/**
 * A result carrying the classify list, which stays null until something sets the field.
 */
public class GetClassifyResult extends BaseResult {
    private List<Classify> classifyList;

    public List<Classify> getClassifyList() {
        return classifyList;
    }
}
