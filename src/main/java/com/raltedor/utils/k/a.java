/*
 * Fluent wrapper around one JumpUtils. The static a(Object) makes it from a source, and each
 * chained setter passes one option to that same JumpUtils and returns this. The no-argument a()
 * then calls go(). Overloads differ only by parameter type: a(boolean) sets forResult, b(boolean)
 * asResult and c(boolean) clearTop, while a(int) sets the request code and b(int) the result code.
 */
package com.raltedor.utils.k;

import com.raltedor.utils.jump.JumpUtils;

import java.io.Serializable;

/** Short name kept for callers; forwards to {@link JumpUtils}. */
public class a {

    private final JumpUtils jump;

    private a(JumpUtils jump) {
        this.jump = jump;
    }

    public static a a(Object source) {
        return new a(JumpUtils.from(source));
    }

    public a a(Class<?> to) {
        jump.to(to);
        return this;
    }

    public a a(String key, String value) {
        jump.putExtra(key, value);
        return this;
    }

    public a a(String key, boolean value) {
        jump.putExtra(key, value);
        return this;
    }

    public a a(String key, int value) {
        jump.putExtra(key, value);
        return this;
    }

    public a a(String key, Serializable value) {
        jump.putExtra(key, value);
        return this;
    }

    public a a(boolean forResult) {
        jump.forResult(forResult);
        return this;
    }

    public a a(int requestCode) {
        jump.requestCode(requestCode);
        return this;
    }

    public a b(boolean asResult) {
        jump.asResult(asResult);
        return this;
    }

    public a b(int resultCode) {
        jump.resultCode(resultCode);
        return this;
    }

    public a c(boolean clearTop) {
        jump.clearTop(clearTop);
        return this;
    }

    public void a() {
        jump.go();
    }
}
