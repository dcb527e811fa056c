/*
 * A single-method source of text whose retrieval may fail with a ClientException.
 */
package com.renmeno.devicerepair;

import com.renmeno.error.ClientException;

public interface TextProvider
{
    String getText() throws ClientException;
}
