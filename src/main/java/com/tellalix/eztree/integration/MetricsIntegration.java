/*
 * Reports EzTree usage to bStats. Two pie charts read config flags live when sampled. Two line
 * charts and a bar chart read cached counters that refreshMetrics copies from the plugin's
 * treesFarmed and logsFarmed. The cache therefore holds the values from the last refresh rather
 * than live values.
 */
package com.tellalix.eztree.integration;

import com.tellalix.eztree.EzTree;
import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimpleBarChart;
import org.bstats.charts.SimplePie;
import org.bstats.charts.SingleLineChart;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Material;

public class MetricsIntegration extends Integration {
    private Metrics metrics;

    // Cached values read by the metric charts
    private int cachedTreesFarmed;
    private int cachedLogsFarmed;
    private Map<String, Integer> cachedLogTypeCounts;

    public MetricsIntegration() {
        this.cachedLogTypeCounts = new HashMap<>();
    }

    @Override
    public void load() {
        int pluginId = 22369;

        metrics = new Metrics(EzTree.getInstance(), pluginId);

        // Both pie suppliers read the config on each sample, so a config change shows up without a
        // refresh.
        metrics.addCustomChart(new SimplePie("worldguard_allow-sections-only", 
            () -> String.valueOf(EzTree.getInstance().getFileConfig().getBoolean("integrations.worldguard.allow-sections-only"))));
        metrics.addCustomChart(new SimplePie("toggler",
            () -> String.valueOf(EzTree.getInstance().getFileConfig().getBoolean("toggle.enabled"))));

        metrics.addCustomChart(new SingleLineChart("trees", 
            () -> cachedTreesFarmed));
        
        metrics.addCustomChart(new SingleLineChart("logs",
            () -> cachedLogsFarmed));

        metrics.addCustomChart(new SimpleBarChart("log_type", 
            () -> new HashMap<>(cachedLogTypeCounts)));

        // Initialize cached values
        updateCharts();

        isSetup = true;
    }

    @Override
    public void unload() {
        // Stops this Metrics, so a reload leaves only the one the next load makes.
        if (metrics != null) metrics.shutdown();
    }
    
    /**
     * Updates the cached chart data.
     */
    public void updateCharts() {
        refreshMetrics();
    }

    /**
     * Builds a fresh map and total, then assigns them. For logsFarmed {OAK_LOG=3, BIRCH_LOG=2},
     * logs becomes 5 and log_type gets two bars.
     */
    public void refreshMetrics() {
        EzTree plugin = EzTree.getInstance();
        cachedTreesFarmed = plugin.treesFarmed;
        int totalLogs = 0;
        Map<String, Integer> logTypeCounts = new HashMap<>();

        for (Map.Entry<Material, Integer> entry : plugin.logsFarmed.entrySet()) {
            totalLogs += entry.getValue();
            logTypeCounts.put(entry.getKey().name(), entry.getValue());
        }

        cachedLogsFarmed = totalLogs;
        // Replaces the reference rather than clearing the map in place, so the bar chart supplier
        // copies either the old map or the new one.
        cachedLogTypeCounts = logTypeCounts;
    }
}
