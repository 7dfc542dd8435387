// Stand-in for WorldEdit's world API: only the name is needed.
package com.sk89q.worldedit.world;

public interface World {

    String getName();
}
