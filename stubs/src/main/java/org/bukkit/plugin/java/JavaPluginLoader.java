// Stand-in for the Bukkit API: builds, enables and disables plugins.
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public final class JavaPluginLoader {
    private final Server server;

    public JavaPluginLoader(Server instance) {
        this.server = instance;
    }

    /**
     * Builds the main class named by plugin.yml through the given class loader, with its data
     * folder under the plugins folder.
     */
    public JavaPlugin loadPlugin(PluginDescriptionFile description, File pluginsFolder, ClassLoader loader) throws ReflectiveOperationException {
        JavaPlugin.PENDING.set(new Object[] {server, description, new File(pluginsFolder, description.getName()), loader});
        try {
            return Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        } finally {
            JavaPlugin.PENDING.remove();
        }
    }

    public void enablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
    }
}
