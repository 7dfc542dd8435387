/*
 * When update checking is enabled in config, asks UpdateChecker for the published version and logs
 * whether the running plugin version matches it; unload has nothing to release.
 */
package com.tellalix.eztree.integration;

import com.tellalix.eztree.EzTree;
import com.tellalix.eztree.integration.spigot.UpdateChecker;

public class SpigotIntegration extends Integration {

    @Override
    public void load() {
        if (EzTree.getInstance().getFileConfig().getBoolean("integrations.spigot.check-for-update")) {
            EzTree.getInstance().getLogger().info("Initiating update check...");

            new UpdateChecker(EzTree.getInstance(), 117223).getVersion(version -> {
                // Uses exact string equality, so any differing version string, including a newer
                // local build, is reported as an available update.
                if (EzTree.getInstance().getDescription().getVersion().equals(version)) {
                    EzTree.getInstance().getLogger().info("You are running on the latest version.");
                } else {
                    EzTree.getInstance().getLogger().info("A new version of EzTree is available.");
                    EzTree.getInstance().getLogger().info("Please visit the following link to download the latest update:");
                    EzTree.getInstance().getLogger().info("https://www.spigotmc.org/resources/eztree.117223/");
                }
            });
        }
    }

    @Override
    public void unload() {
        // NO-OP
    }

}
