/*
 * Generic paged reply on RootEntity; rows starts as an empty list and total is kept apart from
 * rows.size().
 */
package com.sydaria.omc.model;

import java.util.ArrayList;
import java.util.List;

public class PageEntity<T> extends RootEntity {

    private List<T> rows = new ArrayList<>();
    private int total;

    public List<T> getRows() { return rows; }
    public int getTotal() { return total; }
}
