/*
 * Holds the push permission name string tied to this package.
 */
package com.sydaria.omc;

public final class PushConfig {

    // push模块需要的权限
    public static final class PushPermissionName {
        public static final String pushInfoPermission = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.sydaria.omc";
    }

}
