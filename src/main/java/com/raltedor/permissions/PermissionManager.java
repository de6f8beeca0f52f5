/*
 * Handles Android runtime permissions for a host that is an Activity or a support Fragment.
 * requestPermissions asks the system, and the host must forward its own onRequestPermissionsResult
 * to the static method here. That method splits the answer into granted and denied lists and
 * reports them through PermissionCallbacks when the host implements it. Then, only if nothing was
 * denied, it runs the host's @ApplyPermission methods for that request code.
 * somePermissionPermanentlyDenied takes a list such as the denied one, to decide whether a
 * settings dialog is needed.
 */
package com.raltedor.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions for a host that is an Activity or a support Fragment. The host forwards its
 * onRequestPermissionsResult here; see {@link ApplyPermission} and {@link PermissionCallbacks}.
 */
public final class PermissionManager {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private PermissionManager() {
    }

    /**
     * Stops at the first missing permission; with no perms it returns true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Asks the system for perms; the rationale is not shown. */
    public static void requestPermissions(Object host, String rationale, int requestCode, String... perms) {
        // Activity is checked first; any other host type fails at once instead of the request
        // being skipped.
        if (host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        } else {
            throw new IllegalArgumentException("host must be an Activity or a support Fragment: " + host);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object host) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Pairs permissions[i] with grantResults[i]; an empty array, as for a cancelled request,
        // leaves both lists empty, so nothing below runs.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Granted is reported before denied; for example, asking for two permissions and getting
        // one yields one call of each.
        if (host instanceof PermissionCallbacks) {
            if (!granted.isEmpty()) {
                ((PermissionCallbacks) host).onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                ((PermissionCallbacks) host).onPermissionsDenied(requestCode, denied);
            }
        }
        // Annotated methods run only when every answered permission was granted, and only after
        // the callbacks.
        if (!granted.isEmpty() && denied.isEmpty()) {
            runAnnotatedMethods(host, requestCode);
        }
    }

    /** True when the user chose "don't ask again" for any of perms. */
    public static boolean somePermissionPermanentlyDenied(Object host, List<String> perms) {
        for (String perm : perms) {
            // A false rationale flag counts as permanent denial, so one such permission makes the
            // result true and an empty list gives false; a host that is not a Fragment is cast to
            // Activity.
            boolean showRationale = host instanceof Fragment
                    ? ((Fragment) host).shouldShowRequestPermissionRationale(perm)
                    : ActivityCompat.shouldShowRequestPermissionRationale((Activity) host, perm);
            if (!showRationale) {
                return true;
            }
        }
        return false;
    }

    private static void runAnnotatedMethods(Object host, int requestCode) {
        // Walks from the host's class up through its superclasses and stops at the first class
        // whose name starts with android., so annotated methods in app base classes also run.
        for (Class<?> cls = host.getClass(); cls != null && !cls.getName().startsWith("android."); cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                ApplyPermission apply = method.getAnnotation(ApplyPermission.class);
                // Skips unannotated methods, other request codes and methods with parameters,
                // because invoke below passes no arguments.
                if (apply == null || apply.value() != requestCode || method.getParameterTypes().length != 0) {
                    continue;
                }
                // getDeclaredMethods also returns private methods, which need this before invoke.
                method.setAccessible(true);
                try {
                    method.invoke(host);
                } catch (InvocationTargetException e) {
                    // Rethrows what the method threw: runtime exceptions unchanged, checked ones
                    // wrapped.
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
