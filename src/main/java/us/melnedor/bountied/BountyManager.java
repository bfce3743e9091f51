/*
 * Keeps all bounties in a YAML file whose top-level keys are victim UUID strings, each mapped to a
 * list of "payerId amount" strings. Reads parse that list into Bounty objects and sum it into a
 * TotalBounty, and writes rebuild the list and set it back. Placing, refunding and paying out
 * bounties move money through the shared Vault economy. They change only the in-memory
 * configuration, which save writes to disk.
 */
package us.melnedor.bountied;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class BountyManager {

	private String configLocation;
	private FileConfiguration config;
	
	public BountyManager(String configLocation){
		this.configLocation = configLocation;
		config = YamlConfiguration.loadConfiguration(new File(configLocation));
	}
	
	/**
	 * Returns null when the victim has no key, which callers treat as no bounties; a key holding
	 * an empty list gives an empty list.
	 */
	private List<Bounty> getBountyOn(String id){
		if(config.contains(id)){
			List<String> bountyStrings = config.getStringList(id);
			List<Bounty> bounties = new ArrayList<Bounty>();
			for(String bountyString : bountyStrings)
				bounties.add(Bounty.parseBounty(id, bountyString));
			return bounties;
		}
		return null;
	}
	
	/**
	 * Builds the inverse of parseBounty. The amount uses Double's text form, so 20 is stored as
	 * "20.0".
	 */
	private List<String> listBountyToListString(List<Bounty> bounties){
		List<String> strings = new ArrayList<String>();
		for(Bounty bounty : bounties)
			strings.add(bounty.getPayer()+" "+bounty.getAmount());
		return strings;
	}
	
	private void setBounty(String id, List<Bounty> bounties){
		config.set(id, listBountyToListString(bounties));
	}
	
	/**
	 * Leaves the key with an empty list instead of deleting it, so its total sums to 0 and the
	 * listings skip it.
	 */
	private void removeBounty(OfflinePlayer victim){
		config.set(victim.getUniqueId().toString(), new ArrayList<String>());
	}
	
	/**
	 * Collects victims with a positive total and bubble-sorts them largest first. Swaps happen
	 * only when the left total is strictly smaller, so equal totals keep their key order. For
	 * example, totals 10, 30, 20 come out as 30, 20, 10.
	 */
	public TotalBounty[] getTotalBounties(){
		List<TotalBounty> totalBounties = new ArrayList<TotalBounty>();
		for(String id : config.getKeys(false)){
			TotalBounty bounty = getTotalBountyOn(id);
			if(bounty.getAmount() > 0)
				totalBounties.add(getTotalBountyOn(id));
		}
		TotalBounty[] bounties = totalBounties.toArray(new TotalBounty[0]);
		boolean sorting = true;
		while(sorting){
			sorting = false;
			for(int i = 0; i < bounties.length-1; ++i){
				TotalBounty tb1 = bounties[i];
				TotalBounty tb2 = bounties[i+1];
				if(tb1.getAmount() < tb2.getAmount()){
					bounties[i] = tb2;
					bounties[i+1] = tb1;
					sorting = true;
				}
			}
		}
		return bounties;
	}
	
	public TotalBounty[] getTotalBountiesOnline(Server server){
		List<TotalBounty> totalBounties = new ArrayList<TotalBounty>();
		for(String id : config.getKeys(false)){
			TotalBounty bounty = getTotalBountyOn(id);
			if(bounty.getAmount() > 0){
				// Victim keys are parsed as UUIDs, and only victims with an online player are
				// kept.
				if(server.getPlayer(UUID.fromString(bounty.getVictimId())) != null){
					totalBounties.add(getTotalBountyOn(id));
				}
			}
		}
		TotalBounty[] bounties = totalBounties.toArray(new TotalBounty[0]);
		boolean sorting = true;
		while(sorting){
			sorting = false;
			for(int i = 0; i < bounties.length-1; ++i){
				TotalBounty tb1 = bounties[i];
				TotalBounty tb2 = bounties[i+1];
				if(tb1.getAmount() < tb2.getAmount()){
					bounties[i] = tb2;
					bounties[i+1] = tb1;
					sorting = true;
				}
			}
		}
		return bounties;
	}
	
	/**
	 * A missing key gives a total of 0 instead of null.
	 */
	private TotalBounty getTotalBountyOn(String id){
		List<Bounty> bounties = getBountyOn(id);
		if(bounties != null){
			double total = 0;
			for(Bounty bounty : bounties){
				total += bounty.getAmount();
			}
			return new TotalBounty(id, total);
		}
		return new TotalBounty(id, 0);
	}
	
	public TotalBounty getTotalBountyOn(OfflinePlayer victim){
		return getTotalBountyOn(victim.getUniqueId().toString());
	}
	
	/**
	 * A payer's existing entry is merged: a 20 bounty plus 30 becomes one 50 entry, moved to the
	 * end of the list. Money is withdrawn only after the balance check passes; false means nothing
	 * changed.
	 */
	public boolean addBounty(OfflinePlayer payer, OfflinePlayer victim, double amount){
		if(Bountied.economy.has(payer, amount)){
			List<Bounty> bounties = getBountyOn(victim.getUniqueId().toString());
			if(bounties == null)
				bounties = new ArrayList<Bounty>();
			Bounty bounty = getBountyFromPayer(payer, victim, bounties);
			if(bounty != null){
				bounties.remove(bounty);
				bounties.add(new Bounty(payer.getUniqueId().toString(), victim.getUniqueId().toString(), bounty.getAmount()+amount));
			}else{
				bounties.add(new Bounty(payer.getUniqueId().toString(), victim.getUniqueId().toString(), amount));
			}
			setBounty(victim.getUniqueId().toString(), bounties);
			Bountied.economy.withdrawPlayer(payer, amount);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the first entry whose payer id matches the payer's UUID string, ignoring case, or
	 * null.
	 */
	public Bounty getBountyFromPayer(OfflinePlayer payer, OfflinePlayer victim, List<Bounty> bounties){
		String payerId = payer.getUniqueId().toString();
		for(Bounty bounty : bounties)
			if(bounty.getPayer().equalsIgnoreCase(payerId))
				return bounty;
		return null;
	}
	
	public Bounty getBountyFromPayer(OfflinePlayer payer, OfflinePlayer victim){
		List<Bounty> bounties = getBountyOn(victim.getUniqueId().toString());
		if(bounties != null)
			return getBountyFromPayer(payer, victim, bounties);
		return null;
	}
	
	/**
	 * Returns -1 when the payer has no entry on this victim. Otherwise the entry is removed, and
	 * the amount minus the tax fraction is refunded and returned. A tax of 1 or more refunds
	 * nothing and returns 0. The loop ends by returning right after the removal.
	 */
	public double removeSingleBounty(OfflinePlayer payer, OfflinePlayer victim, double tax){
		List<Bounty> bounties = getBountyOn(victim.getUniqueId().toString());
		String payerId = payer.getUniqueId().toString();
		if(bounties != null){
			for(Bounty bounty : bounties)
				if(bounty.getPayer().equalsIgnoreCase(payerId)){
					bounties.remove(bounty);
					setBounty(victim.getUniqueId().toString(), bounties);
					if(tax < 1){
						Bountied.economy.depositPlayer(payer, bounty.getAmount()-(bounty.getAmount()*tax));
						return bounty.getAmount()-(bounty.getAmount()*tax);
					}else{
						return 0;
					}
				}
		}
		return -1;
	}
	
	/**
	 * Pays the killer the full total of every payer's entries, then empties the victim's list.
	 */
	public void payOffBounty(OfflinePlayer killer, OfflinePlayer victim){
		double amount = getTotalBountyOn(victim).getAmount();
		Bountied.economy.depositPlayer(killer, amount);
		removeBounty(victim);
	}
	
	/**
	 * An IOException is printed and not rethrown, so a failed save leaves only a stack trace.
	 */
	public void save(){
		try {
			config.save(configLocation);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
