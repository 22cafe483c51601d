package com.briroto.android.net;

import static org.junit.Assert.*;

import com.briroto.android.StubServerTest;
import com.briroto.android.api.Session;
import com.briroto.stub.DiagnosticsApi;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest extends StubServerTest
{
    private DiagnosticsApi api;

    @Before
    public void addDiagnostics() throws Exception
    {
        api = server.add(new DiagnosticsApi(server.getConfig().getString("logging_url")));
    }

    /** The log keeps a process's sessions apart: a new process starts with none. */
    private static void newProcess() throws Exception
    {
        java.lang.reflect.Field sessions = DiagLog.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        sessions.set(null, null);
    }

    private static String read(String path)
    {
        try { return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8); }
        catch (java.io.IOException e) { return ""; }
    }

    @Test
    public void logLevelsWriteTheLogFile() throws Exception
    {
        Session session = signIn();
        session.setLoggingLevels(DiagLog.NOTICE, DiagLog.NOTICE);
        ((AppContext) session).getTicketStatus().doPost();
        assertTrue(waitUntil(() -> read(session.getLogFile()).contains("users/self/tickets") && read(session.getLogFile()).contains("succeeded")));
        session.stop();
    }

    @Test
    public void crashIsReportedAndUploadedOnTheNextStart() throws Exception
    {
        newProcess();
        Session first = signIn();
        assertTrue(waitUntil(() -> server.count("config") == 1));
        Thread crashing = new Thread(() -> { throw new IllegalStateException("test crash"); });
        crashing.start();
        crashing.join();
        first.stop();
        assertTrue(api.getUploads().isEmpty());

        newProcess();
        Session next = start();
        assertTrue(server.getCalls().toString(), waitUntil(() -> !api.getUploads().isEmpty()));
        Map.Entry<String, String> upload = api.getUploads().entrySet().iterator().next();
        assertTrue(upload.getKey(), upload.getKey().matches("android_api_error/.*\\.err"));
        assertTrue(upload.getValue(), upload.getValue().contains("java.lang.IllegalStateException"));
        assertTrue(upload.getValue().contains("test crash"));
        next.stop();
    }
}
