/*
 * put wraps each pair and insert places it in one of two tables, evicting occupants back and forth
 * between them. When probing runs out, insert rehashes into larger tables and retries. A key whose
 * hash code equals those of both slot occupants goes to a linear stash, which containsKey also
 * scans. Duplicate keys are refused with false, and size counts only successful puts.
 */
package com.renmeno.data;

/**
 * Key/value store using cuckoo hashing over two tables.
 */
public final class CuckooMap
{
private CuckooEntry table1[], table2[];
private int capacity;
private int shift;
private int targetSize;
private int resizeCount = 0;
private int size = 0 ;
// mappings that no table can hold: their key's hash code equals those of both keys in its slots
private java.util.Vector stash = new java.util.Vector();

private double loadFactor = 2;
private int maxProbes = 2;

public CuckooMap()
{
	allocate(2, loadFactor);
}

public final boolean put(Object k, Object v)
{
	boolean result = insert(new CuckooEntry(k, v)); 
	
	if (result)
		size++;

	return result;
}

private boolean insert(CuckooEntry mapping)
{

        while (true)
        {

	if (containsKey(mapping.key)) 
		return false;

	int hc0 = mapping.key.hashCode();
	CuckooEntry slot1 = table1[hash1(hc0)], slot2 = table2[hash2(hc0)];
	if (slot1 != null && slot2 != null && slot1.key.hashCode() == hc0 && slot2.key.hashCode() == hc0)
	{
		// no rehash can part keys whose hash codes are equal
		stash.addElement(mapping);
		return true;
	}
	
	// Each probe puts the carried entry into table1 and then table2, carrying on with whatever it
	// evicts. With maxProbes at 2, up to four placements happen before a rehash. The retry then
	// works on the last evicted entry, which at that point is in neither table.
	for (int probe = 0; probe < maxProbes; probe++)
	{
		{
			int hc = mapping.key.hashCode();
			int h = hash1(hc);
			CuckooEntry displaced = table1[h];
			
			table1[h] = mapping;
			mapping = displaced;
			if (displaced == null) return true;
		}
		{
			int hc = mapping.key.hashCode();
			int h = hash2(hc);
			CuckooEntry displaced = table2[h];
			
			table2[h] = mapping;
			mapping = displaced;
			if (displaced == null) return true;
		}
	}
	rehash();
        }
}

public final boolean containsKey(Object key)
{
	int hc = key.hashCode();
	int h1 = hash1(hc);
	int h2 = hash2(hc);

	for (int i = 0; i < stash.size(); i++)
		if (((CuckooEntry) stash.elementAt(i)).key.equals(key))
			return true;

	return
	(	table1[h1] != null 
	&&	table1[h1].key.equals(key)
	)
	||
	(	table2[h2] != null 
	&&	table2[h2].key.equals(key)
	)
	;
}

private void rehash()
{
	CuckooEntry oldTable1[] = table1;
	CuckooEntry oldTable2[] = table2;
	int oldCapacity = capacity;

	allocate(targetSize*2, loadFactor);
	
	// Old entries re-enter through insert, which can trigger a further rehash; the stash is left
	// as it is.
	for (int i = 0; i < oldCapacity; i++)
	{
		if (oldTable1[i] != null)
			insert(oldTable1[i]);
		if (oldTable2[i] != null)
			insert(oldTable2[i]);
	}
	
	resizeCount++;
}

private void allocate(int target, double loadFactor)
{
	targetSize = target;
	// A start target of 2 at load factor 2 gives (int)(2/2) = 1, which is raised to 2. The first
	// rehash asks for target 4, which is still capacity 2, and the second asks for 8, giving
	// capacity 4.
	capacity = (int)(target / loadFactor);
	if (capacity <= 1)
		capacity = 2;

	// shift ends as 31 minus floor(log2(capacity)): 30 for capacity 2 and 29 for capacity 4.
	shift = 31;
	for (int x = capacity; (x >>= 1) > 0; shift--)
		;

	table1 = new CuckooEntry[capacity];
	table2 = new CuckooEntry[capacity];
}

// multiplicative hashing of the key's hash code into a table index
private int hash1(int x)
{ return (int)(0x7FFFFFFFL & ((int)(x * 2654435761L) >> shift)) % capacity; }

/**
 * Same scheme with a second multiplier, so a key's indexes in the two tables differ. The mask
 * makes the shifted value non-negative before the modulo.
 */
private int hash2(int x)
{ return (int)(0x7FFFFFFFL & ((int)(x * 1799596469L) >> shift)) % capacity; }
}
