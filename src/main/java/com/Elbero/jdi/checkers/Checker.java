package com.Elbero.jdi.checkers;

/**
 * Marker interface for service checkers.
 */

public interface Checker {}
