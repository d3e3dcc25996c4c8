/*
 * Runs the app against a server. Unless an address is given, it starts a StubServer and publishes
 * the server's base URL in the bolla.server.url property. It then runs StartHost through JUnit,
 * prints any failure traces, stops the server it started, and exits with 0 on success or 1
 * otherwise.
 */
package com.garratia.bolla.start;

import java.io.IOException;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import stubserver.StubServer;

/**
 * Starts the replacement server on this machine, then the app under Robolectric as its host
 * (StartHost), which prints each screen and saves it as a PNG.
 * Views to click, or to type into, come in -Dstart.clicks: "id_name,id_name=text,...".
 */
public class Start {

    public static void main(String[] args) throws IOException {
        // -Dstart.server: the address of a replacement server already running (its data outlives a start)
        String given = System.getProperty("start.server", "");
        // A server is started only when no address was given; its port comes from -Dport and
        // defaults to 0.
        StubServer server = given.isEmpty() ? StubServer.start(Integer.getInteger("port", 0)) : null;
        // StartHost runs in the same JVM, so it sees this property.
        System.setProperty("bolla.server.url", server == null ? given : server.getBaseUrl());
        System.out.println("Replacement server at " + System.getProperty("bolla.server.url"));
        Result result = new JUnitCore().run(StartHost.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        if (server != null) {
            server.stop();
        }
        // System.exit ends the JVM even if other threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
