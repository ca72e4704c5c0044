/*
 * Login response: the Login result carries the member's profile and balances, and a sessionId sits
 * both at the top level and inside Login. The two are separate fields, so one can change without
 * the other.
 */
package com.callaza.ordermeal.bean;

import java.io.Serializable;

/**
 * 登录
 */
public class LoginBean extends BaseResponse implements Serializable {
    private Login result;
    /**
     * The top-level sessionId has no setter; only the copy inside Login can be changed.
     */
    private String sessionId;

    public Login getResult() {
        return result;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Unlike most beans, Login has setters for balances, names, image, session and sex, so a held
     * instance can be updated in place, and every holder of the same object sees the change.
     * RegisterBean reuses this type for its result.
     */
    public static class Login implements Serializable {
        /**
         * cashBag is a double while pointsBag is an int, so only the cash balance can hold
         * fractions.
         */
        private double cashBag;
        private String id;
        private String imageName;
        private String memberName;
        private String mobile;
        private String nickName;
        private int pointsBag;
        private String registrationId;
        private String sessionId;
        private int sex;

        public double getCashBag() {
            return cashBag;
        }

        public void setCashBag(double cashBag) {
            this.cashBag = cashBag;
        }

        public String getId() {
            return id;
        }

        public String getImageName() {
            return imageName;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getMobile() {
            return mobile;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public int getPointsBag() {
            return pointsBag;
        }

        public void setPointsBag(int pointsBag) {
            this.pointsBag = pointsBag;
        }

        public String getRegistrationId() {
            return registrationId;
        }

        public String getSessionId() {
            return sessionId;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }
    }
}
