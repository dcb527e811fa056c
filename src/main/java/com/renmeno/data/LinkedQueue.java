/*
 * Append-only doubly linked list of values, read front to back through QueueIterator.
 */
package com.renmeno.data;

public final class LinkedQueue
{
    private QueueNode head;
    private QueueNode tail;
    private int count;

    public LinkedQueue()
    {};
//----------------------------------------------------------------------------
    public final void add(Object message)
    {
        QueueNode next = new QueueNode(message);
        if (head==null)
        {
           head=next;
           tail=head;
        }
        else
        {
            tail.nextNode=next;
            next.previousNode=tail;
            tail=tail.nextNode;
        }
        count++;
    }
    public final QueueIterator iterator()
    {
        // The iterator follows live links from the current head, so later additions are seen
        // unless the queue was empty or already walked to its end.
        return new QueueIterator(this, head);
    }
}
