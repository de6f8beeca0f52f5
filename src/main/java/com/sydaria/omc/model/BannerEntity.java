/*
 * Holds one banner's type, target and image strings; it has only getters, so callers cannot change
 * them.
 */
package com.sydaria.omc.model;

public class BannerEntity {

    private String bannerType;
    private String bannerTarget;
    private String bannerImage;

    public String getBannerType() { return bannerType; }
    public String getBannerTarget() { return bannerTarget; }
    public String getBannerImage() { return bannerImage; }
}
