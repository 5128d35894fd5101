/*
 * Tests the proxy code under Robolectric against real local endpoints. The delay test serves 204
 * replies over HTTP as the probe target and runs v2ray with a VLESS inbound, then issues commands
 * through Start and reads the lines sent to the Dart side, from which delay takes the number. The
 * config test builds a config from a VLESS link and looks for the link's fields in it.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import proxyconfig.ProxyConfig;
import workcore.Result;

@RunWith(RobolectricTestRunner.class)
public class XrayTest {
    static final String ID = "6f3c9a4e-1b2d-4c5e-8f70-9a1b2c3d4e5f";

    /**
     * Clears older lines so a stale reply is not read, then takes token 3 of the reply line (kind,
     * channel, method, value): "reply flutter_ralsavo getServerDelay 42" gives 42.
     */
    long delay(Start s, String method, String arguments) throws Exception {
        s.dart.received.clear();
        s.run("call flutter_ralsavo " + method + " " + arguments);
        return Long.parseLong(s.await("reply").split(" ")[3]);
    }

    @Test
    public void delaysThroughAVlessServer() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        http.start();
        int port;
        // Borrows a free port by binding to 0 and closing the socket, so v2ray can listen on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        File config = File.createTempFile("vless", ".json");
        Files.writeString(config.toPath(), "{\"inbounds\":[{\"listen\":\"127.0.0.1\",\"port\":" + port + ",\"protocol\":\"vless\","
                + "\"settings\":{\"clients\":[{\"id\":\"" + ID + "\"}],\"decryption\":\"none\"}}],\"outbounds\":[{\"protocol\":\"freedom\"}]}");
        Process server = new ProcessBuilder("v2ray", "-config", config.getPath()).start();
        try {
            Start s = new Start();
            s.launch();
            String link = "vless://" + ID + "@127.0.0.1:" + port + "?type=tcp&encryption=none#local";
            String url = ",\"url\":\"http://127.0.0.1:" + http.getAddress().getPort() + "/\"}";
            assertTrue(delay(s, "getServerDelay", "{\"config\":\"" + link + "\"" + url) >= 0);
            // Changing the id's first four characters to 0000 gives a user the server does not
            // know, so the delay must be -1.
            assertEquals(-1, delay(s, "getServerDelay", "{\"config\":\"" + link.replace("6f3c", "0000") + "\"" + url));
            s.run("call flutter_ralsavo saveConfig {\"config\":\"" + link + "\"}");
            s.run("call flutter_ralsavo startService");
            s.run("service run");
            s.run("wait 1500");
            // substring(1) drops the leading comma, so the fragment becomes a whole JSON object:
            // {"url":...}.
            assertTrue(delay(s, "getConnectedServerDelay", "{" + url.substring(1)) >= 0);
            s.run("service stop");
            s.bare();
            s.run("call flutter_ralsavo getConnectedServerDelay {}");
            assertEquals("error flutter_ralsavo getConnectedServerDelay NO_ACTIVITY No activity is attached", s.await("error"));
        } finally {
            server.destroy();
            http.stop(0);
        }
    }

    @Test
    public void configTakesTheLinkFields() throws Exception {
        String config = Result.buildConfig(new ProxyConfig(1080, 1081, 1082, 0, "vless://" + ID
                + "@example.org:443?type=ws&security=tls&sni=cdn.example.org&encryption=none&flow=xtls-rprx-vision#name"), new File("/w")).toString();
        // Matched as exact text, so key order and escaped slashes must match the printed config.
        for (String part : new String[] {"\"access\":\"\\/w\\/xray.log\"", "\"address\":\"example.org\",\"port\":443,\"users\":[{\"id\":\"" + ID
                + "\",\"encryption\":\"none\",\"flow\":\"xtls-rprx-vision\"}]", "{\"network\":\"ws\",\"security\":\"tls\",\"tlsSettings\":{\"serverName\":\"cdn.example.org\"}}"}) {
            assertTrue(part, config.contains(part));
        }
    }
}
