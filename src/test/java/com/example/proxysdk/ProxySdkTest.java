package com.example.proxysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import host.RecordingProxy;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.http.client.methods.HttpGet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProxySdkTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final ProxySdk sdk = ProxySdk.getInstance();

    /**
     * Starts an FTP server on loopback with the single user racer/secret, whose home is the given
     * folder; the caller must stop it.
     */
    private FtpServer ftpServer(File home, int port) throws Exception {
        BaseUser user = new BaseUser();
        user.setName("racer");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        factory.getUserManager().save(user);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        FtpServer server = factory.createServer();
        server.start();
        return server;
    }

    @Test
    public void ftpDownloadsTheFileOnlyWithTheRightPassword() throws Exception {
        File home = folder.newFolder("home");
        new File(home, "tracks").mkdir();
        Files.write(new File(home, "tracks/alps.dat").toPath(), "alpine track".getBytes());
        File save = folder.newFolder("save");
        int port;
        // Port 0 lets the system pick a free port; the socket is closed only so the FTP server can
        // bind the same number.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        FtpServer server = ftpServer(home, port);
        try {
            // A wrong password must return false and leave no file in the save folder. No proxy
            // host is given here (null) or below (empty), with port 0, so both must mean
            // connecting straight to the server.
            assertFalse(sdk.ftpProxy("127.0.0.1", port, null, 0, "racer", "wrong", "/tracks", "alps.dat", save.getPath()));
            assertFalse(new File(save, "alps.dat").exists());
            assertTrue(sdk.ftpProxy("127.0.0.1", port, "", 0, "racer", "secret", "/tracks", "alps.dat", save.getPath()));
            assertEquals("alpine track", new String(Files.readAllBytes(new File(save, "alps.dat").toPath())));
        } finally {
            server.stop();
        }
    }

    @Test
    public void socketGoesStraightWithoutProxyAndFailsThroughADeadOne() throws Exception {
        // The dead socket is opened only to learn a port number, then closed so that nothing
        // listens there.
        try (ServerSocket destination = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
             ServerSocket dead = new ServerSocket(0)) {
            int deadPort = dead.getLocalPort();
            dead.close();
            Socket socket = sdk.getProxySocket("127.0.0.1", destination.getLocalPort(), null, 0, 1000);
            try (Socket accepted = destination.accept()) {
                // The accepted peer port equals the client's local port only if the socket reached
                // the destination directly.
                assertEquals(socket.getLocalPort(), accepted.getPort());
            }
            socket.close();
            // A proxy port with no listener must give null, not an exception.
            assertNull(sdk.getProxySocket("127.0.0.1", destination.getLocalPort(), "127.0.0.1", deadPort, 1000));
        }
    }

    @Test
    public void httpGoesThroughTheGivenProxyOrStraight() throws Exception {
        // Port 0 picks a free port; the same server acts as the proxy for the game.invalid
        // requests and as the destination for the direct ones.
        RecordingProxy proxy = new RecordingProxy(0);
        try {
            // Names under .invalid never resolve, so a 200 here can only come through the proxy.
            HttpURLConnection connection = sdk.getProxyHttpUrlConnection(new URL("http://game.invalid/a"), "127.0.0.1", proxy.port());
            assertEquals(200, connection.getResponseCode());
            sdk.getProxyHttpClient("127.0.0.1", proxy.port()).execute(new HttpGet("http://game.invalid/b"));
            connection = sdk.getProxyHttpUrlConnection(new URL("http://127.0.0.1:" + proxy.port() + "/c"), null, 0);
            assertEquals(200, connection.getResponseCode());
            sdk.getProxyHttpClient("", 0).execute(new HttpGet("http://127.0.0.1:" + proxy.port() + "/d"));

            // A proxied request line carries the absolute URL, a direct one only the path; that is
            // how a and b are told apart from c and d.
            assertEquals("[http://game.invalid/a, http://game.invalid/b, /c, /d]", proxy.targets.toString());
        } finally {
            proxy.stop();
        }
    }
}
