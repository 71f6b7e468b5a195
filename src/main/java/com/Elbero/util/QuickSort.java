package com.Elbero.util;

import java.util.Vector;

/**
 * Provides a QuickSort algorithm implementation for
 * sorting <code>java.util.Vector</code> objects of
 * <code>Comparable</code> derivates of objects.
 */
public class QuickSort {
	
	/**
	 * Each removal is followed by an insertion at the same index. Size and the other positions
	 * stay fixed, so pos2 is still correct for the second swap.
	 */
	public static void exchange(Vector b, int pos1, int pos2) {
		Object o1, o2;
		o1 = b.elementAt(pos1);
		o2 = b.elementAt(pos2);
		b.removeElementAt(pos1);
		b.insertElementAt(o2, pos1);
		b.removeElementAt(pos2);
		b.insertElementAt(o1, pos2);
	}
	
	/**
	 * Uses v[p] as pivot. On return, elements p..j are not greater than it and j+1..r are not
	 * smaller.
	 */
	public static synchronized int partition(Vector v, int p, int r)
	{
		if (p < 0 || p > v.size()) return -1;
		Comparable x;
		int i, j;
	
		x = (Comparable) v.elementAt(p);
		i = p - 1;
		j = r + 1;
		while (true) {
			// on running out of bounds the index is stepped back and the scan ends
			do
				j--;
			while (j < 0 ?
				(j++ == j) :
				x.compareTo(v.elementAt(j)) < 0);
			
			do
				i++;
			while (i > v.size() - 1 ?
				(i-- == i) :
				x.compareTo(v.elementAt(i)) > 0);
			
			if (i < j)
				exchange(v, i, j);
			else return j;
		}
	}
	
	private static synchronized void qsort(Vector v, int p, int r) {
		int q;
		
		// Recurses on the left part only and loops on the right part.
		while (p < r) {
			q = partition(v, p, r);
			qsort(v, p, q);
			p = q + 1;
		}
	}
	
	/**
	 * Sorts in place and returns the same Vector. An empty Vector gives r = -1, so nothing
	 * happens.
	 */
	public static synchronized Vector sort(Vector v) {
		qsort(v, 0, v.size() - 1);
		return v;
	}

}
