package org.bukkit.configuration;

/** A root configuration section, optionally backed by a configuration of defaults. */
public interface Configuration extends ConfigurationSection {
    @Override
    void addDefault(String path, Object value);

    void setDefaults(Configuration defaults);

    Configuration getDefaults();
}
