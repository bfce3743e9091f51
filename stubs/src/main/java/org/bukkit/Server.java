// Stand-in for the Bukkit server: loads one plugin through its plugin.yml and runs console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	public final PrintStream out;
	private final File playerFile;
	private final Map<String, Object> commands, permissions;
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final ServicesManager servicesManager = new ServicesManager();
	private final PluginManager pluginManager = new PluginManager();
	private final Economy economy = new Economy();
	private final JavaPlugin plugin;

	/** Loads the plugin that plugin.yml in the loader names, with its data folder in folder, and enables it. */
	@SuppressWarnings("unchecked")
	public Server(File folder, ClassLoader loader, PrintStream out) throws Exception {
		this.out = out;
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		commands = (Map<String, Object>) description.getOrDefault("commands", Map.of());
		permissions = (Map<String, Object>) description.getOrDefault("permissions", Map.of());
		servicesManager.register(Economy.class, economy);
		// players who joined before a restart stay known, as in a server's user cache
		playerFile = new File(folder, "players.txt");
		if (playerFile.exists())
			for (String name : Files.readAllLines(playerFile.toPath()))
				player(name).playedBefore = true;
		plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, (String) description.get("name")));
		plugin.onEnable();
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** An online player, name case ignored. */
	public Player getPlayer(String name) {
		Player player = players.get(name.toLowerCase());
		return player != null && player.isOnline() ? player : null;
	}

	public Player getPlayer(UUID id) {
		OfflinePlayer player = getOfflinePlayer(id);
		return player != null && player.isOnline() ? (Player) player : null;
	}

	/** A known player, or a new one who has not played before. */
	public OfflinePlayer getOfflinePlayer(String name) {
		return players.getOrDefault(name.toLowerCase(), new Player(this, name));
	}

	public OfflinePlayer getOfflinePlayer(UUID id) {
		for (Player player : players.values())
			if (player.getUniqueId().equals(id))
				return player;
		return null;
	}

	/** plugin.yml's default for a permission; op when it declares none. */
	public String permissionDefault(String permission) {
		Object declared = permissions.get(permission);
		return declared instanceof Map<?, ?> map && map.get("default") != null ? String.valueOf(map.get("default")) : "op";
	}

	private Player player(String name) {
		return players.computeIfAbsent(name.toLowerCase(), key -> new Player(this, name));
	}

	private Player online(String name) {
		Player player = getPlayer(name);
		if (player == null)
			throw new IllegalArgumentException(name + " is not online");
		return player;
	}

	/** Runs one console line; false once the server has stopped. */
	public boolean run(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "" -> {
			}
			case "join", "quit" -> {
				Player player = player(words[1]);
				player.online = words[0].equals("join");
				player.playedBefore = true;
			}
			case "op" -> player(words[1]).op = true;
			case "perm" -> player(words[1]).permissions.put(words[2], Boolean.parseBoolean(words[3]));
			case "give" -> economy.depositPlayer(player(words[1]), Double.parseDouble(words[2]));
			case "balance" -> out.println(words[1] + " has " + economy.format(economy.getBalance(player(words[1]))));
			case "kill" -> {
				Player victim = online(words[2]);
				victim.killer = online(words[1]);
				PlayerDeathEvent event = new PlayerDeathEvent(victim, victim.getName() + " was slain by " + victim.killer.getName());
				pluginManager.callEvent(event);
				out.println(event.getDeathMessage());
			}
			case "stop" -> {
				plugin.onDisable();
				List<String> names = new ArrayList<>();
				for (Player player : players.values())
					if (player.hasPlayedBefore())
						names.add(player.getName());
				Files.write(playerFile.toPath(), names);
				return false;
			}
			default -> {
				// "<name>: /<command> [args...]", for a command that plugin.yml declares
				if (words.length < 2 || !words[0].endsWith(":") || !words[1].startsWith("/")
						|| !commands.containsKey(words[1].substring(1))) {
					out.println("Unknown command: " + line);
					return true;
				}
				String label = words[1].substring(1);
				Player sender = online(words[0].substring(0, words[0].length() - 1));
				// a handler that returns false gets plugin.yml's usage sent back
				if (!plugin.onCommand(sender, new Command(label), label, Arrays.copyOfRange(words, 2, words.length)))
					sender.sendMessage(String.valueOf(((Map<?, ?>) commands.get(label)).get("usage")));
			}
			}
		} catch (Exception e) {
			e.printStackTrace(out);
		}
		return true;
	}

	/** Loads the plugin jar given first, with its data folder beside it, and reads console lines. */
	public static void main(String[] args) throws Exception {
		File jar = new File(args[0]).getAbsoluteFile();
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, Server.class.getClassLoader());
		Server server = new Server(jar.getParentFile(), loader, System.out);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;)
			if (!server.run(line))
				return;
		server.run("stop");
	}
}
