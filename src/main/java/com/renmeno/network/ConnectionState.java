package com.renmeno.network;

import com.renmeno.clientAPI.ValueListener;

/**
 *	Class for holding the state of the connection between the application
 *  and the server.
 */
public final class ConnectionState
{

    /**
     * Each state is one bit. 1 INIT; 2, 4 and 8 resolve variants; 16 CONNECTING; 32 CONNECTED; 64
     * DISCONNECT; 128 and 256 unexpected disconnect; 512 shutdown; 1024 ERROR; 2048 UPDATE.
     * Several states share one label.
     */
    public static String stateName(int s)
    {
        LanguageStrings l = LanguageStrings.getInstance();

        switch (s)
        {
            case 1:
                return l.initLabel;

            case 2:
            case 4:
            case 8:
            case 16:
                return l.connectingLabel;

            case 32:
                return l.connectedLabel;

            case 64:
            case 512:
                return l.disconnectLabel;

            case 128:
            case 256:
                return l.unexpectedDisconnectLabel;

            case 1024:
                return l.errorLabel;

            case 2048:
                return l.updateLabel;

            default:
                return "Unknown State " + s;
        }
    }

    public String toString()
    {
        int s = getState();

        switch (s)
        {
            case 1:
                return "INIT";

            case 2:
                return "RESOLVE";
            case 4:
                return "RESOLVE_SMS_PIN_CODE";
            case 8:
                return "RESOLVE_INPUT_PIN_CODE";

            case 16:
                return "CONNECTING";

            case 32:
                return "CONNECTED";

            case 64:
                return "DISCONNECT";
            case 128:
                return "UNEXPECTED_DISCONNECT";
            case 256:
                return "UNEXPECTED_DISCONNECT_RECONNECTED";
            case 512:
                return "APPLICATION_SHUTDOWN";

            case 1024:
                return "ERROR";

            case 2048:
                return "UPDATE";

            default:
                return "Unknown State " + s;
        }
    }

    /**
     * Starts as INIT (1).
     */
    private int state = 1;
    private ValueListener listener = null;
    
    /**
     *	Returns the state value.
     *
     *  @return int representing the state of the connection with the server
     */
    public int getState()
    {
        synchronized(this)
        {
            return state;
        }
    }

    /**
     *	Sets the state of the connection with the server.
     *
     *  @param newState int representing the state to be set
     */
    public void setState(int newState)
    {
        synchronized (this)
        {
            state        = newState;
        }
        // The listener is notified outside the lock, even if the value did not change. It re-reads
        // state, so it may see a later value set by another thread.
        if(listener != null)
            listener.onValue(state);
    }

    /**
     *	Sets the state to defaultState unless the current state equals keepState.
     *
     *  @param keepState state that is left unchanged if it is the current one
     *  @param defaultState state to be set otherwise
     *  @return the state before the call
     */
    public int exchangeState(int keepState, int defaultState)
    {
        // For example, keepState 32 with defaultState 128 leaves CONNECTED alone and turns any
        // other state into 128. The prior state is returned either way.
        int returnState;

        synchronized (this)
        {
            returnState = state;
            if( state != keepState)
                state = defaultState;
        }
        if(listener != null)
            listener.onValue(state);
        
        return returnState;
    }

    /**
     *	Marks the connection as re-established: UNEXPECTED_DISCONNECT becomes
     * UNEXPECTED_DISCONNECT_RECONNECTED, any other state becomes CONNECTED.
     */
    public void markReconnected()
    {
        synchronized (this)
        {
            // 128 → 256; any other state, including 256, becomes 32.
            if (state == 128)
            {
                state = 256;
            }
            else
            {
                state = 32;
            }
        }
        if(listener != null)
            listener.onValue(state);
    }

    /**
     *	Checks to see if the connection state is connected.
     *
     *  @return boolean indicating whether the connection state is connected
     */
    public boolean isConnected()
    {
        synchronized (this)
        {
            return (state == 32);
        }
    }

    /**
     *	Checks to see if the connection state is unexpectedly disconnected.
     *
     *  @return boolean indicating whether the connection state is unexpectedly
     * disconnected
     */
    public boolean isUnexpectedDisconnect()
    {
        // Works only because each state is a single bit.
        synchronized (this)
        {
            // UNEXPECTED_DISCONNECT | UNEXPECTED_DISCONNECT_RECONNECTED
            return ((state & (128
                               | 256)) != 0);
        }
    }    
    
    /**
     * Pushes the current state to the new listener at once.
     */
    public void setListener(ValueListener valueListener)
    {
        listener = valueListener;
        if(listener != null)
            listener.onValue(state);
    }
}
