// Stand-in for WorldGuard's flag registry: thrown when a flag name is already taken.
package com.sk89q.worldguard.protection.flags.registry;

public class FlagConflictException extends Exception {

    private static final long serialVersionUID = 1L;

    public FlagConflictException(String message) {
        super(message);
    }
}
