package com.renmeno.android.lib;

import android.app.Service;

import com.renmeno.android.RemoteControlService;
import com.renmeno.android.lib.common.XmlTextParser;
import com.renmeno.clientAPI.SocketChannel;
import com.renmeno.clientAPI.StreamChannel;
import com.renmeno.clientAPI.XmlParser;

/**
 * The connections, files and XML parser the relay client of a remote support session uses.
 */
public final class ClientServices implements com.renmeno.clientAPI.ClientServices {
	final Service service;
	final ClientBridge bridge;

	public ClientServices(Service service, ClientBridge bridge) {
		this.service = service;
		this.bridge = bridge;
	}

	@Override
	public SocketChannel getSocketChannel() {
		// Each call returns a new, unconnected channel that the caller must close.
		return new TcpSocketChannel();
	}

	@Override
	public XmlParser getXmlParser() {
		return new XmlTextParser();
	}

	@Override
	public StreamChannel createStreamChannel() {
		return new FileStreamChannel();
	}

	/**
	 * Ends the session of the service that is going away.
	 */
	public void shutdown() {
		// A static call; it does not use this object's service or bridge.
		RemoteControlService.notifyShutdown();
	}
}
