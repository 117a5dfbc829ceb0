/*
 * Forwards Firebase push callbacks to two wrapped messaging services, which the constructor
 * creates in this order: an Iterable one, then a React Native push listener. New tokens go to
 * both. Incoming messages first go to Iterable's static handler, and reach the delegates only when
 * it returns false. Before each delegated call, reflection sets the delegate's base context field
 * to this proxy.
 */
package com.jalvinia.JalviNiaSaaS;

import com.dieam.reactnativepushnotification.modules.RNPushNotificationListenerService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.iterable.iterableapi.IterableFirebaseMessagingService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FirebaseMessagingServiceProxy extends FirebaseMessagingService {

    private List messagingServices;

    public FirebaseMessagingServiceProxy() {
        // The list is raw, so items are cast back to FirebaseMessagingService inside each lambda.
        messagingServices = new ArrayList(2);
        messagingServices.add(new IterableFirebaseMessagingService());
        messagingServices.add(new RNPushNotificationListenerService(this));
    }

    @Override
    public void onNewToken(final String token) {
        delegate(item -> {
            FirebaseMessagingService svc = (FirebaseMessagingService) item;
            injectContext(svc);
            svc.onNewToken(token);
        });
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {

        if (IterableFirebaseMessagingService.handleMessageReceived(this, message)) {
            IterableFirebaseMessagingService.handleMessageReceived(this, message);
        } else {
            // Reached only when the Iterable handler returns false for this message.
            delegate(item -> {
                FirebaseMessagingService svc = (FirebaseMessagingService) item;
                injectContext(svc);
                svc.onMessageReceived(message);
            });
        }
    }

    /**
     * Runs the action on each delegate in insertion order, and an exception from one skips the
     * rest.
     */
    private void delegate(GCAction1 action) {
        for (Object item : messagingServices) {
            action.run(item);
        }
    }

    // The delegated services are never attached by the system, so give them this service as their base context.
    private void injectContext(FirebaseMessagingService svc) {
        setField(svc, "mBase", this);
    }

    /**
     * Looks up the field on the object's own class, then walks up through superclasses until a
     * declaration is found.
     */
    private boolean setField(Object object, String fieldName, Object fieldValue) {
        Field field = null;
        try {
            field = object.getClass().getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
        }
        Class superClass = object.getClass().getSuperclass();
        while (field == null && superClass != null) {
            try {
                field = superClass.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                superClass = superClass.getSuperclass();
            }
        }
        if (field == null) {
            // The name was not declared anywhere in the hierarchy, and callers ignore this result.
            return false;
        }
        field.setAccessible(true);
        try {
            field.set(object, fieldValue);
            return true;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    interface GCAction1 {
        void run(Object item);
    }
}
