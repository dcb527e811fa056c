package com.renmeno.android.contacts;

import java.util.Comparator;

final class NameComparator
  implements Comparator
{
  @Override
  public final int compare(Object paramObject1, Object paramObject2)
  {
    Contact localContact1 = (Contact)paramObject1;
    Contact localContact2 = (Contact)paramObject2;
    // Throws if either display name is null.
    return localContact1.displayName.compareToIgnoreCase(localContact2.displayName);
  }
}
