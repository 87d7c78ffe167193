/*
 * Builds the body sent to register a user or update a profile. The one constructor takes all
 * fifteen values at once, and there are no setters or getters, so a request cannot change after it
 * is built except through the list and map it shares with the caller.
 */
package com.garrilin.streannott.domain.post;

import java.util.List;
import java.util.Map;

/**
 * Request body for registering a user or updating the profile.
 */
public class RegisterUser {
    private String username;
    private String password;
    private String firstname;
    private String lastname;
    /**
     * Epoch milliseconds.
     */
    private long dateOfBirth;
    private String city;
    private String state;
    private int gender;
    private String address;
    private String phone;
    private List<String> emails;
    private String resellerId;
    private int zip;
    private String country;
    /**
     * Poll id to answer.
     */
    private Map<String, String> pollAnswers;

    /**
     * Any argument may be null; none is checked.
     */
    public RegisterUser(String username, String password, String firstname, String lastname, long dateOfBirth,
                        String city, String state, int gender, String address, String phone, List<String> emails,
                        String resellerId, int zip, String country, Map<String, String> pollAnswers) {
        this.username = username;
        this.password = password;
        this.firstname = firstname;
        this.lastname = lastname;
        this.dateOfBirth = dateOfBirth;
        this.city = city;
        this.state = state;
        this.gender = gender;
        this.address = address;
        this.phone = phone;
        // Stores the caller's list reference, as the map is stored below; later changes to either
        // show up in this request.
        this.emails = emails;
        this.resellerId = resellerId;
        this.zip = zip;
        this.country = country;
        this.pollAnswers = pollAnswers;
    }

    /**
     * The password is left out, since the text is logged.
     */
    @Override
    public String toString() {
        // Prints a fixed *** for the password whatever it holds, even null, so the text never
        // shows whether one was set; emails and pollAnswers print as [first, second] and
        // {pollId=answer}.
        return "RegisterUser{" +
                "username='" + username + '\'' +
                ", password='***'" +
                ", firstname='" + firstname + '\'' +
                ", lastname='" + lastname + '\'' +
                ", dateOfBirth=" + dateOfBirth +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", gender=" + gender +
                ", address='" + address + '\'' +
                ", phone='" + phone + '\'' +
                ", emails=" + emails +
                ", resellerId='" + resellerId + '\'' +
                ", zip=" + zip +
                ", country='" + country + '\'' +
                ", pollAnswers=" + pollAnswers +
                '}';
    }
}
