package com.renmeno.data;

import java.util.Date;

/**
 * Handles information related to a file.
 *
 */
public final class FileInfo
{
   /**
    * Plain holder with no defaults: null or 0 until assigned.
    */
   public String name;
   public String path;
   public long size;
   public String type;
   public Date timestamp;
}
