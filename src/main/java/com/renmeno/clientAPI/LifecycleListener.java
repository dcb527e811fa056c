package com.renmeno.clientAPI;

import com.renmeno.error.ClientException;

public interface LifecycleListener {
	void onStart() throws ClientException;

	void onStop() throws ClientException;
}
