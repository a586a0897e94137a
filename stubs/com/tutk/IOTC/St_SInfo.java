package com.tutk.IOTC;

/**
 * Replacement for the P2P SDK's session information: how a session is connected and to whom.
 * Mode 2 is a LAN session, the only kind the loopback replacement makes.
 */
public class St_SInfo {
    public byte Mode;
    public String RemoteIP = "";
}
