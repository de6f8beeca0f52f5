/*
 * Runtime-retained method annotation whose value is compared with a permission request code, so
 * PermissionManager can find the marked method by reflection and call it.
 */
package com.raltedor.permissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the no-argument method that {@link PermissionManager#onRequestPermissionsResult} runs again
 * once every permission of the request with this code was granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApplyPermission {
    int value();
}
