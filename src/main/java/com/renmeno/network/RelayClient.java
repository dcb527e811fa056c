package com.renmeno.network;

import com.renmeno.android.RemoteControlManager;
import com.renmeno.android.lib.ClientBridge;
import com.renmeno.clientAPI.ClientServices;
import com.renmeno.clientAPI.MessageQueueLock;
import com.renmeno.clientAPI.XmlParser;
import com.renmeno.data.AppLogger;
import com.renmeno.data.XmlWriter;
import com.renmeno.error.ClientException;
import com.renmeno.xml.MessageListener;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The device's side of a remote support session. It connects to the relay named by the settings
 * (host:port, resolving the host first unless that is turned off), sends the PIN, keeps the link
 * alive and reconnects once when it drops, and handles what the support agent sends: file_get,
 * chat, draw / draw_clear, pause / resume, app_policy and disconnect. Every message is an XML
 * document &lt;msg&gt;&lt;header&gt;name&lt;/header&gt;...&lt;/msg&gt; framed by Communication.
 * While the session is paused, the agent's messages other than resume and disconnect are dropped
 * and no screen is sent.
 */
public final class RelayClient implements MessageListener {
    /**
     * Used when the host setting has no :port part.
     */
    private static final int DEFAULT_PORT = 8482;

    /**
     * running ends the keep-alive loop; closed lets closeClient run only once; closing marks a
     * disconnect this side began.
     */
    boolean running = true;
    boolean closed = false;
    private boolean closing = false;
    boolean passwordFieldFocused = false;
    boolean screenBlocked = false;
    boolean inputBlocked = false;
    boolean fileTransferCancelled = false;
    String blockedApplication = null;

    /** 1 while the session is active, 2 while it is paused. */
    int sessionState = 1;
    /**
     * In milliseconds; one minute when the settings have no keepAlive element.
     */
    long keepAliveInterval = 60000L;
    /**
     * Refreshed on connect, on a lost link and on each message from the relay.
     */
    long lastActivityTime = System.currentTimeMillis();

    /**
     * All three roles are filled by the same bridge given to the constructor.
     */
    final ClientBridge container;
    final ClientBridge applicationManager;
    final ClientBridge screenCapture;
    final ClientServices factory;
    final XmlParser xmlParser;
    Communication messageChannel;
    final ConnectionState connectionState = new ConnectionState();
    final Hashtable<String, String> approvedApplications = new Hashtable<String, String>();
    final Vector<String> approvalRequiredIds = new Vector<String>();
    final PermissionPolicy policySettings = new PermissionPolicy();

    private final HostConfig hostConfig;
    private final String version;
    private final MessageQueueThread messageQueue;
    /**
     * Compares keys by identity, so each received Document finds its own payload.
     */
    private final IdentityHashMap<Document, byte[]> payloads = new IdentityHashMap<Document, byte[]>();
    private final StringBuilder chatHistory = new StringBuilder();
    private boolean resolve = true;
    private String pinCode;
    private String imei;
    private String host;
    private int port = DEFAULT_PORT;

    /**
     * Only reads settings and texts; nothing connects until registerListener.
     */
    public RelayClient(ClientBridge bridge, ClientServices services, Document settings, Document texts, String version)
            throws ClientException {
        this.container = bridge;
        this.applicationManager = bridge;
        this.screenCapture = bridge;
        this.factory = services;
        this.xmlParser = services.getXmlParser();
        this.version = version;
        this.hostConfig = new HostConfig(settings, xmlParser);
        if (texts != null) {
            LanguageStrings.getInstance().loadLanguagePack(texts, xmlParser, Locale.getDefault().getLanguage());
        }
        // keepAlive is given in seconds
        NodeList keepAlive = settings.getElementsByTagName("keepAlive");
        if (keepAlive.getLength() > 0) {
            // Seconds to ms: "30" gives 30000, a ping every 10000 ms; a non-number throws
            // NumberFormatException from here.
            keepAliveInterval = Long.parseLong(xmlParser.getNodeText(keepAlive.item(0)).trim()) * 1000L;
        }
        this.messageQueue = new MessageQueueThread(this, new QueueLock());
    }

