/*
 * Mutable holder for feedback on an ad. Every field starts as an empty string, so an unset field
 * reads as "" rather than null. The setters store whatever they are given, null included.
 */
package com.tellalin.sdk.models;

/**
 * Feedback a user gives on an ad.
 */
public class Feedback {
    private String message = "";
    private String category = "";
    private String email = "";
    private String offerId = "";
    private String source = "";

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOfferId() {
        return offerId;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
