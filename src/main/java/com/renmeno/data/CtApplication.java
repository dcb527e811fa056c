/*
 * Mutable record of one installed application. It carries a bit set recording camera, gallery,
 * SMS, contacts and calendar use, plus checked and dirty markers. equals and hashCode key on
 * packageName when it is present and otherwise fall back to applicationId. toString prints only
 * the fields that are set, one per CRLF-terminated line, and isOwnPackage classifies the package
 * by its prefix.
 */
package com.renmeno.data;

import java.util.Date;

//-----------------------------------------------------------------------------
//                                  name - name of application (Microsoft Word)
//                                  executable - path and name of application exe (c:\program files\microsoft office\office\winword.exe)
//                                  applicationId - ID for this application
public class CtApplication
{
    public String name = null;
    public String executable = null;
    public int applicationId = 0;
    public String attributes = null;
    public String arguments = null;
    public String version = null;
    public String packageName = null;

    public String hasDates = null;

    public boolean enabled = false;
    public long installTime = -1;
    public long updateTime = -1;

    public int cpuPercent = -1;
    public int memoryKb = -1;

    public String fingerprint = null;
//-----------------------------------------------------------------------------
    private int flags = 0;
    private boolean checked = false;
    private boolean dirty = false;
//=============================================================================
    public CtApplication()
    {
        // The id starts at -1 instead of the field's 0, so a fresh object counts as having an id
        // in both equals and toString.
        applicationId = -1;
    }
//-----------------------------------------------------------------------------
    public boolean equals(Object o)
    {
        if (o == null)
        {
            return false;
        }
        else if (o instanceof CtApplication)
        {
            CtApplication recv = (CtApplication)o;

            // A nonzero id on this side must match the other's id exactly. An id of 0 on this side
            // skips the id check, and only the package names decide.
            if ((applicationId != 0) && (applicationId != recv.applicationId))
            {
                return false;
            }
            else if ((packageName != null) && (recv.packageName != null))
            {
                return packageName.equals(recv.packageName);
            }
            else if (packageName == recv.packageName)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
//-----------------------------------------------------------------------------
    public int hashCode()
    {
        // Objects with equal non-null package names get the same hash whatever their ids.
        if (packageName != null)
        {
            return packageName.hashCode();
        }
        else
        {
            return applicationId;
        }
    }
//-----------------------------------------------------------------------------
    public String toString()
    {
        StringBuilder toReturn = new StringBuilder();

        toReturn.append("CTApplication\r\n");

        // An id of 0 is treated as unset and omitted, while the constructor's default of -1 is
        // printed.
        if (applicationId != 0)
        {
            toReturn.append("    id ");
            toReturn.append(applicationId);
            toReturn.append("\r\n");
        }

        if (packageName != null)
        {
            toReturn.append("    mdUID ");
            toReturn.append(packageName);
            toReturn.append("\r\n");
        }
        if (name != null)
        {
            toReturn.append("    name ");
            toReturn.append(name);
            toReturn.append("\r\n");
        }
        if (executable != null)
        {
            toReturn.append("    exe ");
            toReturn.append(executable);
            toReturn.append("\r\n");
        }
        if (attributes != null)
        {
            toReturn.append("    attr ");
            toReturn.append(attributes);
            toReturn.append("\r\n");
        }
        if (arguments != null)
        {
            toReturn.append("    args ");
            toReturn.append(arguments);
            toReturn.append("\r\n");
        }
        if (version != null)
        {
            toReturn.append("    version ");
            toReturn.append(version);
            toReturn.append("\r\n");
        }
        // Both timestamps print whenever hasDates is non-null, whatever its content; a timestamp
        // left at -1 then shows as one millisecond before the epoch.
        if (hasDates != null)
        {
            toReturn.append("    install time ");
            toReturn.append(new Date(installTime));
            toReturn.append("\r\n");
        }
        if (hasDates != null)
        {
            toReturn.append("    update time ");
            toReturn.append(new Date(updateTime));
            toReturn.append("\r\n");
        }
        if (fingerprint != null)
        {
            toReturn.append("    fingerprint ");
            toReturn.append(fingerprint);
            toReturn.append("\r\n");
        }

        return toReturn.toString();
    }

    /**
     * Flag bits are 1 camera, 2 gallery, 4 SMS, 8 contacts and 16 calendar. The setters OR their
     * bit in and never clear it, so calling one twice changes nothing.
     */
    public void setUsesCamera() { flags |= 1; }
    public boolean usesCamera() { return (flags & 1) != 0; }

    public void setUsesGallery() { flags |= 2; }
    public boolean usesGallery() { return (flags & 2) != 0; }

    public boolean usesSms() { return (flags & 4) != 0; }

    public void setUsesContacts() { flags |= 8; }
    public boolean usesContacts() { return (flags & 8) != 0; }

    public void setUsesCalendar() { flags |= 16; }
    public boolean usesCalendar() { return (flags & 16) != 0; }

    /**
     * checked and dirty only ever become true, and markDirty and markModified set the same field.
     */
    public void markChecked() { checked = true; }
    public boolean isChecked() { return checked; }

    public void markDirty() { dirty = true; }

    public void markModified() { dirty = true; }

    public boolean isOwnPackage()
    {
        if (packageName != null)
        {
            // The trailing dot in each prefix keeps a package such as com.renmenox from matching.
            return packageName.startsWith("com.renmeno.") || packageName.startsWith("com.ct.");
        }
        else
        {
            return false;
        }
    }
}
