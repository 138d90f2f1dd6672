/*
 * Holds four text fields, each defaulting to "". Parsers passes the getters as fallbacks, so a
 * missing JSON key leaves that field empty.
 */
package com.tellalin.sdk.models;

/**
 * Optional user details the publisher passes on with ad requests.
 */
public class TellalinUserDetails {
    private String name = "";
    /**
     * Age is text, so values such as "25" or "" are stored as given, with no range check.
     */
    private String age = "";
    private String sex = "";
    private String emailAddress = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
