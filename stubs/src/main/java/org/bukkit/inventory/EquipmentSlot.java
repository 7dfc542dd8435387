// Stand-in for the Bukkit API: equipment slots, the hands among them.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD
}
