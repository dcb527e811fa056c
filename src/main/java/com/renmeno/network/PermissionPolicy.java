/*
 * Holds one access level for each protected resource: SMS, camera, gallery, contacts, calendar and
 * password fields. Level 1 allows, 2 asks the user and 3 denies, matching how parsePolicy maps y,
 * a and n. ApplicationPolicyThread reads the hasX and getX pairs to decide what to prompt for.
 * merge combines two policies by keeping the stricter level of each resource.
 */
package com.renmeno.network;

import com.renmeno.data.AppLogger;

public final class PermissionPolicy
{
    private int smsPolicy;
    private int cameraPolicy;
    private int galleryPolicy;
    private int contactsPolicy;
    private int calendarPolicy;
    private int passwordPolicy;

    /**
     * Every resource starts at level 1, so a new policy restricts nothing and every hasX method
     * returns false.
     */
    public PermissionPolicy()
    {
        this.smsPolicy = 1;
        this.cameraPolicy = 1;
        this.galleryPolicy = 1;
        this.contactsPolicy = 1;
        this.calendarPolicy = 1;
        this.passwordPolicy = 1;
    }
    
    /**
     * For each resource the higher, stricter level wins: SMS 1 merged with SMS 3 gives 3, and
     * camera 2 merged with camera 1 stays 2. Merging never lowers a level.
     */
    public final void merge(final PermissionPolicy permissionPolicy) {
        this.smsPolicy = max(this.smsPolicy, permissionPolicy.smsPolicy);
        this.cameraPolicy = max(this.cameraPolicy, permissionPolicy.cameraPolicy);
        this.galleryPolicy = max(this.galleryPolicy, permissionPolicy.galleryPolicy);
        this.contactsPolicy = max(this.contactsPolicy, permissionPolicy.contactsPolicy);
        this.calendarPolicy = max(this.calendarPolicy, permissionPolicy.calendarPolicy);
        this.passwordPolicy = max(this.passwordPolicy, permissionPolicy.passwordPolicy);
    }
    
    /**
     * Equal only to another PermissionPolicy with the same six levels.
     */
    @Override
    public final boolean equals(final Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof PermissionPolicy) {
            final PermissionPolicy permissionPolicy = (PermissionPolicy)o;
            if (this.smsPolicy != permissionPolicy.smsPolicy) {
                return false;
            }
            if (this.cameraPolicy != permissionPolicy.cameraPolicy) {
                return false;
            }
            if (this.galleryPolicy != permissionPolicy.galleryPolicy) {
                return false;
            }
            if (this.contactsPolicy != permissionPolicy.contactsPolicy) {
                return false;
            }
            if (this.calendarPolicy != permissionPolicy.calendarPolicy) {
                return false;
            }
            if (this.passwordPolicy != permissionPolicy.passwordPolicy) {
                return false;
            }
            return true;
        }
        else {
            return false;
        }
    }

    private static int max(final int first, final int second) {
        if (first <= second) {
            return second;
        }
        return first;
    }
    
    /**
     * Matching is exact and case-sensitive. Any other string, such as Y, is logged and treated as
     * 3, deny, and a null value throws.
     */
    public static int parsePolicy(final String value) {
        if (value.equals("y")) {
            return 1;
        }
        if (value.equals("a")) {
            return 2;
        }
        if (value.equals("n")) {
            return 3;
        }
        AppLogger.warn("parsePolicy: unknown policy string " + value);
        return 3;
    }

    /**
     * Setters store the value unchanged with no range check. The policy thread acts only on levels
     * 1, 2 and 3.
     */
    public final void setSmsPolicy(final int smsPolicy) {
        this.smsPolicy = smsPolicy;
    }

    public final int getSmsPolicy() {
        return this.smsPolicy;
    }

    /**
     * True for any level other than 1, including values outside 1 to 3.
     */
    public final boolean hasSmsPolicy() {
        return this.smsPolicy != 1;
    }

    public final void setCameraPolicy(final int cameraPolicy) {
        this.cameraPolicy = cameraPolicy;
    }

    public final int getCameraPolicy() {
        return this.cameraPolicy;
    }

    public final boolean hasCameraPolicy() {
        return this.cameraPolicy != 1;
    }

    public final void setGalleryPolicy(final int galleryPolicy) {
        this.galleryPolicy = galleryPolicy;
    }

    public final int getGalleryPolicy() {
        return this.galleryPolicy;
    }

    public final boolean hasGalleryPolicy() {
        return this.galleryPolicy != 1;
    }

    public final void setContactsPolicy(final int contactsPolicy) {
        this.contactsPolicy = contactsPolicy;
    }

    public final int getContactsPolicy() {
        return this.contactsPolicy;
    }

    public final boolean hasContactsPolicy() {
        return this.contactsPolicy != 1;
    }

    public final void setCalendarPolicy(final int calendarPolicy) {
        this.calendarPolicy = calendarPolicy;
    }

    public final int getCalendarPolicy() {
        return this.calendarPolicy;
    }

    public final boolean hasCalendarPolicy() {
        return this.calendarPolicy != 1;
    }

    public final void setPasswordPolicy(final int passwordPolicy) {
        this.passwordPolicy = passwordPolicy;
    }

    public final int getPasswordPolicy() {
        return this.passwordPolicy;
    }

    /**
     * A password level other than 1 makes the policy thread apply that level whenever a password
     * field has focus, overriding the application's level.
     */
    public final boolean hasPasswordPolicy() {
        return this.passwordPolicy != 1;
    }
}
