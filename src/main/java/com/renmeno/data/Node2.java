package com.renmeno.data;

//Node of a LinkedQueue
final class Node2
{
    Node2 nextNode, previousNode;
    Object value;

    Node2(Object value)
    {
        this.value = value;
    }
}
