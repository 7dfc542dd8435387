package com.tellalix.eztree;

import com.tellalix.eztree.manager.IntegrationManager;
import com.tellalix.eztree.state.TreeBreakingActivated;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import stubserver.StubPlayer;
import stubserver.StubServer;
import stubserver.StubWorld;

/**
 * Starts the plugin on the server stand-in from the test class path, as a server loads it, with
 * the bundled config.yml changed by each test first.
 */
public abstract class PluginTestBase {

    @TempDir
    protected Path dir;
    protected StubServer server;
    protected EzTree plugin;
    protected StubWorld world;
    protected final List<String> logs = new CopyOnWriteArrayList<>();

    /** Starts a server whose config.yml is the bundled one with the given changes. */
    protected EzTree start(Consumer<YamlConfiguration> edits) throws Exception {
        File config = new File(dir.toFile(), "plugins/EzTree/config.yml");
        if (edits != null) {
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.loadFromString(new String(getClass().getClassLoader().getResourceAsStream("config.yml").readAllBytes()));
            edits.accept(yaml);
            yaml.save(config);
        }
        return restart();
    }

    /** Starts (again) on the same folder, keeping the files already there. */
    protected EzTree restart() throws Exception {
        if (server != null) {
            server.shutdown();
        }
        resetStatics();
        server = new StubServer(dir.toFile());
        world = server.getWorld();
        java.util.logging.Logger.getLogger("").addHandler(capture);
        plugin = (EzTree) server.loadPlugin(getClass().getClassLoader());
        server.enablePlugins();
        return plugin;
    }

    private final Handler capture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            logs.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.shutdown();
        }
        java.util.logging.Logger.getLogger("").removeHandler(capture);
        resetStatics();
    }

    /** The plugin keeps some state in statics that a real server sets up once per run. */
    private static void resetStatics() throws RuntimeException {
        TreeBreakingActivated.playerToggleState.clear();
        try {
            for (Field field : IntegrationManager.class.getDeclaredFields()) {
                if (Map.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    ((Map<?, ?>) field.get(null)).clear();
                }
            }
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /** A joined player holding the given item in the main hand. */
    protected StubPlayer player(String name, Material inHand) {
        StubPlayer player = server.addPlayer(name);
        player.getInventory().setItemInMainHand(inHand == null ? null : new ItemStack(inHand));
        player.join();
        return player;
    }

    /** A joined player with an axe who has toggled tree felling on. */
    protected StubPlayer activePlayer(String name) {
        StubPlayer player = player(name, Material.IRON_AXE);
        player.rightClick(null);
        return player;
    }

    /**
     * A tree standing on grass at (x, 64, z): a trunk of the given height and a ring of leaves
     * around its top log.
     */
    protected void tree(int x, int z, Material log, int height, Material leaves) {
        world.setType(x, 63, z, Material.GRASS_BLOCK);
        for (int y = 64; y < 64 + height; y++) {
            world.setType(x, y, z, log);
        }
        int top = 64 + height - 1;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx != 0 || dz != 0) {
                    world.setType(x + dx, top, z + dz, leaves);
                }
            }
        }
        world.setType(x, top + 1, z, leaves);
    }

    /** Builds a tree at (x, 0) and breaks its bottom log; true when its top log fell too. */
    protected boolean fellTree(StubPlayer player, int x, Material log, int height) {
        tree(x, 0, log, height, Material.OAK_LEAVES);
        player.breakBlock(world.getBlockAt(x, 64, 0));
        return world.getBlockAt(x, 64 + height - 1, 0).getType() == Material.AIR;
    }

    protected String lastMessage(StubPlayer player) {
        List<String> messages = player.getMessages();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
