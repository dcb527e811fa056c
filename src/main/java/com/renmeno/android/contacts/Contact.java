package com.renmeno.android.contacts;

public final class Contact
{
  public long id;
  public String displayName;
  public String email;
  public int photoId;

  public Contact(Long paramLong, String paramString1, String paramString2, int paramInt)
  {
    // Unboxing throws on a null id.
    this.id = paramLong.longValue();
    this.displayName = paramString1;
    this.email = paramString2;
    this.photoId = paramInt;
  }
}
