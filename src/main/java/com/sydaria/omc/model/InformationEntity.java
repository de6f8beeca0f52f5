/*
 * Holds InformationItem entries in its content list; getters only.
 */
package com.sydaria.omc.model;

import java.util.List;

public class InformationEntity {

    private List<InformationItem> content;

    public List<InformationItem> getContent() { return content; }
}
