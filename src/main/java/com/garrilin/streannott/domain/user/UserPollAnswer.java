package com.garrilin.streannott.domain.user;

/**
 * The user's answer to one poll.
 */
public class UserPollAnswer {
    /**
     * Id of the poll answered.
     */
    private String id;
    private String answer;

    public String getId() {
        return id;
    }

    public String getAnswer() {
        return answer;
    }

    @Override
    public String toString() {
        return "UserPollAnswer{" +
                "id='" + id + '\'' +
                ", answer='" + answer + '\'' +
                '}';
    }
}
