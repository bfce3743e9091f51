/*
 * Holds the bounty one payer has placed on one victim. parseBounty reads the stored form "payer
 * amount", so "abc 12.5" gives payer abc and amount 12.5.
 */
package us.melnedor.bountied;

public class Bounty {

	private String payer;
	private String victim;
	private double amount;
	
	public Bounty(String payer, String victim, double amount){
		this.payer = payer;
		this.victim = victim;
		this.amount = amount;
	}
	
	public String getPayer(){
		return payer;
	}
	
	public String getVictim(){
		return victim;
	}
	
	public double getAmount(){
		return amount;
	}
	
	public static Bounty parseBounty(String victim, String str){
		String[] parts = str.split(" ");
		return new Bounty(parts[0], victim, Double.parseDouble(parts[1]));
	}
	
}
