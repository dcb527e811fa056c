/*
 * Raw Comparator that orders Contact objects by display name without regard to case; ContactLoader
 * sorts with it.
 */
package com.renmeno.android.contacts;

import java.util.Comparator;

final class NameComparator
  implements Comparator
{
  @Override
  public final int compare(Object first, Object second)
  {
    Contact firstContact = (Contact)first;
    Contact secondContact = (Contact)second;
    return firstContact.displayName.compareToIgnoreCase(secondContact.displayName);
  }
}
