// Stand-in for the Bukkit server API: a command that plugin.yml declares.
package org.bukkit.command;

import java.util.List;

public final class PluginCommand extends Command {

    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) {
        super(name);
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // No executor means false, with no permission check or usage message; Bukkit's executor
        // defaults to the owning plug-in.
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> completions = completer == null ? null : completer.onTabComplete(sender, this, alias, args);
        return completions == null ? super.tabComplete(sender, alias, args) : completions;
    }
}
