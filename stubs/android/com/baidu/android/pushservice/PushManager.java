// Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which can't be had here.
package com.baidu.android.pushservice;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** "Binds" at once: the channel id, derived from the api key and the device, goes to omc_prefs "channelId". */
public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        if (TextUtils.isEmpty(apiKey)) {
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Baidu's SDK reports the channel id to a PushMessageReceiver after binding; no receiver
        // runs here.
        UUID id = UUID.nameUUIDFromBytes((apiKey + ":" + device).getBytes(StandardCharsets.UTF_8));
        context.getSharedPreferences("omc_prefs", Context.MODE_PRIVATE).edit()
                .putString("channelId", String.valueOf(id.getMostSignificantBits() & Long.MAX_VALUE)).apply();
    }
}
