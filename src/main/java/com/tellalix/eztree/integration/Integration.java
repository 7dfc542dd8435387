/*
 * Base for plugin hooks, with a setup flag shared across load and unload.
 */
package com.tellalix.eztree.integration;

public abstract class Integration {

    public boolean isSetup;

    public abstract void load();

    public abstract void unload();
}
