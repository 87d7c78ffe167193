/*
 * Holds the signed-in user's profile, contact and payout details together with lists of their
 * purchases, reminders, recordings and poll answers. Most fields are read-only. Only
 * acceptedSelfieAdsTerms, reminders and userVideos have setters, so those three are the ones a
 * caller can change on a held instance.
 */
package com.garrilin.streannott.domain.user;

import java.util.List;

/**
 * The signed-in user's account.
 */
public class UserDTO {
    private String id;
    private String username;
    private String firstname;
    private String lastname;
    /**
     * A list, so one account can carry several addresses. Like every list field here, it is null
     * until set, so callers check for null as well as for empty.
     */
    private List<String> emails;
    /**
     * 1 for the checked gender choice, 0 for the other; null when not given.
     */
    private Integer gender;
    /**
     * Epoch ms; 0 when not given.
     */
    private long dateOfBirth;
    private String address;
    private String city;
    private String state;
    /**
     * Null when not given.
     */
    private Integer zip;
    private String country;
    private String phone;
    private String paypalEmail;
    /**
     * Registration coupon result: 0 no coupon, 1 active, 2 not active, 3 does not exist.
     */
    private int couponCodeStatus;
    /**
     * Selfie-ad earnings not yet paid out.
     */
    private double balance;
    /**
     * The only flag with a setter, so acceptance can be recorded on the instance already held.
     */
    private boolean acceptedSelfieAdsTerms;
    private List<PurchasedVodDTO> purchasedVODs;
    private List<ReminderDTO> reminders;
    private List<UserVideoDTO> userVideos;
    private List<UserPollAnswer> pollAnswers;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public List<String> getEmails() {
        return emails;
    }

    public Integer getGender() {
        return gender;
    }

    public long getDateOfBirth() {
        return dateOfBirth;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public Integer getZip() {
        return zip;
    }

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public String getPaypalEmail() {
        return paypalEmail;
    }

    public int getCouponCodeStatus() {
        return couponCodeStatus;
    }

    public double getBalance() {
        return balance;
    }

    public boolean isAcceptedSelfieAdsTerms() {
        return acceptedSelfieAdsTerms;
    }

    public void setAcceptedSelfieAdsTerms(boolean acceptedSelfieAdsTerms) {
        this.acceptedSelfieAdsTerms = acceptedSelfieAdsTerms;
    }

    public List<PurchasedVodDTO> getPurchasedVODs() {
        return purchasedVODs;
    }

    public List<ReminderDTO> getReminders() {
        return reminders;
    }

    /**
     * Stores the given list reference without copying, so later changes the caller makes to that
     * list show up here too.
     */
    public void setReminders(List<ReminderDTO> reminders) {
        this.reminders = reminders;
    }

    public List<UserVideoDTO> getUserVideos() {
        return userVideos;
    }

    /**
     * Same as setReminders: the list is kept by reference, not copied.
     */
    public void setUserVideos(List<UserVideoDTO> userVideos) {
        this.userVideos = userVideos;
    }

    public List<UserPollAnswer> getPollAnswers() {
        return pollAnswers;
    }

    @Override
    public String toString() {
        // Prints every field, including emails, phone and PayPal address. It also calls toString
        // on each nested list, so the text grows with the number of purchases, reminders,
        // recordings and answers.
        return "UserDTO{" +
                "id='" + id + '\'' +
                ", username='" + username + '\'' +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", emails=" + emails +
                ", gender=" + gender +
                ", dateOfBirth=" + dateOfBirth +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", zip=" + zip +
                ", country='" + country + '\'' +
                ", phone='" + phone + '\'' +
                ", paypalEmail='" + paypalEmail + '\'' +
                ", couponCodeStatus=" + couponCodeStatus +
                ", balance=" + balance +
                ", acceptedSelfieAdsTerms=" + acceptedSelfieAdsTerms +
                ", purchasedVODs=" + purchasedVODs +
                ", reminders=" + reminders +
                ", userVideos=" + userVideos +
                ", pollAnswers=" + pollAnswers +
                '}';
    }
}
