// Stand-in for Bukkit's OfflinePlayer: a player known to the server, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
	UUID getUniqueId();

	String getName();

	boolean hasPlayedBefore();

	boolean isOnline();
}
