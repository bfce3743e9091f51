// Stand-in for Bukkit's CommandSender: on the console server only players send commands.
package org.bukkit.command;

public interface CommandSender {
}
