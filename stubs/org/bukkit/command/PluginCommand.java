/* Stand-in for the Bukkit API's PluginCommand: a command that a plug-in's plugin.yml declares and
   whose executor the plug-in sets. */
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    /** Runs the executor; a command with none, or whose executor returns false, did nothing. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        try {
            return executor != null && executor.onCommand(sender, this, label, args);
        } catch (RuntimeException e) {
            throw new IllegalStateException("Unhandled exception executing command '" + label + "'", e);
        }
    }
}
