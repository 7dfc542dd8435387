package org.bukkit.configuration;

/** Options of a {@link MemoryConfiguration}. */
public class MemoryConfigurationOptions {
    private final MemoryConfiguration configuration;
    private boolean copyDefaults = false;

    protected MemoryConfigurationOptions(MemoryConfiguration configuration) { this.configuration = configuration; }

    public MemoryConfiguration configuration() { return configuration; }

    public boolean copyDefaults() { return copyDefaults; }

    public MemoryConfigurationOptions copyDefaults(boolean value) {
        this.copyDefaults = value;
        return this;
    }
}