    /**
     * Connection states go to the listener; the session starts connecting.
     */
    public void registerListener(ClientBridge listener) {
        // Set before the session thread starts, so the first state change reaches the listener.
        connectionState.setListener(listener);
        new Thread("RelaySession") {
            @Override
            public void run() {
                runSession();
            }
        }.start();
    }

    /**
     * Resolve, connect under a timeout, start the watch threads, then ping until running is
     * cleared.
     */
    private void runSession() {
        host = hostConfig.host.trim();
        // Splits at the last colon: "relay:9000" gives host relay and port 9000; with no colon the
        // port stays 8482.
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        if (resolve) {
            setState(2);
            try {
                // The address is discarded; the lookup only checks the name before the timed
                // connect.
                InetAddress.getByName(host);
            } catch (Exception e) {
                closeClient(LanguageStrings.getInstance().resolveErrorMsg, true, 1024);
                return;
            }
        }
        setState(16);
        // Interrupted after connect either way, so an interrupt must stop it.
        Thread timeout = new ConnectTimeoutThread(this, "RelayConnectTimeout");
        timeout.start();
        try {
            connect();
        } catch (ClientException e) {
            AppLogger.warnWithCause("RelayClient.connect", e);
            timeout.interrupt();
            closeClient(LanguageStrings.getInstance().tcpConnectErrorMsg, true, 1024);
            return;
        }
        timeout.interrupt();
        new CheckConnectionThread(this).start();
        new ApplicationPolicyThread(this).start();
        // An empty frame every third of the keep-alive interval; the relay answers it.
        while (running) {
            try {
                // With the default 60000 ms a frame goes out every 20000 ms.
                Thread.sleep(keepAliveInterval / 3);
            } catch (InterruptedException e) {
            }
            // Read once, since a reconnect may replace messageChannel between the check and the
            // send; running is checked again so no ping follows a close during the sleep.
            Communication channel = messageChannel;
            if (running && channel != null && channel.connected) {
                channel.send("");
            }
        }
    }

    private void connect() throws ClientException {
        Communication channel = new Communication(factory, this);
        channel.connect(host, port, true);
        // Published only once connected, so send never writes to a channel still connecting; each
        // link, first or reconnect, gets a new Communication.
        messageChannel = channel;
        lastActivityTime = System.currentTimeMillis();
        // hello is the first message on every link; the PIN follows the connected state.
        XmlWriter hello = message("hello");
        hello.writeTextElement("version", version);
        if (imei != null) hello.writeTextElement("imei", imei);
        send(hello);
        setState(32);
        if (pinCode != null) sendPin();
    }

    /**
     * Opens <msg> and adds the header; send closes <msg>, so send each writer only once.
     */
    private static XmlWriter message(String header) {
        XmlWriter xml = new XmlWriter();
        xml.startTag("msg");
        xml.writeTextElement("header", header);
        return xml;
    }

    private void send(XmlWriter xml) {
        xml.endTag("msg");
        Communication channel = messageChannel;
        // With no connected channel the message is dropped, not queued.
        if (channel != null && channel.connected) channel.send(xml.toString());
    }

    private void setState(int state) {
        connectionState.setState(state);
        XmlWriter xml = message("state");
        xml.writeTextElement("state", connectionState.toString());
        send(xml);
    }

    public int getState() {
        return connectionState.getState();
    }

    private void sendPin() {
        XmlWriter xml = message("pin");
        xml.writeTextElement("pin", pinCode);
        send(xml);
    }

