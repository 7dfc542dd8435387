package com.tellalix.eztree.manager;

import com.tellalix.eztree.integration.Integration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Static registry of integrations by name. Integrations are loaded and unloaded in the order they
 * were first added; adding again under the same name replaces the earlier one in place.
 */
public class IntegrationManager {

    private static final Map<String, Integration> integrations = new LinkedHashMap<>();

    public static void addIntegration(String name, Integration integration) {
        integrations.put(name, integration);
    }

    public static Integration getIntegration(String name) {
        return integrations.get(name);
    }

    /**
     * True only when the integration is registered and its load finished wiring it.
     */
    public static boolean hasIntegration(String name) {
        Integration integration = integrations.get(name);
        return integration != null && integration.isSetup;
    }

    public static void load() {
        for (Integration integration : integrations.values()) {
            integration.load();
        }
    }

    /**
     * Unloads every integration but keeps them registered, so a later load starts them again.
     */
    public static void unload() {
        for (Integration integration : integrations.values()) {
            integration.unload();
        }
    }
}
