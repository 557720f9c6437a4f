// Stand-in for the RongCloud IM push notification: the IM service can't be had here; the app only takes it as a parameter.
package io.rong.notification;

public class PushNotificationMessage {
}
