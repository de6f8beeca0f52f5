/*
 * Builds and shows a material dialog that holds an optional message and a star bar, then gives the
 * submitting caller a CourseScoreDialog so it can read the score. In read-only mode (clear), the
 * bar is an indicator, msg is shown and the single button closes the dialog. Otherwise the
 * listener is called only on a submit with at least one star.
 */
package com.sydaria.omc.business;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.utils.tools.ToastUtils;

/**
 * Course rating dialog: five stars, one star = 2 points of the 10 point score. When the user has
 * already scored (clear), it only shows the message and the average.
 */
public class CourseScoreDialog {

    public interface ScoreListener {
        void onScoreSubmitted(CourseScoreDialog dialog);
    }

    private final RatingBar ratingBar;

    private CourseScoreDialog(RatingBar ratingBar) {
        this.ratingBar = ratingBar;
    }

    /** The chosen score, 0..10. */
    public int getScore() {
        // The bar moves in whole stars, so ratings 0 to 5 map to even scores; for example, 3 stars
        // give 6.
        return Math.round(ratingBar.getRating() * 2);
    }

    /**
     * msg is shown only when clear is true, and listener is used only when clear is false, so a
     * read-only call never touches the listener.
     */
    public static void showScoreDialog(final Activity activity, final ScoreListener listener, String msg,
                                       int score, boolean clear) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        if (clear) {
            TextView message = new TextView(activity);
            message.setText(msg);
            content.addView(message);
        }
        RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        // The given score of 0 to 10 is halved into stars, so a score of 8 shows 4 stars.
        ratingBar.setRating(score / 2f);
        ratingBar.setIsIndicator(clear);
        content.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        final CourseScoreDialog dialog = new CourseScoreDialog(ratingBar);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity)
                .title("课程评分")
                .customView(content, false);
        if (clear) {
            builder.positiveText("知道了");
        } else {
            // autoDismiss(false) keeps the dialog open after a button press, so onAny decides when
            // to close it; the cancel button just dismisses it.
            builder.positiveText("提交")
                    .negativeText("取消")
                    .autoDismiss(false)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction which) {
                            if (which == DialogAction.POSITIVE) {
                                // A submit with no stars only shows a toast and leaves the dialog
                                // open for another try.
                                if (dialog.getScore() == 0) {
                                    ToastUtils.show(activity, "请选择评分");
                                    return;
                                }
                                listener.onScoreSubmitted(dialog);
                            }
                            materialDialog.dismiss();
                        }
                    });
        }
        builder.show();
    }
}
