/*
 * Fluent helper that collects a target class, extras and flags; go then either returns a result
 * from the current Activity or starts the target screen. go resolves the Activity behind the
 * source first. A result, when asked for, takes precedence and ends that Activity without starting
 * anything. Otherwise the start goes through the Fragment, the Activity or a bare Context, and
 * finishSelf closes the Activity only after the new screen was started.
 */
package com.raltedor.utils.jump;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.io.Serializable;

/**
 * Screen jumps from an Activity, a support Fragment or any Context:
 * {@code JumpUtils.from(this).to(X.class).putExtra("k", v).go()}.
 */
public class JumpUtils {

    private final Object source;
    /**
     * Holds the extras only; each go builds a fresh Intent copied from it.
     */
    private final Intent extras = new Intent();
    private Class<?> to;
    private boolean finishSelf;
    private boolean forResult;
    /**
     * Stays 0 when only forResult is set.
     */
    private int requestCode;
    private boolean asResult;
    private int resultCode;
    private boolean clearTop;

    private JumpUtils(Object source) {
        this.source = source;
    }

    public static JumpUtils from(Object source) {
        return new JumpUtils(source);
    }

    public JumpUtils to(Class<?> to) {
        this.to = to;
        return this;
    }

    public JumpUtils putExtra(String key, String value) {
        extras.putExtra(key, value);
        return this;
    }

    public JumpUtils putExtra(String key, boolean value) {
        extras.putExtra(key, value);
        return this;
    }

    public JumpUtils putExtra(String key, int value) {
        extras.putExtra(key, value);
        return this;
    }

    public JumpUtils putExtra(String key, Serializable value) {
        extras.putExtra(key, value);
        return this;
    }

    public JumpUtils finishSelf(boolean finishSelf) {
        this.finishSelf = finishSelf;
        return this;
    }

    public JumpUtils forResult(boolean forResult) {
        this.forResult = forResult;
        return this;
    }

    public JumpUtils requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public JumpUtils asResult(boolean asResult) {
        this.asResult = asResult;
        return this;
    }

    public JumpUtils resultCode(int resultCode) {
        this.resultCode = resultCode;
        return this;
    }

    public JumpUtils clearTop(boolean clearTop) {
        this.clearTop = clearTop;
        return this;
    }

    public void go() {
        Activity activity = findActivity();
        if (asResult) {
            if (activity != null) {
                // The result extras are copied from the collected ones; with no Activity behind
                // the source, nothing happens.
                activity.setResult(resultCode, new Intent(extras));
                activity.finish();
            }
            return;
        }
        if (to != null) {
            // A Fragment uses its Activity, which must be attached; otherwise the found Activity
            // is used, else the source itself cast to Context.
            Context context = source instanceof Fragment ? ((Fragment) source).getActivity()
                    : activity != null ? activity : (Context) source;
            Intent intent = new Intent(extras).setClass(context, to);
            if (clearTop) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            if (source instanceof Fragment) {
                Fragment fragment = (Fragment) source;
                if (forResult) {
                    fragment.startActivityForResult(intent, requestCode);
                } else {
                    fragment.startActivity(intent);
                }
            } else if (activity != null) {
                if (forResult) {
                    activity.startActivityForResult(intent, requestCode);
                } else {
                    activity.startActivity(intent);
                }
            } else {
                // Starting from a Context that is not an Activity needs a new task flag, and
                // forResult has no effect on this path.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        // Runs after the start, and also when no target was set, so finishSelf alone just closes
        // the screen.
        if (finishSelf && activity != null) {
            activity.finish();
        }
    }

    /** The Activity behind the source: itself, a fragment's host, or the one a Context wraps. */
    private Activity findActivity() {
        if (source instanceof Fragment) {
            return ((Fragment) source).getActivity();
        }
        Object context = source;
        // Unwraps ContextWrapper layers until an Activity appears; a chain whose base is not an
        // Activity, such as an application context, returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
