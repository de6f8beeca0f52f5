/*
 * Wraps a list of HomeZip groups; the constructor keeps the caller's list itself, not a copy.
 */
package com.sydaria.omc.model;

import java.util.List;

public class HomeItemList {

    private List<HomeZip> zip;

    public HomeItemList(List<HomeZip> zip) {
        this.zip = zip;
    }

    public List<HomeZip> getZip() { return zip; }
}
