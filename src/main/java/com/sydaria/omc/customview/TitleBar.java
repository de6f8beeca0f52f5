/*
 * Builds the title bar by inflating view_title_bar into itself and offers setters for the title
 * and the two optional right-hand views. Setting either right view also makes it visible, and
 * nothing in this class hides it again.
 */
package com.sydaria.omc.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydaria.omc.R;

/**
 * The screens' title bar: back arrow `leftBtn`, centred title, and an optional right image
 * `rightIv` or right text `confirm` (both hidden until set).
 */
public class TitleBar extends RelativeLayout {

    private final TextView titleView;
    private final ImageView rightImage;
    private final TextView rightText;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.colorPrimary);
        // attachToRoot true puts the inflated children straight into this RelativeLayout, so the
        // ids below are found among its own children.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        titleView = (TextView) findViewById(R.id.toolbarTitle);
        rightImage = (ImageView) findViewById(R.id.rightIv);
        rightText = (TextView) findViewById(R.id.confirm);
    }

    /**
     * Takes a string resource id; the String overload sets literal text.
     */
    public void setTitleContent(int resId) {
        titleView.setText(resId);
    }

    public void setTitleContent(String title) {
        titleView.setText(title);
    }

    public void setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
        rightImage.setVisibility(View.VISIBLE);
    }

    public void setRightText(int resId) {
        rightText.setText(resId);
        rightText.setVisibility(View.VISIBLE);
    }
}
