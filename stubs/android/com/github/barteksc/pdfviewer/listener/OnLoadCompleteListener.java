// Stand-in for the barteksc Android PDF viewer (com.github.barteksc.pdfviewer), which can't be had here.
package com.github.barteksc.pdfviewer.listener;

/** Called once a document is loaded, with its page count. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
