/*
 * Models a poll question built from a PollDTO. It copies the DTO's id, type, question type and
 * required flag, and narrows the DTO's list of localized PollInfo entries to one. getInfo compares
 * each entry's upper-cased language code with the selected language and returns the match,
 * otherwise the first entry, or null for a null or empty list.
 */
package com.garrilin.streannott.domain.reseller;

import com.garrilin.streannott.util.SharedPreferencesHelper;

import java.util.List;

public class Poll {
    private String id;
    private String type;
    private String questionType;
    private boolean required;
    private PollInfo pollInfo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public PollInfo getPollInfo() {
        return pollInfo;
    }

    public void setPollInfo(PollInfo pollInfo) {
        this.pollInfo = pollInfo;
    }

    public Poll(PollDTO pollDTO) {
        this.id = pollDTO.getId();
        this.type = pollDTO.getType();
        this.questionType = pollDTO.getQuestionType();
        this.required = pollDTO.isRequired();
        // The entry is chosen once here, so a later language change needs a new Poll.
        this.pollInfo = getInfo(pollDTO.getPollInfo());
    }

    /**
     * Uses the same selection rule as Event and PackagePlan. For example, codes de and en with
     * selection EN give the en entry, and with selection FR give de.
     */
    private PollInfo getInfo(List<PollInfo> pollDTOS) {
        String language = SharedPreferencesHelper.getSelectedLanguage();
        if (pollDTOS != null && pollDTOS.size() > 0) {
            for (PollInfo info : pollDTOS) {
                if (info.getLanguageCode().toUpperCase().equals(language)) {
                    return info;
                }
            }
            return pollDTOS.get(0);
        }
        return null;
    }

    @Override
    public String toString() {
        return "Poll{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", questionType='" + questionType + '\'' +
                ", required=" + required +
                ", pollInfo=" + pollInfo +
                '}';
    }
}
