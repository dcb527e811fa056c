package com.renmeno.network;

import com.renmeno.clientAPI.MessageQueueLock;
import com.renmeno.data.AppLogger;
import com.renmeno.error.ClientException;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 *	Threaded queue for messages to be processed.
 */
final class MessageQueueThread extends Thread
{
/**
 * Guarded by queueLock. Waiting and waking use this object's monitor.
 */
private Vector messages = new Vector();
private MessageQueueLock queueLock = null;
private boolean pending = false;

final RelayClient session;
/**
 *	Creates a message queue thread.
 *
 *  @param queueLock lock guarding access to the message queue
 */
MessageQueueThread(RelayClient session, MessageQueueLock queueLock)
{
    super();
    this.session = session;
    this.queueLock = queueLock;
    // Started here, so session and queueLock are assigned before run begins.
    start();
}

/**
 *	Retrieves a message from the queue and runs the appropriate action.
 */
public final void run()
{
    // running is checked only at the top of the loop, so a waiting thread must be woken to notice
    // shutdown.
    while (session.running)
    {
        try
        {
            // checked under the same lock as wakeUp, so a wake-up can't fall between check and wait
            synchronized (this)
            {
                // Waits while the queue is empty or paused. This is an if, not a loop, so any
                // wake-up or interrupt goes straight on to dequeue, which may return null.
                if (queueSize() == 0 || pending)
                {
                    wait();
                }
            }
        }
        catch (InterruptedException ie)
        {
        }

        Document message = dequeue();

        if (message != null)
        {
            String header = null;
            NodeList headers = message.getElementsByTagName("header");

            if (headers.getLength() > 0)
            {
                try
                {
                    header = session.xmlParser.getNodeText(headers.item(0));
                }
                catch (Exception exception)
                {
                    AppLogger.error("parsing error");
                }
            }
            else
            {
                AppLogger.error("No header in queued message");
            }

            if (AppLogger.isDebugEnabled())
            {
                AppLogger.debug("Handled queued message " + header);
            }

            // A message without a readable header is logged and dropped.
            if (header != null)
            {
                try
                {
                    session.handleMessage(header, message);
                }
                catch (Exception exception)
                {
                    AppLogger.errorWithCause("MessageHandleThread HandleMessage", exception);
                }
            }
        }
    }
}

/**
 *	Adds a message to the queue.
 *
 *  @param Document message - XML document containing the message
 */
public final void enqueue(Document message)
{
    try
    {
        // A lock failure is ignored and the queue is changed without the lock.
        queueLock.lock();
    }
    catch (ClientException exception)
    {
    }
    
    messages.addElement(message);

    try
    {
        queueLock.unlock();
    }
    catch (ClientException exception)
    {
    }
    
    // Also clears pending, so adding a message resumes a paused queue.
    wakeUp();
}

/**
 *	Notifies the queue thread that it should continue processing its queue.
 */
public final void wakeUp()
{
    synchronized (this)
    {
        pending = false;
        notifyAll();
    }
}

/**
 *	Returns the number of messages in the queue.
 *
 *  @return int - the number of messages
 */
private int queueSize()
{
    try
    {
        queueLock.lock();
    }
    catch (ClientException exception)
    {
    }
    
    int result = messages.size();

    try
    {
        queueLock.unlock();
    }
    catch (ClientException exception)
    {
    }
    
    return result;
}

/**
 *	Removes and returns the first message in the queue.
 *
 *  @return Document - the first message, or null if the queue is empty
 */
private Document dequeue()
{
    try
    {
        queueLock.lock();
    }
    catch (ClientException exception)
    {
    }
    
    Document result = null;

    try
    {
        // On an empty queue firstElement throws, and the caught exception leaves null as the
        // result.
        result = (Document) messages.firstElement();

        try
        {
            messages.removeElementAt(0);
        }
        catch (Exception exception)
        {
        }
    }
    catch (Exception exception)
    {
    }
    
    try
    {
        queueLock.unlock();
    }
    catch (ClientException exception)
    {
    }
    
    return result;
}

/**
 *	Sets a flag that makes the queue thread wait before processing further
 *  messages, until it is woken up again.
 */
final void markPending()
{
    // Not synchronized. It takes effect at the next wait check, so a message already dequeued is
    // still handled.
    pending = true;
}

/**
 *	Removes all messages from the queue.
 */
final void clearMessages()
{
    try
    {
        queueLock.lock();
    }
    catch (ClientException exception)
    {
    }
    
    // Does not wake the thread. With an empty queue it simply waits.
    messages.removeAllElements();

    try
    {
        queueLock.unlock();
    }
    catch (ClientException exception)
    {
    }
}
}
