// Stand-in for WorldGuard's flag registry interface.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;

public interface FlagRegistry {

    /** Throws FlagConflictException when a flag of that name (any case) is registered. */
    void register(Flag<?> flag) throws FlagConflictException;

    /** The flag registered under the name (any case), or null. */
    Flag<?> get(String name);
}
