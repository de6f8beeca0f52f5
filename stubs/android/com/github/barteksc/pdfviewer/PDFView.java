// Stand-in for the barteksc Android PDF viewer (com.github.barteksc.pdfviewer), which can't be had here.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

/**
 * Pages without rendering: the page count is read with pdfbox and the view shows the file name and
 * the current page. fromFile(File)...load() configures and loads; jumpTo(int) goes to a page; with
 * swipe on, a horizontal fling turns the page, and a tap is a click.
 */
public class PDFView extends TextView {

    private File file;
    private int pageCount;
    private int currentPage;
    private boolean swipeEnabled;
    private OnPageChangeListener pageChangeListener;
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
                // A leftward fling (negative velocityX) turns forward; the barteksc viewer scrolls
                // pages vertically unless swipeHorizontal(true) is set.
                jumpTo(currentPage + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** The page is kept within the document. */
    public void jumpTo(int page) {
        if (pageCount == 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        setText(file.getName() + "\n\n第 " + (currentPage + 1) + " / " + pageCount + " 页");
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(currentPage, pageCount);
        }
    }

    public class Configurator {

        private final File source;
        private int defaultPage;
        private OnPageChangeListener onPageChange;
        private OnLoadCompleteListener onLoad;
        private boolean swipe = true;

        private Configurator(File source) {
            this.source = source;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            swipe = enable;
            return this;
        }

        /** Reads the page count, reports the load, then shows the default page. */
        public void load() {
            int pages;
            // This runs on the calling thread and a bad file throws; the barteksc viewer decodes
            // in the background and reports failures to an onError listener.
            try (PDDocument document = PDDocument.load(source)) {
                pages = document.getNumberOfPages();
            } catch (IOException e) {
                throw new IllegalStateException("无法打开PDF: " + source, e);
            }
            file = source;
            pageCount = pages;
            swipeEnabled = swipe;
            pageChangeListener = onPageChange;
            if (onLoad != null) {
                onLoad.loadComplete(pages);
            }
            jumpTo(defaultPage);
        }
    }
}
