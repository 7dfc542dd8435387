// Stand-in for WorldGuard's region query: reads flags from the regions in stubserver.Regions.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.StateFlag.State;

import stubserver.Regions;

/** Region membership is not modelled, so the player does not change the answer. */
public class RegionQuery {

    /**
     * DENY if any flag resolves to DENY, else ALLOW if any resolves to ALLOW, else null. A flag
     * resolves to DENY if a region at the location denies it, else ALLOW if one allows it, else
     * to its default.
     */
    public State queryState(Location location, LocalPlayer player, StateFlag... flags) {
        State result = null;
        for (StateFlag flag : flags) {
            State state = resolve(location, flag);
            if (state == State.DENY) {
                return State.DENY;
            }
            if (state == State.ALLOW) {
                result = State.ALLOW;
            }
        }
        return result;
    }

    /** True when the flags resolve to ALLOW; a flag unset everywhere takes its default. */
    public boolean testState(Location location, LocalPlayer player, StateFlag... flags) {
        return queryState(location, player, flags) == State.ALLOW;
    }

    private static State resolve(Location location, StateFlag flag) {
        State state = null;
        if (location != null && location.getExtent() != null) {
            state = Regions.stateAt(location.getExtent().getName(),
                    location.getBlockX(), location.getBlockY(), location.getBlockZ(), flag.getName());
        }
        return state != null ? state : flag.getDefault();
    }
}
