// Stand-in for the Bukkit API: a block state's data.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
    Material getMaterial();
}
