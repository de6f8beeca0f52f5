// Stand-in for the barteksc Android PDF viewer (com.github.barteksc.pdfviewer, obfuscated names), which can't be had here.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.a.c;
import com.github.barteksc.pdfviewer.a.d;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

/**
 * Pages without rendering: the page count is read with pdfbox and the view shows the file name and
 * the current page. a(File)...a() configures and loads; a(int) jumps to a page; with swipe on, a
 * horizontal fling turns the page, and a tap is a click.
 */
public class PDFView extends TextView {

    private File file;
    private int pageCount;
    private int currentPage;
    private boolean swipeEnabled;
    private d pageChangeListener;
    private c pageScrollListener;
    private final GestureDetector gestures;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(20);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!swipeEnabled || pageCount == 0 || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                a(currentPage + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    /** fromFile */
    public Configurator a(File file) {
        return new Configurator(file);
    }

    /** jumpTo: the page is kept within the document. */
    public void a(int page) {
        if (pageCount == 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        setText(file.getName() + "\n\n第 " + (currentPage + 1) + " / " + pageCount + " 页");
        if (pageChangeListener != null) {
            pageChangeListener.a(currentPage, pageCount);
        }
        if (pageScrollListener != null) {
            pageScrollListener.a(currentPage);
        }
    }

    public class Configurator {

        private final File source;
        private int defaultPage;
        private d onPageChange;
        private c onPageScroll;
        private boolean swipe = true;

        private Configurator(File source) {
            this.source = source;
        }

        /** defaultPage */
        public Configurator a(int page) {
            defaultPage = page;
            return this;
        }

        /** onPageChange */
        public Configurator a(d listener) {
            onPageChange = listener;
            return this;
        }

        /** onPageScroll */
        public Configurator a(c listener) {
            onPageScroll = listener;
            return this;
        }

        /** enableSwipe */
        public Configurator a(boolean enable) {
            swipe = enable;
            return this;
        }

        /** load: reads the page count, then shows the default page. */
        public void a() {
            int pages;
            try (PDDocument document = PDDocument.load(source)) {
                pages = document.getNumberOfPages();
            } catch (IOException e) {
                throw new IllegalStateException("无法打开PDF: " + source, e);
            }
            file = source;
            pageCount = pages;
            swipeEnabled = swipe;
            pageChangeListener = onPageChange;
            pageScrollListener = onPageScroll;
            PDFView.this.a(defaultPage);
        }
    }
}
