/*
 * Adds Parcelable support to the payload so it can travel as an intent extra. All sixteen fields
 * are written and read back by hand, and the CREATOR lets Android rebuild the object from a
 * Parcel.
 */
package com.veldatro.plugins.pushnotificationnew;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldatro.plugins.pushnotification.PushNotificationData;

/**
 * A payload that travels as a Parcelable intent extra.
 */
public class RGPushNotificationPayload extends PushNotificationData implements Parcelable {

    public RGPushNotificationPayload() {
    }

    /**
     * Reads must follow exactly the same order and types as writeToParcel. Reordering or adding a
     * field on only one side shifts every later value.
     */
    protected RGPushNotificationPayload(Parcel in) {
        title = in.readString();
        message = in.readString();
        channelName = in.readString();
        url = in.readString();
        category = in.readString();
        pushData = in.readString();
        imageUrl = in.readString();
        imageNameLocal = in.readString();
        // Booleans are stored as ints: any non-zero value reads back as true.
        canShare = in.readInt() != 0;
        msgToShare = in.readString();
        linkToShare = in.readString();
        displayTime = in.readString();
        // pnid is copied as written, so the parent's default of -1 survives the round trip.
        pnid = in.readInt();
        isLocalNotification = in.readInt() != 0;
        isOpenedFromPush = in.readInt() != 0;
        isPushMsgClicked = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format that the Parcel constructor reads back.
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(channelName);
        dest.writeString(url);
        dest.writeString(category);
        dest.writeString(pushData);
        dest.writeString(imageUrl);
        dest.writeString(imageNameLocal);
        dest.writeInt(canShare ? 1 : 0);
        dest.writeString(msgToShare);
        dest.writeString(linkToShare);
        dest.writeString(displayTime);
        dest.writeInt(pnid);
        dest.writeInt(isLocalNotification ? 1 : 0);
        dest.writeInt(isOpenedFromPush ? 1 : 0);
        dest.writeInt(isPushMsgClicked ? 1 : 0);
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by its name CREATOR, and needs it to recreate the payload from an
     * intent extra.
     */
    public static final Creator<RGPushNotificationPayload> CREATOR = new Creator<RGPushNotificationPayload>() {
        @Override
        public RGPushNotificationPayload createFromParcel(Parcel in) {
            return new RGPushNotificationPayload(in);
        }

        @Override
        public RGPushNotificationPayload[] newArray(int size) {
            return new RGPushNotificationPayload[size];
        }
    };
}
