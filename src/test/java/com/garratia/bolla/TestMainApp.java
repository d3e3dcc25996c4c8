/*
 * Sets up the application under test before the app's own start-up code runs.
 */
package com.garratia.bolla;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;

import stubserver.StubServer;

/**
 * Host set-up that Robolectric puts in place of MainApp (it picks "Test" + the application's
 * name): points the app at a replacement server on this machine, keeps the Facebook SDK's
 * background bind from failing, and lets Parse (set up once a JVM) be set up again for each test.
 * MainApp.onCreate then runs unchanged.
 */
public class TestMainApp extends MainApp {

    public static final String SERVER_PROPERTY = "bolla.server.url";

    @Override
    public void onCreate() {
        // The property is set only once per JVM, so every later application instance reuses the
        // first server's address.
        if (System.getProperty(SERVER_PROPERTY) == null) {
            try {
                System.setProperty(SERVER_PROPERTY, StubServer.start(0).getBaseUrl());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // With this action declared unbindable, bindService for it returns false.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        try {
            // Both resets are private, so they are reached through reflection; the
            // ParseCorePlugins reset is an instance method and is called on its singleton.
            Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
            reset.setAccessible(true);
            reset.invoke(null);
            Class<?> corePlugins = Class.forName("com.parse.ParseCorePlugins");
            Method resetCore = corePlugins.getDeclaredMethod("reset");
            resetCore.setAccessible(true);
            Method instance = corePlugins.getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            resetCore.invoke(instance.invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // super.onCreate comes last, so the app sees both the server property and the reset Parse
        // state.
        super.onCreate();
    }
}
