/*
 * Forward cursor over a LinkedQueue's nodes; each nextValue call advances one link.
 */
package com.renmeno.data;

public final class QueueIterator
{
    private LinkedQueue list;
    private QueueNode next;
    
    public QueueIterator(LinkedQueue list, QueueNode next)
    {
        this.list = list;
        this.next = next;
    }

    public final Object nextValue()
    {
        // Null also comes back for a stored null value, so hasNext is what tells the two apart.
        if (next==null)
            return null;
        else
        {
            Object value = next.value;
            next = next.nextNode;
            return value;
        }
    }
    
    public final boolean hasNext()
    {
        return next != null;
    }
}
