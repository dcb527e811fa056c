package com.renmeno.data;

public final class LinkedQueue
{
    private Node2 head;
    private Node2 tail;
    private int count;

    public LinkedQueue()
    {};
//----------------------------------------------------------------------------
    public final void add(Object message)
    {
        Node2 next = new Node2(message);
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
        return new QueueIterator(this, head);
    }
}
