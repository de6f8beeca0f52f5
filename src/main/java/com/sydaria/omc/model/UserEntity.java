/*
 * RootEntity subclass carrying one nested User with seven read-only Strings for the account,
 * including its hospital id and name.
 */
package com.sydaria.omc.model;

import java.io.Serializable;

public class UserEntity extends RootEntity {

    private User user;

    public User getUser() { return user; }

    /**
     * User implements Serializable itself because Java serialization of a UserEntity also writes
     * this nested object and would fail with NotSerializableException otherwise.
     */
    public static class User implements Serializable {
        private String userId;
        private String mobile;
        private String trueName;
        private String nickName;
        private String userHeader;
        private String hospitalId;
        private String hospitalName;

        public String getUserId() { return userId; }
        public String getMobile() { return mobile; }
        public String getTrueName() { return trueName; }
        public String getNickName() { return nickName; }
        public String getUserHeader() { return userHeader; }
        public String getHospitalId() { return hospitalId; }
        public String getHospitalName() { return hospitalName; }
    }
}
