// Stand-in server: another plugin that is installed and enabled (Vault, WorldGuard, mcMMO, EzSkills).
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public class StubPlugin implements Plugin {
    private final Server server;
    private final PluginDescriptionFile description;

    public StubPlugin(Server server, String name) {
        this.server = server;
        String yml = "name: " + name + "\nversion: stand-in\nmain: " + StubPlugin.class.getName() + "\n";
        this.description = new PluginDescriptionFile(new ByteArrayInputStream(yml.getBytes(StandardCharsets.UTF_8)));
    }

    @Override
    public File getDataFolder() {
        return new File("plugins", getName());
    }

    @Override
    public PluginDescriptionFile getDescription() {
        return description;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onEnable() {
    }

    @Override
    public void onDisable() {
    }

    @Override
    public Logger getLogger() {
        // A plain named logger, unlike a real plugin's PluginLogger, so lines get no [name]
        // prefix.
        return Logger.getLogger(getName());
    }

    @Override
    public String getName() {
        return description.getName();
    }
}
