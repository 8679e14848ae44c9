package com.dalladex.clonefoto.stubs;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stand-in for the maker's promo server, which can't be reached from here. It serves on
 * 127.0.0.1 the two app lists that MANBOC reads (firstscreen_Smarty.xml for the start screen,
 * exitad_new.xml for the exit grid) and an icon PNG for every app they name. start() sets the
 * "clonefoto.server" property, MANBOC's server setting, to this server.
 */
public class PromoServer {
    public static final String[] MAIN_APPS = {"Sky Painter", "Face Mixer", "Retro Cam"};
    public static final String[] EXIT_APPS = {"Photo Frames", "Collage Maker", "Sketch Pad", "Sticker Shop"};

    private static String address;

    public static synchronized String start() throws IOException {
        if (address == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            address = "http://127.0.0.1:" + server.getAddress().getPort();
            serve(server, "/maneditor/firstscreen_Smarty.xml", list("main", MAIN_APPS), "text/xml");
            serve(server, "/exitads/exitad_new.xml", list("exit", EXIT_APPS), "text/xml");
            for (int i = 0; i < MAIN_APPS.length + EXIT_APPS.length; i++) {
                serve(server, "/icons/" + i + ".png", icon(i), "image/png");
            }
            server.start();
        }
        System.setProperty("clonefoto.server", address);
        return address;
    }

    /** The store package of the app at that place in a list. */
    public static String apkId(String list, int index) {
        return "com.example." + list + index;
    }

    private static byte[] list(String name, String[] apps) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<applications>\n");
        int firstIcon = name.equals("main") ? 0 : MAIN_APPS.length;
        for (int i = 0; i < apps.length; i++) {
            xml.append("  <application><apkid>").append(apkId(name, i)).append("</apkid><appname>").append(apps[i])
                    .append("</appname><imageurl>").append(address).append("/icons/").append(firstIcon + i)
                    .append(".png</imageurl></application>\n");
        }
        return xml.append("</applications>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A solid square in a colour of its own for each app. */
    private static byte[] icon(int index) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int colour = java.awt.Color.HSBtoRGB(index / 7f, 0.7f, 0.9f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void serve(HttpServer server, String path, byte[] body, String type) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }
}
