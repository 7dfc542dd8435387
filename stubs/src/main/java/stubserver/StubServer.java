// Stand-in server: loads a plugin as a server does and plays the host's part, no more.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

public class StubServer implements Server, PluginManager, ServicesManager {
    private static final Logger LOGGER = Logger.getLogger("Minecraft");

    private final File pluginsFolder;
    private final JavaPluginLoader loader = new JavaPluginLoader(this);
    private final StubScheduler scheduler = new StubScheduler();
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<Class<?>, RegisteredServiceProvider<?>> services = new HashMap<>();
    private final List<Player> online = new CopyOnWriteArrayList<>();
    private final StubWorld world = new StubWorld("world");
    private final MemoryEconomy economy = new MemoryEconomy();
    private final MemoryPermission permission = new MemoryPermission();
    private final ConsoleSender console = new ConsoleSender();
    private volatile boolean running;

    /** A server whose plugins folder lies under the given working directory. */
    public StubServer(File workingDirectory) {
        this.pluginsFolder = new File(workingDirectory, "plugins");
        Bukkit.setServer(this);
        HandlerList.unregisterAll();
        Regions.clear();
        // The other plugins come first, as installed and enabled, with Vault's providers.
        for (String name : List.of("Vault", "WorldGuard", "mcMMO", "EzSkills")) {
            plugins.put(name.toLowerCase(Locale.ROOT), new StubPlugin(this, name));
        }
        register(Economy.class, economy, plugins.get("vault"), ServicePriority.Normal);
        register(Permission.class, permission, plugins.get("vault"), ServicePriority.Normal);
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar server.jar <plugin.jar>");
            System.exit(2);
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%1$tT %4$s]: %5$s%6$s%n");
        StubServer server = new StubServer(new File("."));
        URLClassLoader classLoader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StubServer.class.getClassLoader());
        server.loadPlugin(classLoader);
        server.enablePlugins();
        server.startTicking();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && !line.trim().equalsIgnoreCase("stop")) {
            String commandLine = line.trim();
            if (!commandLine.isEmpty()) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                server.scheduler.runTask(null, () -> {
                    server.dispatchCommand(server.console, commandLine);
                    done.complete(null);
                });
                done.join();
            }
        }
        server.shutdown();
        System.exit(0);
    }

    /** Loads the plugin whose plugin.yml the class loader holds and runs its onLoad. */
    public JavaPlugin loadPlugin(ClassLoader classLoader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = classLoader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = loader.loadPlugin(description, pluginsFolder, classLoader);
        plugins.put(description.getName().toLowerCase(Locale.ROOT), plugin);
        for (Map.Entry<String, Map<String, Object>> entry : description.getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(entry.getKey(), plugin) { };
            Object aliases = entry.getValue().get("aliases");
            command.setAliases(aliases instanceof List<?> list ? list.stream().map(String::valueOf).toList()
                    : aliases == null ? List.of() : List.of(String.valueOf(aliases)));
            // An entry without usage gets an empty usage here, whereas Bukkit keeps its default of
            // a slash and the name.
            command.setUsage(String.valueOf(entry.getValue().getOrDefault("usage", "")));
            // Only the plain name and aliases are registered; Bukkit also registers each under the
            // plugin's lower-case name and a colon.
            commands.put(command.getName().toLowerCase(Locale.ROOT), command);
            command.getAliases().forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
        }
        plugin.onLoad();
        return plugin;
    }

    public void enablePlugins() {
        for (Plugin plugin : plugins.values()) {
            if (plugin instanceof JavaPlugin) {
                loader.enablePlugin(plugin);
            }
        }
    }

    /** Runs each plugin's onDisable, cancels what is scheduled and stops the ticks. */
    public void shutdown() {
        running = false;
        // Disables in load order, whereas Bukkit disables plugins in reverse order.
        for (Plugin plugin : plugins.values()) {
            if (plugin instanceof JavaPlugin) {
                loader.disablePlugin(plugin);
            }
        }
    }

    /** Ticks 20 times a second on a thread of its own. */
    public void startTicking() {
        running = true;
        Thread thread = new Thread(() -> {
            while (running) {
                scheduler.tick();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException exception) {
                    return;
                }
            }
        }, "Server thread");
        thread.setDaemon(true);
        thread.start();
    }

    /** Advances the given number of ticks at once, for tests. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    public StubPlayer addPlayer(String name) {
        return new StubPlayer(this, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)),
                new Location(world, 0.5, 64, 0.5));
    }

    void addOnline(Player player) {
        online.add(player);
    }

    <T extends Event> T call(T event) {
        callEvent(event);
        return event;
    }

    /** The plugin.yml default of a permission (true, false, op, not op), else op. */
    boolean permissionDefault(String name, boolean op) {
        for (Plugin plugin : plugins.values()) {
            Object value = plugin.getDescription().getPermissionDefaults().get(name);
            if (value != null) {
                String text = String.valueOf(value).toLowerCase(Locale.ROOT);
                return text.equals("true") || (text.equals("op") && op) || (text.matches("not.?op") && !op);
            }
        }
        return op;
    }

    public StubWorld getWorld() {
        return world;
    }

    public MemoryEconomy getEconomy() {
        return economy;
    }

    public MemoryPermission getPermission() {
        return permission;
    }

    public ConsoleSender getConsoleSender() {
        return console;
    }

    /** What completing the typed line offers, as the client's tab key asks for it. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        // Runs of spaces count as one separator here, whereas Bukkit splits on each single space,
        // so doubled spaces give empty arguments there.
        String[] parts = commandLine.trim().split(" +");
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (RuntimeException exception) {
            LOGGER.log(Level.SEVERE, "Unhandled exception executing command '" + commandLine + "'", exception);
            return false;
        }
    }

    @Override
    public String getName() {
        return "StubServer";
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.21)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.21-R0.1-SNAPSHOT";
    }

    @Override
    public boolean getOnlineMode() {
        return false;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // The live, modifiable list, where Bukkit gives an unmodifiable view.
        return online;
    }

    @Override
    public World getWorld(String name) {
        // Matches the name exactly, whereas Bukkit ignores case.
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public StubScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    // PluginManager

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name.toLowerCase(Locale.ROOT));
    }

    /** Runs the handlers by priority, LOWEST to MONITOR; a handler's failure is logged. */
    @Override
    public void callEvent(Event event) {
        for (RegisteredListener registration : event.getHandlers().getRegisteredListeners()) {
            try {
                // Bukkit skips handlers whose plugin is not enabled; this stub calls every
                // registered handler.
                registration.callEvent(event);
            } catch (EventException | RuntimeException exception) {
                LOGGER.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + registration.getPlugin().getName(), exception);
            }
        }
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit throws IllegalPluginAccessException when the plugin is not enabled; this stub
        // registers regardless.
        List<Method> methods = new ArrayList<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods.stream().distinct().toList()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            // Bukkit logs an error for an annotated method with a wrong signature and skips bridge
            // and synthetic methods; this stub skips the first silently and keeps the second.
            if (handler == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            Class<? extends Event> eventClass = method.getParameterTypes()[0].asSubclass(Event.class);
            method.setAccessible(true);
            registerEvent(eventClass, listener, handler.priority(), (target, event) -> {
                if (!eventClass.isInstance(event)) {
                    return;
                }
                try {
                    method.invoke(target, event);
                } catch (InvocationTargetException exception) {
                    throw new EventException(exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new EventException(exception);
                }
            }, plugin, handler.ignoreCancelled());
        }
    }

    @Override
    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlerListOf(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled));
    }

    /** The HandlerList behind the event class's static getHandlerList(), found up its superclasses. */
    private static HandlerList handlerListOf(Class<?> eventClass) {
        for (Class<?> type = eventClass; type != null; type = type.getSuperclass()) {
            try {
                Method method = type.getDeclaredMethod("getHandlerList");
                method.setAccessible(true);
                return (HandlerList) method.invoke(null);
            } catch (NoSuchMethodException ignored) {
                // look further up
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(exception);
            }
        }
        // Bukkit throws IllegalPluginAccessException here.
        throw new IllegalArgumentException("Unable to find handler list for event " + eventClass.getName());
    }

    // ServicesManager

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // A later registration replaces the earlier one whatever their priorities, whereas Bukkit
        // keeps all and getRegistration returns the highest priority.
        services.put(service, new RegisteredServiceProvider<>(service, provider, priority, plugin));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.get(service);
    }

    /** The console: an op that prints what it is sent and remembers it. */
    public static final class ConsoleSender implements CommandSender {
        private final List<String> messages = new CopyOnWriteArrayList<>();

        @Override
        public void sendMessage(String message) {
            messages.add(message);
            System.out.println(message);
        }

        public List<String> getMessages() {
            return messages;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public boolean hasPermission(String name) {
            // True for every name, whereas Bukkit's console, as an op, still gets false for
            // permissions that default to false or not op.
            return true;
        }
    }
}
