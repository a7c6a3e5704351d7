/*
 * Stand-in for the Minecraft server that loads PlayerCare: a plain server with no world to speak
 * of. It reads plugin.yml from the classpath, enables the plug-in with its data folder at
 * plugins/<name> under its root folder, routes the commands plugin.yml declares, keeps online and
 * offline players with permissions (plugin.yml's defaults, operators, granted nodes), passes events
 * to listeners, ticks the scheduler, and prints what players would see. It acts on lines of the
 * console language the README describes (join, quit, NAME /command, click, close, chat, hold,
 * break, place, hit, console, papi, wait).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.BanEntry;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import me.clip.placeholderapi.PlaceholderAPI;

public class StandInServer {
    /** A player known by name who may be offline; names never seen have not played before. */
    private final class Known implements OfflinePlayer {
        private final String name;
        private final UUID id;
        private final boolean played;

        Known(String name, UUID id, boolean played) {
            this.name = name;
            this.id = id;
            this.played = played;
        }

        @Override public String getName() { return name; }
        @Override public UUID getUniqueId() { return id; }
        @Override public boolean hasPlayedBefore() { return played; }
        @Override public boolean isOnline() { return getPlayer(id) != null; }
    }

    private final File root;
    private final PrintStream out;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, Known> known = new HashMap<>();
    private final Map<UUID, BanEntry> bans = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override public void sendMessage(String message) { print("[console] " + ChatColor.stripColor(message)); }
        @Override public String getName() { return "CONSOLE"; }
    };
    private JavaPlugin plugin;

    public StandInServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
    }

    /** Enables the PlaceholderAPI stand-in, then the plug-in that plugin.yml names. */
    public void start() throws Exception {
        Bukkit.setServer(this);
        if (usercache().exists()) for (String name : Files.readAllLines(usercache().toPath())) known.put(name.toLowerCase(Locale.ROOT), new Known(name, offlineId(name), true));
        pluginManager.setEnabled("PlaceholderAPI", true);
        print("[server] Enabled PlaceholderAPI (stand-in)");
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        plugin = JavaPlugin.load(description, new File(root, "plugins/" + description.getName()));
        description.getCommands().forEach((name, settings) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            commands.put(name.toLowerCase(Locale.ROOT), command);
            if (settings != null && settings.get("aliases") instanceof List<?> aliases)
                for (Object alias : aliases) commands.put(String.valueOf(alias).toLowerCase(Locale.ROOT), command);
        });
        description.getPermissions().forEach((node, settings) -> permissionDefaults.put(node,
            settings == null ? "op" : String.valueOf(settings.getOrDefault("default", "op")).toLowerCase(Locale.ROOT)));
        print("[server] Enabling " + description.getName() + " v" + description.getVersion());
        plugin.onEnable();
        pluginManager.setEnabled(description.getName(), true);
    }

    public void stop() {
        for (Player player : List.copyOf(online.values())) quit(player);
        if (plugin != null && pluginManager.isPluginEnabled(plugin.getName())) {
            print("[server] Disabling " + plugin.getName());
            plugin.onDisable();
            pluginManager.setEnabled(plugin.getName(), false);
        }
        PlaceholderAPI.unregisterAll();
    }

    public JavaPlugin getPlugin() { return plugin; }

    /** Acts on one line of the console language, then runs the next tick. */
    public void execute(String line) {
        String[] words = line.trim().split("\\s+");
        if (line.isBlank() || words[0].startsWith("#")) return;
        print("> " + line.trim());
        try {
            switch (words[0]) {
                case "join" -> join(words[1], Arrays.copyOfRange(words, 2, words.length));
                case "quit" -> quit(online(words[1]));
                case "console" -> dispatch(console, rest(line, 1));
                case "papi" -> print("[papi] " + PlaceholderAPI.setPlaceholders(getOfflinePlayer(words[1]), rest(line, 2)));
                case "wait" -> waitFor(parseDuration(words[1]));
                default -> act(online(words[0]), words, line);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            print("[server] Cannot do '" + line.trim() + "': " + e.getMessage());
        } catch (IllegalStateException e) {
            print("[server/ERROR] " + e.getMessage() + ": " + e.getCause());
            e.printStackTrace();
        }
        tick();
    }

    private void act(Player player, String[] words, String line) {
        if (words[1].startsWith("/")) {
            command(player, rest(line, 1).substring(1));
            return;
        }
        switch (words[1]) {
            case "click" -> {
                if (player.getOpenInventory() == null) throw new IllegalArgumentException(player.getName() + " has no menu open");
                List<String> flags = Arrays.asList(words).subList(3, words.length);
                pluginManager.callEvent(new InventoryClickEvent(player.getOpenInventory(), Integer.parseInt(words[2]), flags.contains("right"), flags.contains("shift")));
            }
            case "close" -> player.closeInventory();
            case "chat" -> chat(player, rest(line, 2));
            case "hold" -> player.getInventory().setItemInMainHand(new ItemStack(material(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1));
            case "break", "place" -> {
                Block block = new Block(material(words[2]), new Location(world, Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5])));
                // Nothing follows the event, cancelled or not, whereas a real server keeps a
                // broken block or undoes a placement when a listener cancels the event.
                pluginManager.callEvent(words[1].equals("break") ? new BlockBreakEvent(block, player) : new BlockPlaceEvent(block, player));
            }
            // No damage is dealt after the event, cancelled or not, whereas a real server applies
            // the damage when no listener cancels it.
            case "hit" -> pluginManager.callEvent(new EntityDamageByEntityEvent(player, online(words[2]), Double.parseDouble(words[3])));
            default -> throw new IllegalArgumentException("unknown action " + words[1]);
        }
    }

    /** The text after the first count words of a line. */
    private static String rest(String line, int count) {
        return line.trim().split("\\s+", count + 1)[count];
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("unknown material " + name);
        return material;
    }

    /** "30s", "2m", "1h" or plain seconds. */
    static Duration parseDuration(String text) {
        char unit = text.charAt(text.length() - 1);
        if (Character.isDigit(unit)) return Duration.ofSeconds(Long.parseLong(text));
        long amount = Long.parseLong(text.substring(0, text.length() - 1));
        return switch (unit) {
            case 's' -> Duration.ofSeconds(amount);
            case 'm' -> Duration.ofMinutes(amount);
            case 'h' -> Duration.ofHours(amount);
            default -> throw new IllegalArgumentException("unknown unit in " + text);
        };
    }

    /** Lets real time pass, ticking 20 times a second. */
    public void waitFor(Duration duration) {
        long end = System.nanoTime() + duration.toNanos();
        while (System.nanoTime() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            tick();
        }
    }

    public void tick() { scheduler.tick(); }

    public void join(String name, String... options) {
        if (online.containsKey(name.toLowerCase(Locale.ROOT))) throw new IllegalArgumentException(name + " is already online");
        UUID id = getOfflinePlayer(name).getUniqueId();
        BanEntry ban = bans.get(id);
        if (ban != null && (ban.getExpiration() == null || ban.getExpiration().isAfter(Instant.now()))) {
            print("[server] " + name + " cannot join: banned" + (ban.getExpiration() == null ? "" : " until " + ban.getExpiration()) + ": " + ban.getReason());
            return;
        }
        List<String> nodes = new ArrayList<>(Arrays.asList(options));
        boolean op = nodes.remove("op");
        Player player = new Player(name, id, op, new HashSet<>(nodes), new Location(world, 0.5, 64, 0.5));
        online.put(name.toLowerCase(Locale.ROOT), player);
        if (known.put(name.toLowerCase(Locale.ROOT), new Known(name, id, true)) == null) {
            try {
                Files.writeString(usercache().toPath(), name + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                print("[server] Cannot save " + usercache() + ": " + e);
            }
        }
        // The join line is fixed and printed before the event, whereas a real server shows the
        // join message the event holds, which a listener may change or clear; quit does the same
        // with its leave line.
        print("[server] " + name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getName().toLowerCase(Locale.ROOT));
        player.setOnline(false);
        print("[server] " + player.getName() + " left the game");
    }

    public void kick(Player player, String message) {
        // The kick goes straight to quit without calling a kick event, unlike a real server, whose
        // kicks call PlayerKickEvent and let a listener cancel them.
        print("[" + player.getName() + "] kicked: " + ChatColor.stripColor(message));
        quit(player);
    }

    public BanEntry ban(OfflinePlayer target, String reason, Duration duration, String source) {
        BanEntry entry = new BanEntry(reason, duration == null ? null : Instant.now().plus(duration));
        bans.put(target.getUniqueId(), entry);
        print("[server] " + target.getName() + " banned " + (duration == null ? "permanently" : "for " + duration) + " by " + source + ": " + reason);
        return entry;
    }

    private void chat(Player player, String text) {
        // The event is called on the thread that runs the console line, unlike a real server,
        // which calls player chat events off the main thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text);
        pluginManager.callEvent(event);
        // The printed line uses the text as given and every online player, not anything read back
        // from the event, whereas a real server sends the event's message, in its format, to its
        // recipients.
        if (!event.isCancelled()) for (Player viewer : List.copyOf(online.values())) print("[" + viewer.getName() + "] <" + player.getName() + "> " + text);
    }

    /** Runs a command line for a player or the console; the console's unknown commands stand for the game's own. */
    public boolean dispatch(CommandSender sender, String commandLine) {
        if (sender == console) print("[console] runs /" + commandLine);
        return command(sender, commandLine);
    }

    private boolean command(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            if (sender != console) sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return sender == console;
        }
        return command.execute(sender, words[0], commandLine.isBlank() ? new String[0] : Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginCommand getPluginCommand(String name, JavaPlugin owner) {
        PluginCommand command = commands.get(name.toLowerCase(Locale.ROOT));
        return command != null && command.getPlugin() == owner ? command : null;
    }

    public String permissionDefault(String node) { return permissionDefaults.getOrDefault(node, "op"); }

    public Player online(String name) {
        Player player = online.get(name.toLowerCase(Locale.ROOT));
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }

    public Player getPlayer(UUID id) {
        for (Player player : online.values()) if (player.getUniqueId().equals(id)) return player;
        return null;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = online.get(name.toLowerCase(Locale.ROOT));
        if (player != null) return player;
        Known seen = known.get(name.toLowerCase(Locale.ROOT));
        return seen != null ? seen : new Known(name, offlineId(name), false);
    }

    /** Offline-mode servers derive a player's UUID from the name. */
    private static UUID offlineId(String name) { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)); }

    /** The names of players who have joined, one a line, kept across restarts as a server does. */
    private File usercache() { return new File(root, "usercache.txt"); }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        if (player != null) return player;
        for (Known seen : known.values()) if (seen.getUniqueId().equals(id)) return seen;
        return new Known(null, id, false);
    }

    public ConsoleCommandSender getConsoleSender() { return console; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }

    public synchronized void print(String line) { out.println(line); }

    /** A menu as its title and size, then one line per slot that is not frame glass. */
    public void printMenu(Player player, Inventory inventory) {
        StringBuilder text = new StringBuilder("[" + player.getName() + "] menu: " + ChatColor.stripColor(inventory.getTitle()) + " (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || isFrame(item)) continue;
            text.append(System.lineSeparator()).append(String.format("  %2d %s", slot, describe(item)));
            ItemMeta meta = item.getItemMeta();
            for (String lore : meta.getLore()) text.append(" | ").append(ChatColor.stripColor(lore));
        }
        print(text.toString());
    }

    private static boolean isFrame(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return item.getType().name().endsWith("_STAINED_GLASS_PANE") && meta.hasDisplayName() && ChatColor.stripColor(meta.getDisplayName()).isBlank();
    }

    /** "MATERIAL", with the amount when above one and the display name when set. */
    public String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String name = meta != null && meta.hasDisplayName() ? " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"" : "";
        return (item.getAmount() > 1 ? item.getAmount() + " x " : "") + item.getType().name() + name;
    }
}
