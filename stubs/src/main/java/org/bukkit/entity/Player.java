// Stand-in for Bukkit's Player: an offline-mode player of the console Server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements OfflinePlayer, CommandSender {
	private final Server server;
	private final String name;
	public final Map<String, Boolean> permissions = new HashMap<>();
	public boolean online, playedBefore, op;
	public Player killer;

	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Offline-mode UUID, made from the name. */
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public boolean hasPlayedBefore() {
		return playedBefore;
	}

	public boolean isOnline() {
		return online;
	}

	public boolean isOp() {
		return op;
	}

	public Player getKiller() {
		return killer;
	}

	/** A permission set on the player wins, else plugin.yml's default; undeclared ones are for operators. */
	public boolean hasPermission(String permission) {
		Boolean set = permissions.get(permission);
		if (set != null)
			return set;
		return switch (server.permissionDefault(permission)) {
		case "true" -> true;
		case "false" -> false;
		case "not op" -> !op;
		default -> op;
		};
	}

	public void sendMessage(String message) {
		server.out.println("[" + name + "] " + message);
	}

	public void sendMessage(String[] messages) {
		for (String message : messages)
			sendMessage(message);
	}
}
