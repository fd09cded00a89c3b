/*
 * Stand-in for Amazon EC2, used for running and testing Cloud Studio here. It answers the EC2 Query
 * API (version 2009-04-04, as sent by typica 1.6) over HTTPS at path /, with GET or form POST, and
 * keeps its state in memory (see EC2Cloud). Signatures are not checked: any AWSAccessKeyId works.
 *
 * Settings (system properties):
 *   ec2.port               HTTPS port (443)
 *   ec2.keystore           PKCS12 keystore with the server key and certificate (required)
 *   ec2.keystore.password  its password ("")
 *   ec2.images             the public images file (stubs/ec2-images.txt)
 *   ec2.owner              the caller's account number (123456789012)
 *   ec2.hosts              a hosts file rewritten on every change: ec2.hosts.base's lines, then one
 *                          line per instance public DNS name (none when unset)
 *   ec2.hosts.base         the file whose lines start ec2.hosts (none when unset)
 *   ec2.delay              milliseconds each transition takes (3000)
 *   ec2.keep               milliseconds a terminated instance stays listed (60000)
 * One line per request goes to stdout: the action and its result or error code.
 */
package com.talleno.studio.stubs.ec2;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.Instant;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class EC2StandIn {

    private final EC2Cloud cloud;

    private EC2StandIn(EC2Cloud cloud) {
        this.cloud = cloud;
    }

    public static void main(String[] args) throws Exception {
        String keystore = System.getProperty("ec2.keystore");
        if (keystore == null) {
            System.err.println("Set -Dec2.keystore=FILE.p12 (and -Dec2.keystore.password=...)");
            System.exit(2);
        }
        char[] password = System.getProperty("ec2.keystore.password", "").toCharArray();
        int port = Integer.getInteger("ec2.port", 443);
        Path images = Path.of(System.getProperty("ec2.images", "stubs/ec2-images.txt"));
        String owner = System.getProperty("ec2.owner", "123456789012");
        String hosts = System.getProperty("ec2.hosts");
        String hostsBase = System.getProperty("ec2.hosts.base");
        long delay = Long.getLong("ec2.delay", 3000);
        long keep = Long.getLong("ec2.keep", 60000);

        EC2Cloud cloud = new EC2Cloud(owner, delay, keep, hosts == null ? null : Path.of(hosts),
                hostsBase == null ? null : Path.of(hostsBase));
        cloud.loadImages(images);
        cloud.advance();

        HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(Path.of(keystore), password)));
        server.createContext("/", new EC2StandIn(cloud)::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();

        ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
        clock.scheduleWithFixedDelay(cloud::advance, 250, 250, TimeUnit.MILLISECONDS);

        System.out.println("EC2 stand-in on https port " + port + ", owner " + owner + ", images from " + images
                + ", delay " + delay + " ms, keep " + keep + " ms, hosts file " + (hosts == null ? "none" : hosts));
    }

    private static SSLContext sslContext(Path keystore, char[] password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String requestId = UUID.randomUUID().toString();
        String action = "-";
        int status = 200;
        String body;
        try {
            Params params = new Params();
            params.addForm(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();
            if ("POST".equals(method))
                params.addForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (params.get("Action") != null)
                action = params.get("Action");
            if (!"GET".equals(method) && !"POST".equals(method))
                throw new EC2Error("InvalidHttpRequest", "The HTTP method " + method + " is not supported; use GET or POST");
            if (!"/".equals(exchange.getRequestURI().getPath()))
                throw new EC2Error("InvalidHttpRequest", "There is nothing at " + exchange.getRequestURI().getPath() + "; requests go to /");
            body = cloud.perform(params.require("Action"), params, requestId);
            log(action + " OK");
        } catch (EC2Error e) {
            status = 400;
            body = Xml.error(e.getCode(), e.getMessage(), requestId);
            log(action + " " + e.getCode() + ": " + e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = Xml.error("InternalError", "The stand-in failed: " + e, requestId);
            log(action + " InternalError: " + e);
            e.printStackTrace();
        }
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static void log(String line) {
        System.out.println(Instant.now() + " " + line);
    }
}
