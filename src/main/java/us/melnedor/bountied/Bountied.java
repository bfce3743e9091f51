/*
 * Bukkit plugin entry point: on enable it looks up a Vault economy provider, loads stored bounties
 * into a shared BountyManager, registers the death listener and loads config.yml. The /bounty
 * command is handled here. Each subcommand checks its argument count and permission and validates
 * input against config values, then hands money moves and storage to the manager. The economy and
 * manager sit in static fields so the listener and manager can reach them without a plugin
 * reference. Bounties stay in memory and are written to disk only on disable or reload.
 */
package us.melnedor.bountied;

import java.io.File;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Bountied extends JavaPlugin {

	/**
	 * Null until onEnable finds a registered provider; the manager and listener read it for
	 * balances, payments and formatting.
	 */
	public static Economy economy = null;
	/**
	 * Created in onEnable and used by the listener through this static field.
	 */
	public static BountyManager manager;
	public static final String header = "[" + ChatColor.DARK_RED + "Bountied" + ChatColor.WHITE + "] ";
	public static final String error = ChatColor.RED + "[Bountied] ";
	
	/**
	 * Holds the config.yml values min-amount, max-amount and tax; replaced on reload.
	 */
	public FileConfiguration config;
	
	@Override
	public void onEnable(){
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
            System.out.println("[Bountied] "+economy.getName()+" was found.");
        }else{
        	System.out.println("[Bountied] No economy was found.");
        }
        
        // The folder must exist before bounties.yml can be saved into it on disable.
        if (!getDataFolder().exists())
    		getDataFolder().mkdir();
        
        manager = new BountyManager(getDataFolder().getAbsolutePath() + File.separator + "bounties.yml");
        getServer().getPluginManager().registerEvents(new BountiedListener(), this);
		
        // Copies the bundled default only when no config.yml exists, so edits already on disk are
        // kept.
        if(!new File(getDataFolder().getAbsolutePath() + File.separator + "config.yml").exists())
        	saveDefaultConfig();
        
        config = getConfig();
	}
	
	@Override
	public void onDisable(){
		// Writes the in-memory bounties to bounties.yml; changes since the last save reach disk
		// only here or on reload.
		manager.save();
	}
	
	public void displayHelp(Player player){
		player.sendMessage(new String[] {
				header+"Help:",
				"/bounty add <player> <amount>",
				"/bounty del <player>",
				"/bounty list [page]",
				"/bounty olist [page]",
		});
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Senders that are not players get false, so the command works only in game.
		if(sender instanceof Player){
			Player player = (Player)sender;
			if(command.getName().equalsIgnoreCase("bounty") && args.length == 0){
				displayHelp(player);
			}else if(command.getName().equalsIgnoreCase("bounty") && args.length > 0){
				// A subcommand whose argument count or permission check fails does not match here,
				// falls through to the final else and returns false.
				if(args[0].equalsIgnoreCase("add") && args.length == 3 && player.hasPermission("bounty.add")){
					Player p = getServer().getPlayer(args[1]);
					if(p != null){
						if(!p.hasPermission("bounty.untargetable")){
							// A non-numeric amount is NaN, which fails the check below. The check
							// keeps the amount between min-amount and max-amount, which default to
							// 10 and 100.
							double amount;
							try{
								amount = Double.parseDouble(args[2]);
							}catch(NumberFormatException e){
								amount = Double.NaN;
							}
							if(amount <= config.getDouble("max-amount", 100) && amount >= config.getDouble("min-amount", 10)){
								// addBounty returns false when the payer cannot cover the amount.
								// For example, a balance of 40 and an amount of 50 gives the funds
								// error.
								if(manager.addBounty(player, p, Double.parseDouble(args[2]))){
									player.sendMessage(header + p.getName() + " has a bounty of " + economy.format(amount));
								}else{
									player.sendMessage(error + "Insufficiant funds");
								}
							}else{
								player.sendMessage(error + "Invalid bounty amount.");
							}
						}else{
							player.sendMessage(error + p.getName() + " is untargetable.");
						}
					}else{
						player.sendMessage(error + args[1] + " is not online.");
					}
				}else if(args[0].equalsIgnoreCase("del") && args.length == 2 && player.hasPermission("bounty.refundable")){
					OfflinePlayer op = getServer().getOfflinePlayer(args[1]);
					// A name that has never played here and is not online is refused before
					// storage is touched.
					if(!op.hasPlayedBefore() && !op.isOnline()){
						player.sendMessage(error + op.getName() + " is not a player on this server");
					}else{
						// Tax defaults to 0, which is a full refund. A 50 bounty with tax 0.1
						// refunds 45, and -1 means the sender has no bounty on that player.
						double amount = manager.removeSingleBounty(player, op, config.getDouble("tax", 0));
						if(amount != -1){
							player.sendMessage(header + "You have removed your bounty off " + op.getName() + " for " + economy.format(amount));
						}else{
							player.sendMessage(error + "You do not have a bounty on " + op.getName());
						}
					}
				}else if(args[0].equalsIgnoreCase("list") && args.length > 0 && player.hasPermission("bounty.list")){
					// Five entries per page. Page 2 shows sorted indices 5 to 9, and page numbers
					// below 1 or not numbers fall back to the first page.
					int epp = 5;
					int page = 0;
					if(args.length == 2){
						try{
							page = Integer.parseInt(args[1])-1;
						}catch(NumberFormatException e){}
						if(page < 0){
							page = 0;
						}
					}
					player.sendMessage(header + " Bounties: Page " + (page+1));
					TotalBounty[] bounties = manager.getTotalBounties();
					// The bounds are computed as long so that a huge page number cannot overflow
					// int and wrap back to a valid index; such a page is simply empty.
					for(long i = (long)page*epp; i < (page+1L)*epp; ++i){
						if(i >= bounties.length)
							break;
						// Victim ids are the UUID strings used as keys in bounties.yml.
						OfflinePlayer op = getServer().getOfflinePlayer(UUID.fromString(bounties[(int)i].getVictimId()));
						ChatColor color = op.isOnline() ? ChatColor.GREEN : ChatColor.RED;
						player.sendMessage(color + op.getName() + ChatColor.WHITE + ": " + economy.format(bounties[(int)i].getAmount()));
					}
					return true;
				}else if(args[0].equalsIgnoreCase("olist") && args.length > 0 && player.hasPermission("bounty.list")){
					int epp = 5;
					int page = 0;
					if(args.length == 2){
						try{
							page = Integer.parseInt(args[1])-1;
						}catch(NumberFormatException e){}
						if(page < 0){
							page = 0;
						}
					}
					player.sendMessage(header + " Bounties (Online-Only): Page " + (page+1));
					// Only victims who are online when the list is built are included; paging
					// works as for list.
					TotalBounty[] bounties = manager.getTotalBountiesOnline(getServer());
					for(long i = (long)page*epp; i < (page+1L)*epp; ++i){
						if(i >= bounties.length)
							break;
						OfflinePlayer op = getServer().getOfflinePlayer(UUID.fromString(bounties[(int)i].getVictimId()));
						ChatColor color = op.isOnline() ? ChatColor.GREEN : ChatColor.RED;
						player.sendMessage(color + op.getName() + ChatColor.WHITE + ": " + economy.format(bounties[(int)i].getAmount()));
					}
					return true;
				}else if(args[0].equalsIgnoreCase("reload") && player.isOp()){
					reloadConfig();
					config = getConfig();
					manager.save();
					player.sendMessage(header + "Reload complete.");
				}else if(args[0].equalsIgnoreCase("help")){
					displayHelp(player);
				}else{
					// Unknown subcommands return false.
					return false;
				}
			}
			return true;
		}
		return false;
	}

}
