/*
 * Receives push messages and turns each one into a notification that opens MainActivity.
 * onMessageReceived reads a numeric type id and the optional owner and trackable names from the
 * bundle. getTitleAndMessage maps the id to localized strings, and sendNotification builds and
 * posts the notification. An id that matches none of the four known types yields null, so nothing
 * is shown.
 */
package com.garratia.bolla.model.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;
import com.garratia.bolla.R;
import com.garratia.bolla.model.managers.ServerConstants;
import com.garratia.bolla.view.activities.MainActivity;

public class MyGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // The id arrives as a string extra. A push with a missing or non-numeric id is ignored.
        int pushNotificationId;
        try {
            pushNotificationId = Integer.parseInt(data.getString("push_notification_id"));
        } catch (NumberFormatException e) {
            return;
        }
        String ownerName = data.getString("owner_name");
        String trackableName = data.getString("trackable_name");

        String[] titleAndMessage = getTitleAndMessage(pushNotificationId, ownerName, trackableName);
        if (titleAndMessage != null) {
            // The array holds {message, title}, so index 1 is passed as the title and index 0 as
            // the body.
            sendNotification(titleAndMessage[1], titleAndMessage[0]);
        }

    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param message received GCM message text to be shown.
     */
    private void sendNotification(String title, String message) {

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP together, an existing MainActivity instance is brought
        // forward and the activities above it are cleared, instead of a new copy being stacked.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A request code of 0 and no flags give the same PendingIntent on every push, so an
        // identical one that already exists is reused unchanged.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // setAutoCancel dismisses the notification when it is tapped. The small icon and colour
        // come from app resources rather than from the push data.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentIntent(contentIntent)
                        .setSmallIcon(R.drawable.notification_icon_bolla)
                        .setColor(getResources().getColor(R.color.primary))
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                ;

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is always 0, so each new push replaces the previous notification
        // instead of adding another.
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Returns {message, title} for a known type id, or null otherwise. Each name is appended only
     * when non-null and carries a trailing space. For example, owner "X" with a null trackable
     * name gives "X " followed by the resource text. With both names present, the message also
     * ends in a space after the trackable name.
     */
    private String[] getTitleAndMessage(int pushNotificationId, String ownerName, String trackableName){
        String[] titleAndMessage = null;
        // Ids outside the four cases fall through without a default, which leaves titleAndMessage
        // null.
        switch (pushNotificationId) {

            case ServerConstants.NOTIFICATION_TYPE_UPDATE_MATCH:
                titleAndMessage = new String[]{
                        (ownerName != null ? ownerName + " " : "") +
                                getResources().getString(R.string.notification_message_update_match) +
                                (trackableName != null ? trackableName + " " : ""),
                        getResources().getString(R.string.notification_message_update_match_title)};
                break;

            case ServerConstants.NOTIFICATION_TYPE_LINK_USER_PLAYER:
                titleAndMessage = new String[]{
                        (ownerName != null ? ownerName + " " : "") +
                                getResources().getString(R.string.notification_message_link_user_player_request) +
                                (trackableName != null ? trackableName + " " : ""),
                        getResources().getString(R.string.notification_message_link_user_player_request_title)};
                break;

            case ServerConstants.NOTIFICATION_TYPE_LINK_USER_PLAYER_ACCEPTED:
                titleAndMessage = new String[]{
                        (ownerName != null ? ownerName + " " : "") +
                                getResources().getString(R.string.notification_message_link_user_player_accept) +
                                (trackableName != null ? trackableName + " " : ""),
                        getResources().getString(R.string.notification_message_link_user_player_accept_title)};
                break;

            case ServerConstants.NOTIFICATION_TYPE_LINK_USER_PLAYER_REJECTED:
                titleAndMessage = new String[]{
                        (ownerName != null ? ownerName + " " : "") +
                                getResources().getString(R.string.notification_message_link_user_player_reject) +
                                (trackableName != null ? trackableName + " " : ""),
                        getResources().getString(R.string.notification_message_link_user_player_reject_title)};
                break;
        }

        return titleAndMessage;
    }

}
