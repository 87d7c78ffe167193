/*
 * Holds one stored card as read-only data: its id, display name, creation time and default flag.
 * No field has a setter or constructor argument, so values reach an instance only through
 * reflection, as a JSON deserializer does.
 */
package com.garrilin.streannott.domain.user;

/**
 * A stored payment card of the user.
 */
public class PaymentAccount {
    private String id;
    private String name;
    private long createdOn;
    private boolean defaultAccount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public boolean isDefaultAccount() {
        return defaultAccount;
    }

    @Override
    public String toString() {
        // Prints the id and name as they are, unlike PaymentCard, which masks its number.
        return "PaymentAccount{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", createdOn=" + createdOn +
                ", defaultAccount=" + defaultAccount +
                '}';
    }
}
