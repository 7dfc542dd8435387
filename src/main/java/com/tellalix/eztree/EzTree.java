/*
 * Main class of a Bukkit plugin that owns the plugin's YAML configurations and the shared services
 * other classes reach through its getters. onLoad writes any missing bundled YAML files into the
 * data folder, loads them, picks a message file by language, and sets up the WorldGuard
 * integration when that plugin is present. onEnable builds the cooldown, replant-cooldown, stats,
 * tool and activity services, registers integrations, listeners and the command, then starts the
 * optional tree generator and a cleanup timer. reloadFileConfig re-reads every file and rebuilds
 * or reloads those services, unloading integrations first and loading them again at the end;
 * onDisable stops the timer, unregisters the generator and saves stats.
 */
package com.tellalix.eztree;

import com.tellalix.eztree.command.EzTreeCommand;
import com.tellalix.eztree.command.EzTreeCompleter;
import com.tellalix.eztree.event.AbusePreventionListener;
import com.tellalix.eztree.event.BreakBlockListener;
import com.tellalix.eztree.event.PlayerActivityListener;
import com.tellalix.eztree.event.PlayerInteractAxeListener;
import com.tellalix.eztree.integration.EzSkillsIntegration;
import com.tellalix.eztree.integration.McMMOIntegration;
import com.tellalix.eztree.integration.MetricsIntegration;
import com.tellalix.eztree.integration.SpigotIntegration;
import com.tellalix.eztree.integration.VaultIntegration;
import com.tellalix.eztree.manager.IntegrationManager;
import com.tellalix.eztree.state.Cooldown;
import com.tellalix.eztree.state.PlayerActivityTracker;
import com.tellalix.eztree.state.ReplantCooldownManager;
import com.tellalix.eztree.stats.PlayerStatsManager;
import com.tellalix.eztree.tree.TreeTool;
import com.tellalix.eztree.tree.generator.TreeGenerator;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class EzTree extends JavaPlugin {

    private File configFile;
    /**
     * Loaded straight from config.yml rather than through JavaPlugin.getConfig(); each reload
     * assigns a new object, so a caller that kept the old reference keeps reading old values.
     */
    private FileConfiguration config;
    
    // Messages configuration
    private File messagesFile;
    private FileConfiguration messagesConfig;

    // Tree configuration
    private File treeFile;
    private FileConfiguration treeConfig;

    // Groups configuration
    private File groupsFile;
    private FileConfiguration groupsConfig;

    // mcMMO configuration
    private File mcmmoFile;
    private FileConfiguration mcmmoConfig;

    // EzSkills configuration
    private File ezSkillsFile;
    private FileConfiguration ezSkillsConfig;

    /**
     * Built from cooldown.amount in seconds and replaced on each reload.
     */
    private Cooldown cooldown;
    private ReplantCooldownManager replantCooldownManager;
    /**
     * Handle of the repeating cleanup timer, kept so it can be cancelled before rescheduling and
     * on disable.
     */
    private BukkitTask replantCooldownCleanupTask;
    /**
     * Set in onLoad, so getInstance returns null before the server loads the plugin.
     */
    private static EzTree instance;

    public int treesFarmed = 0;
    public HashMap<Material, Integer> logsFarmed = new HashMap<>();
    private PlayerStatsManager playerStatsManager;
    private TreeGenerator treeGenerator;
    private TreeTool treeTool;
    private PlayerActivityTracker playerActivityTracker;


    /**
     * WorldGuard accepts new flags only before it is enabled, which is why its setup runs here in
     * onLoad and not in onEnable.
     */
    @Override
    public void onLoad() {
        instance = this;
        configFile = new File(getDataFolder(), "config.yml");
        groupsFile = new File(getDataFolder(), "groups.yml");
        mcmmoFile = new File(getDataFolder(), "mcmmo.yml");
        ezSkillsFile = new File(getDataFolder(), "ezskills.yml");
        treeFile = new File(getDataFolder(), "tree.yml");
        // Each write is guarded by an existence check because saveResource with replace set to
        // false logs a warning when the target file already exists.
        if (!this.configFile.exists()) saveDefaultConfig();
        if (!groupsFile.exists()) {
            saveResource("groups.yml", false);
        }
        if (!mcmmoFile.exists()) {
            saveResource("mcmmo.yml", false);
        }
        if (!ezSkillsFile.exists()) {
            saveResource("ezskills.yml", false);
        }
        if (!treeFile.exists()) {
            saveResource("tree.yml", false);
        }

        config = YamlConfiguration.loadConfiguration(configFile);
        groupsConfig = YamlConfiguration.loadConfiguration(groupsFile);
        mcmmoConfig = YamlConfiguration.loadConfiguration(mcmmoFile);
        ezSkillsConfig = YamlConfiguration.loadConfiguration(ezSkillsFile);
        // The messages setup that follows reads the language key from config, so config must
        // already be loaded at this point.
        treeConfig = YamlConfiguration.loadConfiguration(treeFile);
        
        // Initialize messages configuration
        setupMessagesConfig();

        // getPlugin returns null when WorldGuard is not installed, so that branch only logs.
        if (Bukkit.getPluginManager().getPlugin("WorldGuard") != null) {
            try {
                // The integration class is first used inside this try, so if its WorldGuard types
                // cannot be linked, the resulting NoClassDefFoundError is caught below instead of
                // aborting the load.
                com.tellalix.eztree.integration.WorldGuardIntegration integration = new com.tellalix.eztree.integration.WorldGuardIntegration();
                // The integration is registered only when setupFlags returns true.
                if (integration.setupFlags()) IntegrationManager.addIntegration("worldguard", integration);
                else getLogger().info("WorldGuard integration setup skipped because it is disabled in the configuration or failed to initialize.");
            } catch (NoClassDefFoundError error) {
                getLogger().warning("WorldGuard classes are not available. Skipping WorldGuard integration setup.");
            }
        } else {
            getLogger().info("WorldGuard plugin not detected. Skipping WorldGuard integration setup.");
        }
    IntegrationManager.addIntegration("vault", new VaultIntegration());
    }

    @Override
    public void onEnable() {
        long startTime = System.currentTimeMillis();
        // The seconds value is multiplied by a long so large values cannot overflow an int; for
        // example 5 becomes 5000 ms, and a missing key reads as 0, giving a 0 ms cooldown.
        this.cooldown = new Cooldown(getFileConfig().getInt("cooldown.amount") * 1000L);
        this.replantCooldownManager = new ReplantCooldownManager(this);
        playerStatsManager = new PlayerStatsManager(this);
        treeTool = new TreeTool(this);
        playerActivityTracker = new PlayerActivityTracker();

        logStartupSummary();

        getLogger().info("Loading integrations...");
        IntegrationManager.addIntegration("metrics", new MetricsIntegration());
        IntegrationManager.addIntegration("vault", new VaultIntegration());
        IntegrationManager.addIntegration("spigot", new SpigotIntegration());
        IntegrationManager.addIntegration("mcmmo", new McMMOIntegration());
        IntegrationManager.addIntegration("ezskills", new EzSkillsIntegration());
        // Called once, after every integration has been added, so the whole set is loaded
        // together.
        IntegrationManager.load();

        getServer().getPluginManager().registerEvents(new BreakBlockListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerInteractAxeListener(this), this);

        getServer().getPluginManager().registerEvents(new AbusePreventionListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerActivityListener(playerActivityTracker), this);
        getCommand("eztree").setExecutor(new EzTreeCommand(this));
        getCommand("eztree").setTabCompleter(new EzTreeCompleter());

        // The timing covers setup up to this point only; the tree generator and cleanup timer are
        // started after the message is logged.
        long elapsed = System.currentTimeMillis() - startTime;
        getLogger().info("EzTree enabled in " + elapsed + "ms.");

        refreshTreeGenerator();
        scheduleReplantCooldownCleanup();
    }

    @Override
    public void onDisable() {
        // Cancelling the timer first stops cleanup from running against services that are being
        // torn down.
        if (replantCooldownCleanupTask != null) {
            replantCooldownCleanupTask.cancel();
            replantCooldownCleanupTask = null;
        }
        if (treeGenerator != null) {
            HandlerList.unregisterAll(treeGenerator);
            treeGenerator = null;
        }
        if (playerStatsManager != null) {
            // Stats are written to disk before shutdown so that in-memory data is kept.
            playerStatsManager.saveToDisk();
            playerStatsManager.shutdown();
        }
        getLogger().info("EzTree disabled.");
    }

    public FileConfiguration getFileConfig() {
        return this.config;
    }

    public void reloadFileConfig() {
        // Integrations are unloaded before any configuration changes and loaded again only at the
        // end, once every file and service reflects the new settings.
        IntegrationManager.unload();
        // Only these three files are recreated if deleted; config.yml and groups.yml are just
        // re-read.
        if (!treeFile.exists()) saveResource("tree.yml", false);
        if (!mcmmoFile.exists()) saveResource("mcmmo.yml", false);
        if (!ezSkillsFile.exists()) saveResource("ezskills.yml", false);

        config = YamlConfiguration.loadConfiguration(configFile);
        groupsConfig = YamlConfiguration.loadConfiguration(groupsFile);
        mcmmoConfig = YamlConfiguration.loadConfiguration(mcmmoFile);
        ezSkillsConfig = YamlConfiguration.loadConfiguration(ezSkillsFile);
        treeConfig = YamlConfiguration.loadConfiguration(treeFile);
        // A new Cooldown object replaces the old one, so nothing the previous instance tracked is
        // carried over.
        cooldown = new Cooldown(getFileConfig().getInt("cooldown.amount") * 1000L);
        
        // Reload messages configuration
        setupMessagesConfig();

        // Reinitialize player stats manager with new configuration
        if (playerStatsManager != null) {
            // The old manager saves and shuts down before a new one is built from the fresh
            // configuration.
            playerStatsManager.saveToDisk();
            playerStatsManager.shutdown();
        }
        playerStatsManager = new PlayerStatsManager(this);
        // Existing tool and replant managers are reloaded in place rather than replaced, so
        // references other classes hold to them stay valid.
        if (treeTool == null) {
            treeTool = new TreeTool(this);
        } else {
            treeTool.reload();
        }
        if (replantCooldownManager == null) {
            replantCooldownManager = new ReplantCooldownManager(this);
        } else {
            replantCooldownManager.reloadFromConfig();
        }
        // An immediate sweep runs before the timer is rescheduled, because the new interval may
        // not fire for a while.
        replantCooldownManager.cleanupExpired();
        scheduleReplantCooldownCleanup();
        IntegrationManager.load();
        refreshTreeGenerator();
    }

    public FileConfiguration getGroupsConfig() {
        return groupsConfig;
    }
    
    public FileConfiguration getMessagesConfig() {
        return messagesConfig;
    }

    public FileConfiguration getTreeConfig() {
        return treeConfig;
    }

    public FileConfiguration getMcMMOConfig() {
        return mcmmoConfig;
    }

    public FileConfiguration getEzSkillsConfig() {
        return ezSkillsConfig;
    }

    /**
     * Always makes sure messages.yml exists on disk, even when another language is chosen, since
     * it is the fallback for every failure path.
     */
    private void setupMessagesConfig() {
        File defaultMessagesFile = new File(getDataFolder(), "messages.yml");
        if (!defaultMessagesFile.exists()) {
            saveResource("messages.yml", false);
        }

        // Defaults to "en" when the key is absent, which resolves to messages.yml.
        String language = config.getString("language", "en");
        this.messagesFile = resolveMessagesFile(language, defaultMessagesFile);
        this.messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    }

    /**
     * The language is lowercased, hyphens become underscores, and everything from the first
     * underscore on is dropped; for example "pt-BR" becomes "pt_br", then "pt", then
     * languages/messages_pt.yml, while "en_US" becomes "en" and returns the default file.
     */
    private File resolveMessagesFile(String language, File defaultMessagesFile) {
        if (language == null || language.trim().isEmpty()) {
            return defaultMessagesFile;
        }

        String normalized = language.toLowerCase(Locale.ROOT).replace('-', '_');
        if (normalized.contains("_")) {
            normalized = normalized.substring(0, normalized.indexOf('_'));
        }

        if (normalized.equals("en") || normalized.equals("en_us") || normalized.equals("default")) {
            return defaultMessagesFile;
        }

        String resourcePath = "languages/messages_" + normalized + ".yml";
        // Only languages with a file bundled in the plugin jar are accepted; anything else falls
        // back to messages.yml.
        if (getResource(resourcePath) == null) {
            getLogger().warning("Language '" + language + "' is not supported. Falling back to default messages.yml.");
            return defaultMessagesFile;
        }

        File languagesDirectory = new File(getDataFolder(), "languages");
        // The directory is created before saveResource writes into it, and a failed creation falls
        // back rather than failing later.
        if (!languagesDirectory.exists() && !languagesDirectory.mkdirs()) {
            getLogger().warning("Failed to create languages directory. Falling back to default messages.yml.");
            return defaultMessagesFile;
        }

        File languageFile = new File(languagesDirectory, "messages_" + normalized + ".yml");
        // saveResource writes to the same relative path under the data folder, which is where
        // languageFile points, and a file the admin has already edited is not overwritten.
        if (!languageFile.exists()) {
            saveResource(resourcePath, false);
        }
        return languageFile;
    }

    private void logStartupSummary() {
        String version = getDescription().getVersion();
        String serverName = getServer().getName();
        String serverVersion = getServer().getVersion();
        String bukkitVersion = getServer().getBukkitVersion();
        String javaVersion = System.getProperty("java.version");

        getLogger().info("=================================================");
        getLogger().info("Starting EzTree v" + version);
        getLogger().info("Platform: " + serverName + " (" + serverVersion + ")");
        getLogger().info("Bukkit API: " + bukkitVersion);
        getLogger().info("Java: " + javaVersion);
        getLogger().info("Supported platforms: Bukkit / Spigot / Paper");
        getLogger().info("=================================================");
    }

    /**
     * Keeps the generator's listener registration in step with custom-tree-generation.enabled:
     * when the option is off, any registered generator is unregistered and dropped; when it is on,
     * a generator is created and registered once and only reloaded on later calls.
     */
    private void refreshTreeGenerator() {
        boolean enabled = getFileConfig().getBoolean("custom-tree-generation.enabled", false);
        if (!enabled) {
            if (treeGenerator != null) {
                HandlerList.unregisterAll(treeGenerator);
                treeGenerator = null;
            }
            return;
        }
        if (treeGenerator == null) {
            treeGenerator = new TreeGenerator(this);
            getServer().getPluginManager().registerEvents(treeGenerator, this);
        } else {
            treeGenerator.reload();
        }
    }

    /**
     * Any existing timer is cancelled first, so repeated reloads never stack several cleanup
     * timers.
     */
    private void scheduleReplantCooldownCleanup() {
        if (replantCooldownCleanupTask != null) {
            replantCooldownCleanupTask.cancel();
            replantCooldownCleanupTask = null;
        }
        if (replantCooldownManager == null || !replantCooldownManager.isEnabled()) {
            return;
        }
        // Converts the cooldown from milliseconds to ticks (50 ms each), with a floor of 1200
        // ticks (one minute); for example 600000 ms gives 12000 ticks, while 30000 ms gives 600
        // and is raised to 1200.
        long intervalTicks = Math.max(20L * 60L, replantCooldownManager.getCooldownMillis() / 50L);
        // The timer runs on the main server thread, first after one interval and then every
        // interval.
        replantCooldownCleanupTask = Bukkit.getScheduler().runTaskTimer(
                this,
                () -> replantCooldownManager.cleanupExpired(),
                intervalTicks,
                intervalTicks
        );
    }

    public Cooldown getCooldown() {
        return cooldown;
    }

    public ReplantCooldownManager getReplantCooldownManager() {
        return replantCooldownManager;
    }

    public static EzTree getInstance() {
        return instance;
    }
    
    public PlayerStatsManager getPlayerStatsManager() {
        return playerStatsManager;
    }
    
    public TreeTool getTreeTool() {
        return treeTool;
    }
    
    public PlayerActivityTracker getPlayerActivityTracker() {
        return playerActivityTracker;
    }
}
