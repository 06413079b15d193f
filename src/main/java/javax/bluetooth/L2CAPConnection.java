/*
 * Describes a packet link: send and receive move whole packets bounded by the transmit and receive
 * MTUs, and ready tells whether a packet is waiting.
 */
package javax.bluetooth;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * An L2CAP link: packets keep their boundaries.
 */
public interface L2CAPConnection extends Connection {
    public int getTransmitMTU() throws IOException;

    public int getReceiveMTU() throws IOException;

    public void send(byte[] data) throws IOException;

    public int receive(byte[] inBuf) throws IOException;

    public boolean ready() throws IOException;
}
