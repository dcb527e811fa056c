package com.renmeno.data;

final class Pair2
{
	Object key, value;
	
	Pair2(Object k, Object v)
	{
		key = k;
		value = v;
	}
}
