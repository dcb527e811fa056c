package com.renmeno.data;

//Node of a LinkedQueue
final class QueueNode
{
    /**
     * Links both ways, so a node can be unlinked without walking the queue.
     */
    QueueNode nextNode, previousNode;
    Object value;

    QueueNode(Object value)
    {
        this.value = value;
    }
}
