package com.hichip;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Replacement for the camera maker's smart-config library. While started it sends the Wi-Fi
 * name, password and auth mode twice a second to UDP port 10088 of the loopback camera addresses
 * (127.0.0.2 to 127.0.0.17), where a camera waiting for its Wi-Fi settings picks them up.
 */
public class HiSmartWifiSet {
    private static Thread sSender;

    public static synchronized int HiStartSmartConnection(String ssid, String password, byte authMode) {
        HiStopSmartConnection();
        final byte[] msg = ("SMARTWIFI\n" + authMode + "\n" + ssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
        sSender = new Thread(new Runnable() {
            public void run() {
                try (DatagramSocket socket = new DatagramSocket()) {
                    while (!Thread.currentThread().isInterrupted()) {
                        for (int i = 2; i < 18; i++) {
                            socket.send(new DatagramPacket(msg, msg.length, InetAddress.getByName("127.0.0." + i), 10088));
                        }
                        Thread.sleep(500);
                    }
                } catch (IOException | InterruptedException e) {
                    // stopped
                }
            }
        }, "smart wifi");
        sSender.setDaemon(true);
        sSender.start();
        return 0;
    }

    public static synchronized int HiStopSmartConnection() {
        if (sSender != null) {
            sSender.interrupt();
            sSender = null;
        }
        return 0;
    }
}
