// Stand-in for WorldGuard's platform interface: the region container and sessions.
package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.session.SessionManager;

public interface WorldGuardPlatform {

    RegionContainer getRegionContainer();

    SessionManager getSessionManager();
}
