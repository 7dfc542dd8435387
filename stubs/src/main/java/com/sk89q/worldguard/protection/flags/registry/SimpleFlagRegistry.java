// Stand-in for WorldGuard's flag registry: flags by lower-cased name, in memory.
package com.sk89q.worldguard.protection.flags.registry;

import com.sk89q.worldguard.protection.flags.Flag;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SimpleFlagRegistry implements FlagRegistry {

    private final Map<String, Flag<?>> flags = new HashMap<>();

    /**
     * Accepts flags at any time in this stub; WorldGuard itself throws IllegalStateException once
     * its flag registry is initialized.
     */
    @Override
    public synchronized void register(Flag<?> flag) throws FlagConflictException {
        String key = flag.getName().toLowerCase(Locale.ROOT);
        if (flags.containsKey(key)) {
            throw new FlagConflictException("A flag already exists by the name " + flag.getName());
        }
        flags.put(key, flag);
    }

    @Override
    public synchronized Flag<?> get(String name) {
        return name == null ? null : flags.get(name.toLowerCase(Locale.ROOT));
    }
}
