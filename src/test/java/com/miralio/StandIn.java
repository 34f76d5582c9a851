package com.miralio;

import com.miralio.util.Constants;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import standin.StandInServer;

/** The stand-in content server of stubs/server, started once on the address Constants names. */
public final class StandIn {
    private static StandInServer server;

    public static synchronized StandInServer server() throws IOException {
        if (server == null) {
            server = new StandInServer(new File("stubs/server/data"), URI.create(Constants.SERVER_URL).getPort());
        }
        return server;
    }
}
