package com.garrilin.streannott.domain.reseller;

import java.util.List;

/**
 * One language's question and answer choices for a poll.
 */
public class PollInfo {
    private String question;
    /**
     * Choices of a "select" poll; unused for "text".
     */
    private List<String> answers;
    private String languageCode;

    public String getQuestion() {
        return question;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public String toString() {
        return "PollInfo{" +
                "question='" + question + '\'' +
                ", answers=" + answers +
                ", languageCode='" + languageCode + '\'' +
                '}';
    }
}
