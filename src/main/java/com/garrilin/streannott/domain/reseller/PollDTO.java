package com.garrilin.streannott.domain.reseller;

import java.util.List;

/**
 * A poll question with its texts in every language.
 */
public class PollDTO {
    private String id;
    /**
     * "registration" or "registration-coupon" for the registration form.
     */
    private String type;
    /**
     * "select" or "text".
     */
    private String questionType;
    private boolean required;
    /**
     * One entry per language, despite the singular name.
     */
    private List<PollInfo> pollInfo;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getQuestionType() {
        return questionType;
    }

    public boolean isRequired() {
        return required;
    }

    public List<PollInfo> getPollInfo() {
        return pollInfo;
    }

    @Override
    public String toString() {
        return "PollDTO{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", questionType='" + questionType + '\'' +
                ", required=" + required +
                ", pollInfo=" + pollInfo +
                '}';
    }
}
