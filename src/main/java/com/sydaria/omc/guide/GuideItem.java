/*
 * One guide page; a non-null customPage is used instead of drawable.
 */
package com.sydaria.omc.guide;

import android.graphics.drawable.Drawable;

/**
 * One guide page: a full-screen picture, or a custom page.
 */
public class GuideItem {
    public Drawable drawable;
    public GuideCustomPage customPage;
}
