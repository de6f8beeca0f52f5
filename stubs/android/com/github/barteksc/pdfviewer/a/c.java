// Stand-in for the barteksc Android PDF viewer (com.github.barteksc.pdfviewer, obfuscated names), which can't be had here.
package com.github.barteksc.pdfviewer.a;

/** Reading progress: called with the page index after each page change. */
public interface c {
    void a(int page);
}
