package com.zallator.meddocket.cms;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

import clinicservice.ClinicServer;

/**
 * The stand-in web service for the tests: started once, in-process, on the port that the build
 * reserves (system property "stub.port"; "cms.service.host" points the app at it).
 */
public final class TestServer {

	private static ClinicServer server;

	private TestServer() {
	}

	public static synchronized ClinicServer get() {
		if (server == null) {
			try {
				server = ClinicServer.start(Integer.getInteger("stub.port", 0), Paths.get("stubs/seed.json"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.setProperty("cms.service.host", "http://127.0.0.1:" + server.port() + "/");
		}
		return server;
	}
}
