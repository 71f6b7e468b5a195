package com.Elbero.util;

/**
 * This interface's primary purpose is to allow objects of the implementing type to be compared.
 */
public interface Comparable {
/**
 * Returns -1, 0 or +1 as this object is considered to be less than, equal to, or greater than.
 */
public int compareTo(Object obj);
}
