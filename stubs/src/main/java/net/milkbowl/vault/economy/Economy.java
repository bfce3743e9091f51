// Stand-in for Vault's Economy and the economy plugin behind it: balances in memory by player UUID.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class Economy {
	private final Map<UUID, Double> balances = new HashMap<>();

	public String getName() {
		return "MemoryEconomy";
	}

	public String currencyNamePlural() {
		return "dollars";
	}

	public String format(double amount) {
		return String.format(Locale.ROOT, "%.2f %s", amount, currencyNamePlural());
	}

	public double getBalance(OfflinePlayer player) {
		return balances.getOrDefault(player.getUniqueId(), 0.0);
	}

	public boolean has(OfflinePlayer player, double amount) {
		return getBalance(player) >= amount;
	}

	/**
	 * Returns nothing and never refuses, so a balance can go negative; Vault's withdrawPlayer
	 * returns an EconomyResponse.
	 */
	public void withdrawPlayer(OfflinePlayer player, double amount) {
		depositPlayer(player, -amount);
	}

	public void depositPlayer(OfflinePlayer player, double amount) {
		balances.merge(player.getUniqueId(), amount, Double::sum);
	}
}
