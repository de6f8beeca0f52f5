/*
 * Shared base holding a success flag and a root String, both settable; implementing Serializable
 * here makes every subclass Serializable too.
 */
package com.sydaria.omc.model;

import java.io.Serializable;

public class RootEntity implements Serializable {

    private boolean success;
    private String root;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getRoot() { return root; }
    public void setRoot(String root) { this.root = root; }
}
