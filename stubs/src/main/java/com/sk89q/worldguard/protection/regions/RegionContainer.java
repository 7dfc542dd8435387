// Stand-in for WorldGuard's region container: hands out queries over the in-memory regions.
package com.sk89q.worldguard.protection.regions;

public abstract class RegionContainer {

    public RegionQuery createQuery() {
        return new RegionQuery();
    }
}
