package com.tutk.IOTC;

/**
 * Replacement for the P2P SDK's LAN search answer: the camera's UID and address as zero-padded
 * bytes, and the port of its session service.
 */
public class st_LanSearchInfo {
    public byte[] UID = new byte[21];
    public byte[] IP = new byte[47];
    public int port;
}
