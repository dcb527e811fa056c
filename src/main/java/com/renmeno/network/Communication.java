package com.renmeno.network;

import com.renmeno.clientAPI.ClientServices;
import com.renmeno.clientAPI.SocketChannel;
import com.renmeno.clientAPI.XmlParser;
import com.renmeno.data.AppLogger;
import com.renmeno.data.ByteUtils;
import com.renmeno.data.TextSupplier;
import com.renmeno.error.ClientException;
import com.renmeno.xml.MessageListener;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 *	Contains the methods that allow implementing classes to communicate with the
 *	server.
 */
public final class Communication extends Thread implements TextSupplier
{
private SocketChannel channel = null;
private XmlParser parser = null;
private MessageListener listener = null;
private Object sendLock = new Object();
/**
 * Grows to the largest header or payload seen and never shrinks. The same array is handed to the
 * listener and overwritten by the next message, so its contents are valid only during onMessage.
 */
private byte[] receiveBuffer = new byte[1024];

/**
 * Package-visible and updated after each complete frame is sent or received.
 */
long lastSendTime;
long lastReceiveTime;

boolean connected = false;
//**************************************************************************
public Communication(ClientServices services, MessageListener listener)
{
    channel = services.getSocketChannel();
    parser = services.getXmlParser();
    
    this.listener = listener;
}
/**
 *  Connects to server on the specified host and port.
 *
 *  @param host the address of the server
 *  @param port - the port number on the host
 *
 *  @throws ClientException when there is an exception that occurs in connecting to
 * the specified host using the specified port
 */
public void connect(String host, int port, boolean binaryNetwork) throws ClientException
{
    // start() launches run() on this object. A Thread can be started only once, so a second
    // connect throws IllegalThreadStateException.
    channel.connect(host, port, binaryNetwork);

    connected = true;

    if (AppLogger.isInfoEnabled())
    {
        AppLogger.info("Connected");
    }

    lastReceiveTime = lastSendTime = System.currentTimeMillis();
    start();
}
//**************************************************************************
public void disconnect()
{
    // Cleared before closing, so the reader's failure on the closed channel is logged as a warning
    // instead of being reported as a lost connection.
    connected = false;

    channel.close();
    listener = null;
}
//*************************************************************************
/**
 *  Sends a message to the server.
 *
 *  @param header a String containing the message
 */
public void send(String header)
{
    sendMessage(header, 0, null, false);
}

/**
 *  Version of send() that sets the "flag" bit in the header.
 */
public void sendFlagged(String header)
{
    sendMessage(header, 0, null, true);
}

/**
 *  Sends a message with a binary payload to the server.
 *
 *  @param header a String containing the message
 * @param len lenght of the payload
 * @param payload bytes to be sent
 */
public void sendWithPayload(String header, int len, byte[] payload)
{
    sendMessage(header, len, payload, false);
}

/**
 *  Sends a message with the data that it needs.
 *
 *  @param header a String containing the contents of the message
 *  @param len length of a payload, if there is one
 *  @param payload byte array containing the payload, if there is one
 * @param flag whether to set the highest bit of the length field
 */
private void sendMessage(String header, int len, byte[] payload, boolean flag)
{
    // Serializes whole frames, so the words of concurrent senders never interleave.
    synchronized (sendLock)
    {
        try
        {
            byte[] headerData;

            try
            {
                headerData = header.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException encodingException)
            {
                encodingException.printStackTrace();
                throw new ClientException();
            }

            // The first word counts every byte after itself: the header-length word (4), the
            // header and the payload. A 10-byte header with a 100-byte payload gives 114.
            int frameLength = len + headerData.length + 4;

            if (flag)
            {
                // Setting the top bit makes the length word negative.
                frameLength |= (1 << 31);
            }

            if (headerData.length > 0)
            {
                        channel.write(ByteUtils.intToBytes(frameLength), 4);
                        channel.write(ByteUtils.intToBytes(headerData.length), 4);
                        channel.write(headerData, headerData.length);
                        // The payload is written only when len > 0, and payload must hold at least
                        // len bytes.
                        if(len > 0)
                            channel.write(payload, len);
            }
            else
            {
                // An empty header sends only this one word (top bit set, length zero). No
                // header-length word and no payload follow.
                channel.write(ByteUtils.intToBytes(Integer.MIN_VALUE), 4);
            }

            lastSendTime = System.currentTimeMillis();
        }
        catch (ClientException exception)
        {
            // Only the first failure while connected reports a lost connection. Later failures are
            // just logged.
            if (connected)
            {
                connected = false;
                AppLogger.warnWithCause("Communication.sendMsgWithHeader", exception);
                if(listener != null)
                    listener.onConnectionLost(LanguageStrings.getInstance().disconnectedMsg);
            }
            else
            {
                AppLogger.warnWithCause("Communication.sendMsgWithHeader - not connected", exception);
            }
        }
    }
}
/**
 *  Waits for the server to send messages.
 */
public void run()
{
    try
    {
        while (connected)
        {
                byte[] lengthBytes = new byte[4];

                // the first word (total length) is skipped, the second is the header length
                channel.read(lengthBytes, 4);

                channel.read(lengthBytes, 4);

                // Header bytes are decoded as UTF-8 and parsed as XML.
                int lenHeader = ByteUtils.bytesToInt(lengthBytes);

                // A negative length ends the receive loop.
                if (lenHeader < 0)
                {
                    AppLogger.error("waitAndReceiveMessages - invalid header length " + lenHeader);
                    throw new ClientException("invalid header length");
                }

                if (lenHeader > receiveBuffer.length)
                {
                    receiveBuffer = new byte[lenHeader];
                }

                channel.read(receiveBuffer, lenHeader);
                String headerText;
                try
                {
                    headerText = new String(receiveBuffer, 0, lenHeader, "UTF-8");
                }
                catch (UnsupportedEncodingException encodingException)
                {
                    throw new ClientException(encodingException.toString());
                }

                Document doc = parser.parse(headerText);
                int payloadSize = 0;
                // The binary_payload_size element gives the payload byte count. Without it, the
                // payload is 0 and nothing more is read.
                NodeList payloadSizeList = doc.getElementsByTagName("binary_payload_size");

                if (payloadSizeList.getLength() > 0)
                {
                    try
                    {
                        payloadSize = Integer.parseInt(payloadSizeList.item(0).getChildNodes().item(0).getNodeValue().trim());
                    }
                    catch (NumberFormatException exception)
                    {
                        AppLogger.error("waitAndReceiveMessages - invalid binary payload length" + payloadSizeList.item(0).getChildNodes().item(0).getNodeValue());
                        throw new ClientException("invalid binary payload length");
                    }

                    if (payloadSize < 0)
                    {
                        AppLogger.error("waitAndReceiveMessages - invalid binary payload length " + payloadSize);
                        throw new ClientException("invalid binary payload length");
                    }

                    if (payloadSize > receiveBuffer.length)
                    {
                        receiveBuffer = new byte[payloadSize];
                    }

                    channel.read(receiveBuffer, payloadSize);
                }

                lastReceiveTime = System.currentTimeMillis();

                if (listener != null)
                {
                    // Only the first payloadSize bytes belong to this message; the rest of the
                    // buffer may hold older data.
                    listener.onMessage(doc, receiveBuffer, payloadSize);
                }
        }
    }
    catch (ClientException e)
    {
        // Any failure ends the thread. A lost connection is reported only if the connection was
        // still marked connected.
        if (connected)
        {
            connected = false;
            AppLogger.errorWithCause("Communication.run", e);

            if (listener != null)
            {
                listener.onConnectionLost(LanguageStrings.getInstance().disconnectedMsg);
            }
        }
        else
        {
            AppLogger.warnWithCause("Communication.run - not connected", e);
        }
    }
}

/**
 * Reads a line straight from the channel, outside the framing used by run.
 */
public String getText() throws ClientException
{
    return channel.readLine();
}
}
