// Stand-in server: a player with the actions a real player plays, each firing the server's event.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class StubPlayer implements Player {
    private final StubServer server;
    private final UUID uuid;
    private final String name;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<Sound> sounds = new CopyOnWriteArrayList<>();
    private final Inventory inventory = new Inventory();
    private Location location;
    private boolean op;

    public StubPlayer(StubServer server, String name, UUID uuid, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.location = location;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    /** Every message received, in order. */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    public List<Sound> getSounds() {
        return sounds;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Granted explicitly, else the plugin.yml default, else op. */
    @Override
    public boolean hasPermission(String permission) {
        // Unlike Bukkit, a granted parent permission does not pass to its children here; only the
        // exact lower-cased name counts.
        Boolean granted = permissions.get(permission.toLowerCase());
        return granted != null ? granted : server.permissionDefault(permission, op);
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission.toLowerCase(), value);
    }

    // Player actions.

    public PlayerJoinEvent join() {
        server.addOnline(this);
        return server.call(new PlayerJoinEvent(this));
    }

    public PlayerMoveEvent move(Location to) {
        PlayerMoveEvent event = server.call(new PlayerMoveEvent(this, getLocation(), to));
        if (!event.isCancelled()) {
            location = to.clone();
        }
        return event;
    }

    /** A right click with the item in the given hand, on air (block null) or on a block. */
    public PlayerInteractEvent rightClick(Block block, EquipmentSlot hand) {
        ItemStack item = hand == EquipmentSlot.HAND ? inventory.getItemInMainHand() : inventory.getItemInOffHand();
        Action action = block == null ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK;
        PlayerInteractEvent event = server.call(new PlayerInteractEvent(this, action, item, block, block == null ? null : BlockFace.UP, hand));
        // Bone meal on a sapling goes on to fertilize it.
        if (!event.isCancelled() && block != null && item != null && item.getType() == Material.BONE_MEAL) {
            ((StubWorld) block.getWorld()).fertilize(block, this);
        }
        return event;
    }

    public PlayerInteractEvent rightClick(Block block) {
        return rightClick(block, EquipmentSlot.HAND);
    }

    /** Breaks a block: BlockBreakEvent, then air and a drop unless cancelled. */
    public BlockBreakEvent breakBlock(Block block) {
        BlockBreakEvent event = server.call(new BlockBreakEvent(block, this));
        if (!event.isCancelled()) {
            block.breakNaturally();
        }
        return event;
    }

    private static final class Inventory implements PlayerInventory {
        private final List<ItemStack> contents = new CopyOnWriteArrayList<>();
        private ItemStack mainHand;
        private ItemStack offHand;

        @Override
        public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
            // Unlike Bukkit, each stack is appended as is, with no merging into slots and no size
            // limit, so the map of leftovers is always empty.
            contents.addAll(Arrays.asList(items));
            return new HashMap<>();
        }

        @Override
        public ItemStack[] getContents() {
            // Holds only the stacks added, not the fixed slot array with nulls for empty slots
            // that Bukkit returns.
            return new ArrayList<>(contents).toArray(new ItemStack[0]);
        }

        @Override
        public ItemStack getItemInMainHand() {
            // Null until set, whereas Bukkit gives an air stack for an empty hand.
            return mainHand;
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            mainHand = item;
        }

        @Override
        public ItemStack getItemInOffHand() {
            return offHand;
        }

        @Override
        public void setItemInOffHand(ItemStack item) {
            offHand = item;
        }
    }
}
