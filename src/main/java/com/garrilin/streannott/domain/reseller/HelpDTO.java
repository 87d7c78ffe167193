/*
 * Read-only pair of question and answer strings, each null unless filled from outside this class's
 * code.
 */
package com.garrilin.streannott.domain.reseller;

/**
 * One help entry: a question and its answer.
 */
public class HelpDTO {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    @Override
    public String toString() {
        // Prints both texts in full.
        return "HelpDTO{" +
                "question='" + question + '\'' +
                ", answer='" + answer + '\'' +
                '}';
    }
}
