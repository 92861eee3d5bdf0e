/*
 * Forwards incoming FCM messages and token refreshes to native code. Each message becomes a JSON
 * string with an optional "data" object copied from the payload and an optional "notification"
 * object. A message with neither is sent as "{}".
 */
package com.torverel.ivorysdk.firebase;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class IvoryFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        JSONObject jsonObject = new JSONObject();

        if (remoteMessage.getData().size() > 0) {
            try {
                jsonObject.put("data", new JSONObject(remoteMessage.getData()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (remoteMessage.getNotification() != null) {
            RemoteMessage.Notification notification = remoteMessage.getNotification();

            try {
                JSONObject jsonObjectNotification = new JSONObject();
                // JSONObject.put with a null value removes the key, so a missing field such as a
                // null title is simply absent from the output.
                jsonObjectNotification.put("title", notification.getTitle());
                jsonObjectNotification.put("body", notification.getBody());
                jsonObjectNotification.put("icon", notification.getIcon());
                jsonObjectNotification.put("sound", notification.getSound());
                jsonObjectNotification.put("notification_count", notification.getNotificationCount());
                jsonObjectNotification.put("click_action", notification.getClickAction());

                jsonObject.put("notification", jsonObjectNotification);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Sent even if building a part failed; that part is just left out.
        OnMessageReceived(jsonObject.toString());
    }

    @Override
    public void onNewToken(@NonNull String token) {
        OnNewTokenNative(token);
    }

    private native void OnMessageReceived(String message);
    private native void OnNewTokenNative(String token);
}
