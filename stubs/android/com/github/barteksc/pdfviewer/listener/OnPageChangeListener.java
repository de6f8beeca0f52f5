// Stand-in for the barteksc Android PDF viewer (com.github.barteksc.pdfviewer), which can't be had here.
package com.github.barteksc.pdfviewer.listener;

/** Page change: page index (0-based) and page count. */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
