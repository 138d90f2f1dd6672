/*
 * Builds Android notifications from a JSON payload string and schedules payloads for later
 * delivery through AlarmManager. Each getLocalNotification and getRemoteNotification overload
 * reduces its input to a string, parses it, and asks prepareNotification for a builder. That
 * builder is set up only after the message, icons and category checks pass. The caller then
 * attaches tap and dismiss broadcasts and builds, returning null on any failure. Image categories
 * fetch a bitmap: getImageFromURL downloads on a worker thread while getLargeImage polls the
 * shared volatile flag, and both threads exchange the result through largeImage.
 */
package com.veldatro.plugins.pushnotification;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.veldatro.plugins.pushnotification.share.RGSocialShareActivity;
import com.veldatro.plugins.utilities.DeviceUtility;
import com.veldatro.plugins.utilities.NetworkUtil;
import com.veldatro.plugins.utilities.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class RGNotificationBuilder implements KeyConstants {

    /**
     * Set false by getImageFromURL before its worker starts and true when the worker ends, whether
     * or not the download worked; getLargeImage spins until it is true.
     */
    private static volatile boolean isImageDownloaded;
    /**
     * Written by the download worker and read by the building thread; getImageStyle clears it
     * before each fetch so an earlier notification's picture is not reused.
     */
    private static volatile Bitmap largeImage;

    /**
     * Reads the JSON string stored under the "message" key of the bundle.
     */
    protected static Notification getLocalNotification(Context context, Bundle bundle) {
        return getLocalNotification(context, bundle.getString("message"));
    }

    /**
     * Same pipeline as the remote string overload, but without logging; a payload that does not
     * parse or fails validation yields null.
     */
    protected static Notification getLocalNotification(Context context, String strPayloadData) {
        Notification notification = null;
        JSONObject objPayLoad = Util.getJsonObject(strPayloadData);
        if (objPayLoad != null) {
            NotificationCompat.Builder builder = prepareNotification(context, objPayLoad);
            if (builder != null) {
                builder.setContentIntent(getPendingIntent(context, objPayLoad, NotificationOpenedReceiver.class));
                builder.setDeleteIntent(getDeleteIntent(context, objPayLoad, NotificationCancelReceiver.class));
                // The first build() snapshot becomes the lock-screen public version, so it shows
                // the same content as the private one.
                builder.setPublicVersion(builder.build());
                notification = builder.build();
            }
        }
        return notification;
    }

    protected static Notification getLocalNotification(Context context, PushNotificationData data) {
        return getLocalNotification(context, data.toJsonString());
    }

    public static Notification getRemoteNotification(Context context, PushNotificationData data) {
        return getRemoteNotification(context, data.toJsonString());
    }

    public static Notification getRemoteNotification(Context context, Bundle bundle) {
        return getRemoteNotification(context, bundle.getString("message"));
    }

    /**
     * Logs the raw payload and an error for each failure, and returns null in both failure cases.
     */
    public static Notification getRemoteNotification(Context context, String strPayloadData) {
        Notification notification = null;
        RGPushNotification.showLog("Message From Server: " + strPayloadData);
        JSONObject objPayLoad = Util.getJsonObject(strPayloadData);
        if (objPayLoad == null) {
            RGPushNotification.showErrorLog("Payload Data is null, No Notification in Drawer will be shown");
        } else {
            NotificationCompat.Builder builder = prepareNotification(context, objPayLoad);
            if (builder == null) {
                RGPushNotification.showErrorLog("Builder is null, No Notification");
            } else {
                builder.setContentIntent(getPendingIntent(context, objPayLoad, NotificationOpenedReceiver.class));
                builder.setDeleteIntent(getDeleteIntent(context, objPayLoad, NotificationCancelReceiver.class));
                builder.setPublicVersion(builder.build());
                notification = builder.build();
            }
        }
        return notification;
    }

    /**
     * Checks run in this order and the first failure returns null: missing message, missing
     * rg_push_large_icon drawable, missing rg_push_small_icon drawable, invalid category. The
     * large icon must exist even on Lollipop and later, where it is not attached.
     */
    @SuppressLint("DefaultLocale")
    private static NotificationCompat.Builder prepareNotification(Context context, JSONObject objPayLoad) {
        String strPushMsg = Util.getStringFromJson(objPayLoad, "message");

        Bitmap largeIcon = getBitmapFromImageName(context, "rg_push_large_icon");
        int small_icon_resid = context.getResources().getIdentifier("rg_push_small_icon", "drawable", context.getPackageName());
        context.getResources().getIdentifier("rg_push_large_icon", "drawable", context.getPackageName());

        String strIsHPushNot = Util.getStringFromJson(objPayLoad, "highPriority");
        if (strIsHPushNot != null && strIsHPushNot.trim().toLowerCase().equals("yes")) {
            // the high priority flag is read but has no effect
        }

        NotificationCompat.Builder builder = null;
        if (strPushMsg == null) {
            RGPushNotification.showErrorLog("Push Message is Null, Unable to show notification");
        } else if (largeIcon == null) {
            RGPushNotification.showErrorLog("Large Icon Bitmap not found");
        } else if (small_icon_resid <= 0) {
            RGPushNotification.showErrorLog("Small Icon Bitmap not found");
        } else if (!isPushPayloadValid(objPayLoad)) {
        } else {
            // The channel id comes from createAndRegisterNotificationChannel, fed with the
            // payload's channelName, which may be null when the key is absent.
            builder = new NotificationCompat.Builder(context, RGPushNotification.createAndRegisterNotificationChannel(context, Util.getStringFromJson(objPayLoad, "channelName")));
            // The title is always "1 New Message". setPriority is called twice, and the later
            // PRIORITY_MAX replaces PRIORITY_DEFAULT. setStyle may receive null when no image
            // could be found.
            builder.setContentTitle("1 New Message").setContentText(strPushMsg)
                    .setSubText(DeviceUtility.getApplicationName(context))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setTicker(strPushMsg)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setStyle(getNotificationStyle(context, objPayLoad));
            // From Lollipop on, only the accent color and small icon are set; older versions also
            // get the large icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                RGPushNotification.showLog("Setting bg color for Lollipop in Notification: #607d8b");
                builder.setColor(Color.parseColor("#607d8b"));
                builder.setSmallIcon(small_icon_resid);
            } else {
                builder.setLargeIcon(largeIcon);
                builder.setSmallIcon(small_icon_resid);
            }
            if (Util.getBooleanFromJson(objPayLoad, "canShare")) {
                Intent intent = new Intent(context.getApplicationContext(), RGSocialShareActivity.class);
                String strMsgToShare = Util.getStringFromJson(objPayLoad, "msgToShare");
                String strLinkToShare = Util.getStringFromJson(objPayLoad, "linkToShare");
                // With no message to share, the payload is saved and the builder is returned at
                // once, so the notification has no share action.
                if (strMsgToShare == null || strMsgToShare.isEmpty()) {
                    RGPushNotification.showErrorLog("msgToShare is Empty, so did not show Share Button");
                    RGPushNotification.savePushPayloadInPref(context, objPayLoad.toString());
                    return builder;
                }
                if (strLinkToShare == null || strLinkToShare.isEmpty()) {

                } else {
                    // The image is downloaded synchronously on the calling thread into external
                    // storage, in a file named after the application, for example "MyApp.png".
                    String strFilePath = Util.getExternalStoragePath() + File.separator + DeviceUtility.getApplicationName(context) + ".png";
                    boolean isDownload = NetworkUtil.downloadFileFromURL(strLinkToShare, strFilePath);
                    RGPushNotification.showLog("File Saved in to disk by Can share: " + isDownload);
                    // The image path is attached only when the download reports success; without an
                    // image file the share goes out with the message and the link.
                    if (isDownload) {
                        intent.putExtra("linkToShare", strFilePath);
                    }
                    intent.putExtra("urlToShare", strLinkToShare);
                }
                intent.putExtra("msgToShare", strMsgToShare);
                // Request code 0 with FLAG_UPDATE_CURRENT means every share action maps to one
                // PendingIntent, and each new notification overwrites its extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.addAction(android.R.drawable.ic_menu_share, "Share via", pendingIntent);
            }
            // The payload is saved after the builder was prepared.
            RGPushNotification.savePushPayloadInPref(context, objPayLoad.toString());
        }
        return builder;
    }

    /**
     * An empty or missing category is invalid. "url" needs a non-empty url, "reward" needs a
     * non-empty pushData, and any other category is accepted. For example,
     * {"category":"URL","url":""} leaves temp as "", so the check logs it and returns false.
     */
    private static boolean isPushPayloadValid(JSONObject objPayLoad) {
        String pushMsgcategory = Util.getStringFromJson(objPayLoad, "category");
        boolean isValid = false;
        String temp = null;
        if (pushMsgcategory != null && !pushMsgcategory.isEmpty()) {
            if (pushMsgcategory.equalsIgnoreCase("url")) {
                temp = Util.getStringFromJson(objPayLoad, "url");
            } else if (pushMsgcategory.equalsIgnoreCase("reward")) {
                temp = Util.getStringFromJson(objPayLoad, "pushData");
            } else {
                temp = "valid";
            }
            if (temp != null && !temp.isEmpty()) {
                isValid = true;
            } else {
                RGPushNotification.showLog("Category: " + pushMsgcategory + ", Value: " + temp);
            }
        }
        return isValid;
    }

    /**
     * Category is non-null here because prepareNotification validates it before calling.
     * "image_url" downloads the picture, "image_local" uses only drawables, and anything else gets
     * big-text style.
     */
    private static NotificationCompat.Style getNotificationStyle(Context context, JSONObject objPayLoad) {
        NotificationCompat.Style style = null;
        String pushMsgcategory = Util.getStringFromJson(objPayLoad, "category");

        if (pushMsgcategory.equalsIgnoreCase("image_url")) {
            style = getImageStyle(context, objPayLoad, false);
        } else if (pushMsgcategory.equalsIgnoreCase("image_local")) {
            style = getImageStyle(context, objPayLoad, true);
        } else {
            style = getBigTextStyle(context, objPayLoad);
        }
        return style;
    }

    private static PendingIntent getPendingIntent(Context context, JSONObject objPayLoad, Class<?> cls) {
        // The tap broadcast carries both the category and the full payload JSON for
        // NotificationOpenedReceiver.
        Intent intent = new Intent(context.getApplicationContext(), cls);
        intent.putExtra("category", Util.getStringFromJson(objPayLoad, "category"));
        intent.putExtra("message", objPayLoad.toString());
        // The request code comes from the payload, so each posted notification keeps a PendingIntent
        // of its own and its tap delivers its own payload.
        return PendingIntent.getBroadcast(context.getApplicationContext(), objPayLoad.toString().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static PendingIntent getDeleteIntent(Context context, JSONObject objPayLoad, Class<?> cls) {
        Intent intent = new Intent(context.getApplicationContext(), cls);
        intent.putExtra("message", objPayLoad.toString());
        // Same request code as the content intent, but the target class differs, so the two
        // PendingIntents stay distinct.
        return PendingIntent.getBroadcast(context.getApplicationContext(), objPayLoad.toString().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static NotificationCompat.BigTextStyle getBigTextStyle(Context context, JSONObject objPayLoad) {
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(Util.getStringFromJson(objPayLoad, "message"));
        return bigTextStyle;
    }

    /**
     * Returns null when no bitmap is found, even after the fallbacks, so the notification then has
     * no style.
     */
    private static NotificationCompat.Style getImageStyle(Context context, JSONObject objPayLoad, boolean isLocalImage) {
        NotificationCompat.BigPictureStyle imgstyle = null;
        largeImage = null;
        largeImage = getLargeImage(context, objPayLoad, isLocalImage);
        if (largeImage != null) {
            imgstyle = new NotificationCompat.BigPictureStyle();
            imgstyle.bigPicture(largeImage);
        }
        return imgstyle;
    }

    /**
     * For a local image the flag is set true so the wait loop is skipped; largeImage is already
     * null, so lookup falls straight to the drawables. For a URL, the calling thread blocks,
     * polling every 100 ms until the worker finishes. An interrupt is only printed and the loop
     * keeps waiting. The fallbacks run in order: downloaded bitmap, then the imageNameLocal
     * drawable, then rg_push_notification_image.
     */
    private static Bitmap getLargeImage(Context context, JSONObject objPayLoad, boolean isLocalImage) {
        if (isLocalImage) {
            isImageDownloaded = true;
        } else {
            getImageFromURL(Util.getStringFromJson(objPayLoad, "imageUrl"));
        }
        while (isImageDownloaded == false) {
            try {
                System.out.println("RG_GCM: Waiting for Download");
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        System.out.println("RG_GCM: Download Finish");
        if (largeImage == null) {
            String imageName = Util.getStringFromJson(objPayLoad, "imageNameLocal");
            if (imageName != null && !imageName.trim().isEmpty()) {
                // Drawable lookups take names without extensions, so everything from the first dot
                // on is dropped: "promo.v2.png" becomes "promo".
                if (imageName.contains(".")) {
                    imageName = imageName.substring(0, imageName.indexOf('.'));
                }
                largeImage = getBitmapFromImageName(context, imageName);
            }
        }

        if (largeImage == null) {
            largeImage = getBitmapFromImageName(context, "rg_push_notification_image");
        }
        return largeImage;
    }

    private static Bitmap getBitmapFromImageName(Context context, String imageName) {
        Bitmap bitmap = null;
        int imageResourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        if (imageResourceId > 0) {
            bitmap = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), imageResourceId);
        }
        return bitmap;
    }

    public static void getImageFromURL(final String url) {
        try {
            // A null or blank URL sets the flag true at once, so the waiting loop ends without a
            // download.
            if (url != null && !url.trim().isEmpty()) {
                isImageDownloaded = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        InputStream in = null;
                        try {
                            in = new URL(url).openStream();
                            // decodeStream may return null for data that is not an image, which
                            // leaves largeImage null for the fallbacks.
                            largeImage = BitmapFactory.decodeStream(in);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The flag is written last, in finally, after largeImage is set and
                            // the stream is closed. Because it is volatile, a waiter that sees
                            // true also sees the bitmap.
                            isImageDownloaded = true;
                        }
                    }
                }).start();
            } else {
                isImageDownloaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If starting the worker throws, the flag is still set true so getLargeImage does not
            // wait forever.
            isImageDownloaded = true;
        }
    }

    /**
     * Takes displayTime out of the payload before rescheduling, so the stored copy no longer
     * carries it.
     */
    public static void rescheduleServerNotification(Context context, String strPayloadData, int notificationId) {
        JSONObject objPayLoad = Util.getJsonObject(strPayloadData);
        if (objPayLoad == null) {
            RGPushNotification.showErrorLog("Payload Data is null, No Notification in Drawer will be shown");
        } else {
            String strDisplayTime = Util.getStringFromJson(objPayLoad, "displayTime");
            objPayLoad.remove("displayTime");
            long displayTime = 0;
            // A missing or empty displayTime gives 0, a wall-clock time already past, so the alarm
            // goes off as soon as the system allows. A non-numeric value makes parseLong throw
            // NumberFormatException to the caller.
            if (strDisplayTime != null && !strDisplayTime.isEmpty()) {
                displayTime = Long.parseLong(strDisplayTime);
            }
            rescheduleLocalNotification(context, objPayLoad.toString(), displayTime, notificationId);
        }
    }

    /**
     * The PendingIntent is keyed by notificationId with FLAG_UPDATE_CURRENT, so rescheduling with
     * the same id replaces the earlier alarm and its payload. The broadcast carries the payload as
     * a string, so RGLocalNotificationReceiver takes its string path. AlarmManager.set may be
     * delivered late on newer Android versions.
     */
    public static void rescheduleLocalNotification(Context context, String strPayloadData, long displayTime, int notificationId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context.getApplicationContext(), RGLocalNotificationReceiver.class);
        intent.putExtra("message", strPayloadData);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, displayTime, pendingIntent);
        RGPushNotification.showLog("Notification ReScheduled at time: " + displayTime);
    }
}
