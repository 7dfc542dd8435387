// Stand-in for WorldGuard's flag base class: a named flag with a default value.
package com.sk89q.worldguard.protection.flags;

public abstract class Flag<T> {

    private final String name;

    protected Flag(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    /** Null when the flag has no default. */
    public T getDefault() {
        return null;
    }
}
