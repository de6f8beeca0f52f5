// Stand-in for the barteksc Android PDF viewer (com.github.barteksc.pdfviewer, obfuscated names), which can't be had here.
package com.github.barteksc.pdfviewer.a;

/** Page change: page index (0-based) and page count. */
public interface d {
    void a(int page, int pageCount);
}
