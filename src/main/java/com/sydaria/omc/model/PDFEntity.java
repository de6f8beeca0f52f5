/*
 * Extends RootEntity with an int studiedSeqNum and a pdfName String.
 */
package com.sydaria.omc.model;

public class PDFEntity extends RootEntity {

    private int studiedSeqNum;
    private String pdfName;

    public int getStudiedSeqNum() { return studiedSeqNum; }
    public String getPdfName() { return pdfName; }
}
