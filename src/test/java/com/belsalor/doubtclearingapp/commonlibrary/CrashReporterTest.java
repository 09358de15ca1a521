/*
 * Checks that an uncaught exception is sent to the server as a crash report, shown to the user as
 * an alert, and ends the process. CrashScenario runs through JUnitCore in a child JVM, so the
 * handler's exit does not end this run. The test does not extend ServerTest, so it starts and
 * stops its own seeded DoubtServer on the port from strings.xml.
 */
package com.belsalor.doubtclearingapp.commonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belsalor.doubtclearingapp.ServerTest;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.DoubtServer;

public class CrashReporterTest {

    @Test
    public void uncaughtExceptionIsReportedShownAndEndsTheProcess() throws Exception {
        DoubtServer server = DoubtServer.start(ServerTest.port(), Paths.get("stubs/server/seed.json"));
        try {
            List<String> command = new ArrayList<>();
            command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
            command.add("-Drobolectric.usePreinstrumentedJars=false");
            // maven.repo.local is passed on only when it is set, so the child JVM gets the same
            // value as this one.
            if (System.getProperty("maven.repo.local") != null) {
                command.add("-Dmaven.repo.local=" + System.getProperty("maven.repo.local"));
            }
            command.add("-cp");
            command.add(System.getProperty("java.class.path"));
            command.add("org.junit.runner.JUnitCore");
            command.add(CrashScenario.class.getName());
            // Errors are merged into standard output, and the output is read to its end before
            // waitFor, so a full pipe cannot stall the child.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // JUnitCore exits with 0 or 1. Status 255 shows that the crash handler ended the child
            // before the scenario's 30-second sleep ran out.
            assertEquals(output, 255, process.waitFor());
            assertTrue(output, output.contains("ALERT: We have a problem with the app."));
            // Exactly one report must reach the server, and it must name the thrown exception with
            // its message.
            assertEquals(1, server.crashReports().size());
            assertTrue(server.crashReports().get(0).contains("IllegalStateException: crash in a screen"));
        } finally {
            server.stop();
        }
    }
}
