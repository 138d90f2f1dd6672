package com.zalteza.zapr.basesdk.model;

import java.util.Calendar;

/**
 * Optional user data sent with ad requests.
 */
public class UserInfo {

    private int age;
    private String gender;

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Year of birth derived from the age; 0 while no age is set.
     */
    public int getYob() {
        return age > 0 ? Calendar.getInstance().get(Calendar.YEAR) - age : 0;
    }
}
