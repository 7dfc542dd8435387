/*
 * Turns a list of material names, such as from configuration, into a set of Bukkit materials,
 * skipping blank entries and logging a warning for each name that matches no material.
 */
package com.tellalix.eztree.util;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Material;

public final class MaterialUtils {

    private MaterialUtils() {
    }

    /**
     * Passes a null path, so any warning names no configuration location.
     */
    public static Set<Material> parseMaterialList(Logger logger, List<String> materialNames) {
        return parseMaterialList(logger, materialNames, null);
    }

    public static Set<Material> parseMaterialList(Logger logger, List<String> materialNames, String path) {
        // A null or empty list yields an immutable empty set rather than an EnumSet, so callers
        // should not add to the result.
        if (materialNames == null || materialNames.isEmpty()) {
            return Collections.emptySet();
        }

        // The EnumSet collapses duplicate names that resolve to the same material.
        Set<Material> materials = EnumSet.noneOf(Material.class);
        for (String name : materialNames) {
            if (name == null) {
                continue;
            }

            String trimmed = name.trim();
            if (trimmed.isEmpty()) {
                continue;
            }

            Material material = Material.matchMaterial(trimmed);
            if (material == null) {
                if (logger != null) {
                    StringBuilder message = new StringBuilder("Unknown material in configuration");
                    if (path != null && !path.isEmpty()) {
                        message.append(" at ").append(path);
                    }
                    // Logs the original untrimmed entry, not the trimmed form that was looked up.
                    message.append(':').append(' ').append(name);
                    logger.warning(message.toString());
                }
                continue;
            }

            materials.add(material);
        }
        return materials;
    }
}
