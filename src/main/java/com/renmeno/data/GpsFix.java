/*
 * Plain GPS position record. Its toString lists method, latitude, longitude, height and accuracy
 * on CRLF-terminated lines, adding time and datum only when they are non-null.
 */
package com.renmeno.data;

import java.util.Date;

/**
 *	Handles GPS data.
 *
 */
public final class GpsFix
{
public int method = 0;

public double latitude;
public double longitude;
public double height;
public double accuracy;
public String datum = null;
public Date time;

public final String toString()
{
    StringBuilder buff = new StringBuilder(100);

    buff.append("method ");
    buff.append(method);
    buff.append("\r\n");

    buff.append("latitude ");
    buff.append(latitude);
    buff.append("\r\n");

    buff.append("longitude ");
    buff.append(longitude);
    buff.append("\r\n");

    buff.append("height ");
    buff.append(height);
    buff.append("\r\n");

    buff.append("accuracy ");
    buff.append(accuracy);
    buff.append("\r\n");

    // A fix with no time and no datum prints only the five numeric lines.
    if (time != null)
    {
        buff.append("time ");
        buff.append(time);
        buff.append("\r\n");
    }

    if (datum != null)
    {
        buff.append("datum");
        buff.append(datum);
        buff.append("\r\n");
    }
    
    return buff.toString();
}
}
