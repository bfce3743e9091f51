/*
 * Holds the sum of all bounties on one victim, keyed by the victim's UUID string, as built by
 * BountyManager.
 */
package us.melnedor.bountied;

public class TotalBounty {

	private String victimId;
	private double amount;
	
	public TotalBounty(String victimId, double amount){
		this.victimId = victimId;
		this.amount = amount;
	}
	
	public String getVictimId(){
		return victimId;
	}
	
	public double getAmount(){
		return amount;
	}
	
}
