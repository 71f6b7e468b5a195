/*
 * Contract for building a partition from either setup kind, returning a command array.
 */
package com.Elbero.jdi.pm;

import com.Elbero.jdi.client.DominoAdvancedSetup;
import com.Elbero.jdi.client.DominoEasySetup;

public interface PartitionMaker {
    public String[] makePartition2(DominoAdvancedSetup setup);
    public String[] makePartition2(DominoEasySetup setup);
}
