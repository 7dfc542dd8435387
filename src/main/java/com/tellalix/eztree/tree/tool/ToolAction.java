package com.tellalix.eztree.tree.tool;

/**
 * A tool action identified by its configuration type.
 */
public interface ToolAction {

    /**
     * @return the configuration type identifier for this action.
     */
    String getType();

    /**
     * Executes the action logic within the supplied execution context.
     *
     * @param context execution context shared between tool actions
     */
    void execute(ToolActionContext context);
}
