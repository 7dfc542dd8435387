// Stand-in for mcMMO's super ability types: a few of the constants.
package com.gmail.nossr50.datatypes.skills;

public enum SuperAbilityType {
    BERSERK,
    GIGA_DRILL_BREAKER,
    GREEN_TERRA,
    SKULL_SPLITTER,
    SUPER_BREAKER,
    TREE_FELLER
}
