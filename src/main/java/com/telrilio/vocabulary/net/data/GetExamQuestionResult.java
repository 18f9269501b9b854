package com.telrilio.vocabulary.net.data;

import com.telrilio.vocabulary.data.ExamQuestion;
import java.util.List;

/**
 * A result with the exam question list and the levelname it belongs to. Unlike most results, both
 * fields have setters, so callers can replace them after the answer arrives.
 */
public class GetExamQuestionResult extends BaseResult {
    private List<ExamQuestion> infoList;
    private String levelname;

    public List<ExamQuestion> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<ExamQuestion> infoList) {
        this.infoList = infoList;
    }

    public String getLevelname() {
        return levelname;
    }

    public void setLevelname(String levelname) {
        this.levelname = levelname;
    }
}
