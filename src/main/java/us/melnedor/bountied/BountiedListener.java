/*
 * Pays out bounties when a player is killed by a player holding bounty.collector, and adds the
 * amount to the death message.
 */
package us.melnedor.bountied;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class BountiedListener implements Listener {

	@EventHandler
	public void onPlayerDied(PlayerDeathEvent e){
		if(e.getEntity().getKiller() != null && e.getEntity().getKiller().hasPermission("bounty.collector")){
			// The total is read before payOffBounty clears it, so the message shows the amount
			// that was paid.
			TotalBounty bounty = Bountied.manager.getTotalBountyOn(e.getEntity());
			if(bounty.getAmount() > 0){
				Bountied.manager.payOffBounty(e.getEntity().getKiller(), e.getEntity());
				e.setDeathMessage(e.getDeathMessage()+" for "+ChatColor.GREEN+bounty.getAmount()+" "+Bountied.economy.currencyNamePlural());
			}
		}
	}

}
