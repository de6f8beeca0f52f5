/*
 * Inflates guide_custom_page and wires its guide_start button to the finishGuide of the activity
 * that shows it.
 */
package com.sydaria.omc.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydaria.omc.R;

/**
 * Last guide page with the "立即体验" button that ends the guide.
 */
public class GuideCustomPage {

    View createView(final AbsGuideActivity activity, ViewGroup container) {
        // attachToRoot false returns the page itself without a parent, because the guide's pager
        // adapter adds it to the container.
        View view = LayoutInflater.from(activity).inflate(R.layout.guide_custom_page, container, false);
        view.findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finishGuide();
            }
        });
        return view;
    }
}
