/*
 * Sets up process-wide libraries once at app start: OneSignal push, the FontAwesome icon module
 * and Fresco image loading. A notification that arrives while the app is in the foreground becomes
 * a price-update message on the event bus, and the main activity answers it with an alert sound.
 */
package com.calsatia.chinhuaheng.main;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.calsatia.chinhuaheng.common.BusMessage;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

import org.greenrobot.eventbus.EventBus;

public class CHHApplication extends Application {
    private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";

    @Override
    public void onCreate() {
        super.onCreate();

        // OneSignal Initialization
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        OneSignal.initWithContext(this);
        OneSignal.setAppId(ONESIGNAL_APP_ID);

        OneSignal.setNotificationWillShowInForegroundHandler(new OneSignal.OSNotificationWillShowInForegroundHandler() {
            @Override
            public void notificationWillShowInForeground(OSNotificationReceivedEvent event) {
                EventBus.getDefault().post(new BusMessage.GoldUpdate("", "price_update"));
            }
        });


        Iconify.with(new FontAwesomeModule());
        Fresco.initialize(this);
    }
}
