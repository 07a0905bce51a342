/*
 * Write-only holder: both fields are set through setters, and the class offers no getters to read
 * them back.
 */
package com.dalrivel.model;

/**
 * The phone number and system name of the last login.
 */
public class UserAndSystem {
    private String userPhone; //手机号
    private String userSystem; //系统名称

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public void setUserSystem(String userSystem) {
        this.userSystem = userSystem;
    }
}
