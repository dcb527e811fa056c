/*
 * Holds one email entry of a contact: its row id, display name, email address and photo id.
 */
package com.renmeno.android.contacts;

public final class Contact
{
  public long id;
  public String displayName;
  public String email;
  public int photoId;

  public Contact(Long id, String displayName, String email, int photoId)
  {
    this.id = id.longValue();
    this.displayName = displayName;
    this.email = email;
    this.photoId = photoId;
  }
}
