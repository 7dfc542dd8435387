package com.tellalix.eztree.tree.generator.type;

import com.tellalix.eztree.tree.generator.TreeType;

import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * A big cherry tree: a straight trunk, a few branches rising diagonally from its upper part, and a
 * roughly spherical leaf blob over the trunk top and at each branch end. Logs replace only air or
 * leaves; leaves go into air only, so nothing else in the world is overwritten.
 */
public class BigCherryTree extends TreeType {

    /**
     * The eight horizontal directions, in order around the trunk, as x/z steps.
     */
    private static final int[][] DIRECTIONS = {
            {1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}
    };

    @Override
    public void generate(World world, Random random, Location location) {
        int baseX = location.getBlockX();
        int baseY = location.getBlockY();
        int baseZ = location.getBlockZ();

        // Trunk of 5 to 7 logs.
        int trunkHeight = 5 + random.nextInt(3);
        for (int y = 0; y < trunkHeight; y++) {
            placeLog(world, baseX, baseY + y, baseZ);
        }
        int topY = baseY + trunkHeight - 1;

        // 2 to 4 branches, spread evenly around the trunk from a random starting direction.
        int branchCount = 2 + random.nextInt(3);
        int firstDirection = random.nextInt(DIRECTIONS.length);
        for (int branch = 0; branch < branchCount; branch++) {
            int[] direction = DIRECTIONS[(firstDirection + branch * DIRECTIONS.length / branchCount) % DIRECTIONS.length];
            // Each branch starts one or two blocks below the trunk top and grows 2 to 4 logs, one
            // step out and one step up at a time.
            int x = baseX;
            int y = topY - 1 - random.nextInt(2);
            int z = baseZ;
            int length = 2 + random.nextInt(3);
            for (int step = 0; step < length; step++) {
                x += direction[0];
                y++;
                z += direction[1];
                placeLog(world, x, y, z);
            }
            placeLeafBlob(world, random, x, y + 1, z, 2 + random.nextInt(2));
        }

        // The canopy over the trunk is placed after the branches, so it fills around their logs.
        placeLeafBlob(world, random, baseX, topY + 1, baseZ, 2 + random.nextInt(2));
    }

    private void placeLog(World world, int x, int y, int z) {
        Block block = world.getBlockAt(x, y, z);
        if (block.getType().isAir() || block.getType() == Material.CHERRY_LEAVES) {
            block.setType(Material.CHERRY_LOG);
        }
    }

    /**
     * Fills a sphere of the given radius with leaves. Blocks on the outer shell are left out at
     * random, so the blob is not a perfect ball.
     */
    private void placeLeafBlob(World world, Random random, int centerX, int centerY, int centerZ, int radius) {
        int outer = radius * radius;
        int inner = (radius - 1) * (radius - 1);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int distance = dx * dx + dy * dy + dz * dz;
                    if (distance > outer || (distance > inner && random.nextInt(3) == 0)) {
                        continue;
                    }
                    Block block = world.getBlockAt(centerX + dx, centerY + dy, centerZ + dz);
                    if (block.getType().isAir()) {
                        block.setType(Material.CHERRY_LEAVES);
                    }
                }
            }
        }
    }
}