    public void setPinCode(String pin) {
        pinCode = pin;
        if (connectionState.isConnected()) sendPin();
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * A support SMS holds a link whose pin parameter is the session's PIN.
     */
    public void handleWakeupSms(String sms) {
        // Takes the first ?pin= or &pin= and its letters, digits and underscores: "?id=3&pin=4711"
        // gives 4711.
        Matcher pin = Pattern.compile("[?&]pin=(\\w+)").matcher(sms);
        if (pin.find()) setPinCode(pin.group(1));
    }

    public void disableResolve() {
        resolve = false;
    }

    public void pauseSession() {
        // Set before the relay is told, so agent messages are dropped from here on.
        sessionState = 2;
        RemoteControlManager.getInstance().setPaused(true);
        send(message("pause"));
        container.showMessage(LanguageStrings.getInstance().pauseMsg);
    }

    public void resumeSession() {
        sessionState = 1;
        RemoteControlManager.getInstance().setPaused(false);
        send(message("resume"));
        container.showMessage(LanguageStrings.getInstance().resumeMsg);
    }

    /**
     * The user's chat line goes to the agent.
     */
    public void sendMessage(String text) {
        synchronized (chatHistory) {
            chatHistory.append(LanguageStrings.getInstance().meLabel).append(": ").append(text).append('\n');
        }
        // The line is kept in the history even when the send is dropped.
        XmlWriter xml = message("chat");
        xml.writeTextElement("text", text);
        send(xml);
        container.onChat();
    }

    public String getChatHistory() {
        synchronized (chatHistory) {
            return chatHistory.toString();
        }
    }

    /**
     * A screen image goes to the agent, unless the session is paused or the app in front is
     * blocked.
     */
    public void sendScreen(byte[] image, int length) {
        if (sessionState == 2 || screenBlocked) return;
        XmlWriter xml = message("screen");
        // Tells the other side how many image bytes follow the XML.
        xml.writeIntElement("binary_payload_size", length);
        xml.endTag("msg");
        Communication channel = messageChannel;
        if (channel != null && channel.connected) channel.sendWithPayload(xml.toString(), length, image);
    }

    /**
     * The app or the user ends the session; the relay is told first when notifyRelay is set.
     */
    public void notifyShutdown(boolean notifyRelay) {
        // Sent before closeClient takes the channel down.
        if (notifyRelay) send(message("disconnect"));
        closeClient(null, false, 512);
    }

    /**
     * Tells the relay that the session ends and closes it 10 seconds later at the latest.
     */
    void initiateClose() {
        // closing makes a lost link during the wait end the session instead of reconnecting.
        closing = true;
        send(message("disconnect"));
        new DelayedDisconnectThread(this, "RelayDisconnect").start();
    }

    void closeClient(String message, boolean show, int state) {
        // Check and set under the lock, so concurrent closes can't both get past it.
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        // Cleared before the channel is cut, so the keep-alive loop sends no more pings.
        running = false;
        fileTransferCancelled = true;
        // State 0 becomes 64; the relay is told before the channel is cut.
        setState(state != 0 ? state : 64);
        if (messageChannel != null) messageChannel.disconnect();
        messageQueue.wakeUp();
        if (show && message != null) container.showMessage(message);
        container.onSessionClosed();
    }

    /**
     * The link dropped: it is connected again once; if that fails too, CheckConnectionThread ends
     * the session after 10 seconds.
     */
    @Override
    public void onConnectionLost(String reason) {
        if (closed) return;
        AppLogger.warn("relay link lost: " + reason);
        if (closing) {
            closeClient(LanguageStrings.getInstance().disconnectedMsg, true, 0);
            return;
        }
        if (messageChannel != null) messageChannel.disconnect();
        // Reset so the wait for the reconnect counts from the loss.
        lastActivityTime = System.currentTimeMillis();
        setState(128);
        // A failed reconnect is only logged; ending the session is left to CheckConnectionThread.
        new Thread("RelayReconnect") {
            @Override
            public void run() {
                try {
                    connect();
                } catch (ClientException e) {
                    AppLogger.warnWithCause("RelayClient.reconnect", e);
                }
            }
        }.start();
    }

    /**
     * Every message the relay sends; its binary payload is kept for the message's handler.
     */
    @Override
    public void onMessage(Document document, byte[] payload, int size) {
        lastActivityTime = System.currentTimeMillis();
        // With size 0 nothing is kept and handlers get a null payload.
        if (size > 0) {
            synchronized (payloads) {
                // Copies the first size bytes, so the kept payload shares no array with the
                // caller.
                payloads.put(document, Arrays.copyOf(payload, size));
            }
        }
        messageQueue.enqueue(document);
    }

    private String text(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? xmlParser.getNodeText(nodes.item(0)) : null;
    }

    /**
     * Headers are matched exactly, case included.
     */
    void handleMessage(String header, Document document) throws Exception {
        byte[] payload;
        synchronized (payloads) {
            // Taken out first for every header, so payloads of dropped or unknown messages don't
            // pile up.
            payload = payloads.remove(document);
        }
        // disconnect, resume and keepalive come before the pause check so they still act while
        // paused.
        if (header.equals("disconnect")) {
            closeClient(LanguageStrings.getInstance().disconnectedMsg, true, 0);
        } else if (header.equals("resume")) {
            if (sessionState == 2) resumeSession();
        } else if (header.equals("keepalive")) {
            // only keeps the link
        } else if (sessionState == 2) {
            AppLogger.info("session paused, dropped " + header);
        } else if (header.equals("pause")) {
            pauseSession();
        } else if (header.equals("file_get")) {
            // closeClient sets it; each new file_get starts uncancelled.
            fileTransferCancelled = false;
            new FileSendThread(this, text(document, "name")).start();
        } else if (header.equals("chat")) {
            synchronized (chatHistory) {
                // Agent lines carry no label, unlike the user's.
                chatHistory.append(text(document, "text")).append('\n');
            }
            container.onChat();
        } else if (header.equals("draw")) {
            container.onDrawing(payload, payload == null ? 0 : payload.length);
        } else if (header.equals("draw_clear")) {
            container.onDrawing(null, 0);
        } else if (header.equals("app_policy")) {
            readPolicy(document);
        } else {
            AppLogger.warn("unknown message " + header);
        }
    }

    /**
     * Levels y, a or n per resource (sms, camera, gallery, contacts, calendar, password) are
     * added to the session's policy; app elements name apps that always need approval.
     */
    private void readPolicy(Document document) {
        PermissionPolicy policy = new PermissionPolicy();
        String level;
        if ((level = text(document, "sms")) != null) policy.setSmsPolicy(PermissionPolicy.parsePolicy(level));
        if ((level = text(document, "camera")) != null) policy.setCameraPolicy(PermissionPolicy.parsePolicy(level));
        if ((level = text(document, "gallery")) != null) policy.setGalleryPolicy(PermissionPolicy.parsePolicy(level));
        if ((level = text(document, "contacts")) != null) policy.setContactsPolicy(PermissionPolicy.parsePolicy(level));
        if ((level = text(document, "calendar")) != null) policy.setCalendarPolicy(PermissionPolicy.parsePolicy(level));
        if ((level = text(document, "password")) != null) policy.setPasswordPolicy(PermissionPolicy.parsePolicy(level));
        policySettings.merge(policy);
        NodeList apps = document.getElementsByTagName("app");
        for (int i = 0; i < apps.getLength(); i++) {
            Node app = apps.item(i);
            approvalRequiredIds.add(xmlParser.getNodeText(app));
        }
    }

    /** The lock guarding the message queue. */
    private static final class QueueLock implements MessageQueueLock {
        /**
         * Reentrant, so a thread can lock again as long as it unlocks as often.
         */
        private final ReentrantLock lock = new ReentrantLock();

        @Override
        public void lock() {
            lock.lock();
        }

        @Override
        public void unlock() {
            lock.unlock();
        }
    }
}
