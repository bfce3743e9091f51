/*
 * Drives the Bountied plugin end to end through the stub Server: each test builds a Server on a
 * JUnit temporary folder, which loads and enables the plugin, then feeds console lines and checks
 * the text they print. All output lands in one shared byte buffer that run clears first, so each
 * run returns only its own lines. Calling start again after a stop line builds a fresh server over
 * the same folder, so the written config, saved bounties and known players carry over.
 */
package us.melnedor.bountied;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * One test a job: the stand-in server loads the plugin through plugin.yml, and players act
 * through console lines.
 */
class BountiedTest {

	@TempDir
	File folder;
	/**
	 * Catches everything the server prints, player messages and caught stack traces included,
	 * since start hands it to the Server as its output stream.
	 */
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private Server server;

	private void start(String... lines) throws Exception {
		// The true turns on autoflush, so each println reaches the buffer before run reads it.
		server = new Server(folder, getClass().getClassLoader(), new PrintStream(bytes, true, UTF_8));
		run(lines);
	}

	/** Runs console lines and returns what they printed. */
	private String run(String... lines) {
		// Clearing first keeps start's lines and earlier runs out of the returned text.
		bytes.reset();
		for (String line : lines)
			server.run(line);
		return bytes.toString(UTF_8);
	}

	private void setConfig(String key, String value) throws Exception {
		File config = new File(folder, "Bountied/config.yml");
		// The key is used as a regex and .* stops at the line end, so only that line's value
		// changes, e.g. max-amount: 100 becomes max-amount: 200; the plugin sees it only after
		// /bounty reload.
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replaceAll(key + ": .*", key + ": " + value));
	}

	@Test
	void enableWritesConfigAndStopKeepsBounties() throws Exception {
		// The stop line runs onDisable and writes players.txt, so the second start acts as a
		// restarted server on the same folder.
		start("join alice", "join bob", "give alice 100", "alice: /bounty add bob 50", "stop");
		assertTrue(Files.readString(new File(folder, "Bountied/config.yml").toPath()).contains("max-amount: 100"));
		start("join alice");
		// §f is ChatColor.WHITE's code, printed between the name and the amount.
		assertTrue(run("alice: /bounty list").contains("bob§f: 50.00 dollars"));
	}

	@Test
	void helpShowsFiveLines() throws Exception {
		start("join alice");
		String help = run("alice: /bounty");
		assertEquals(5, help.lines().count());
		assertTrue(help.contains("/bounty olist [page]"));
		assertEquals(help, run("alice: /bounty help"));
	}

	@Test
	void addMergesAndRejects() throws Exception {
		start("join alice", "join bob", "join carol", "give alice 100", "give carol 5");
		// a command that ran sends no usage text after its message
		assertTrue(run("alice: /bounty add bob 20").endsWith("bob has a bounty of 20.00 dollars\n"));
		run("alice: /bounty add bob 30");
		// Adds of 20 and 30 took 50 from alice's 100.
		assertTrue(run("balance alice").contains("50.00"));
		// one merged entry: its removal refunds all 50
		assertTrue(run("alice: /bounty del bob").contains("for 50.00 dollars"));
		assertTrue(run("alice: /bounty add dave 20").contains("dave is not online."));
		assertTrue(run("perm bob bounty.untargetable true", "alice: /bounty add bob 20").contains("bob is untargetable."));
		// 101 is above the default max-amount of 100 written to config.yml; 9 is refused as well.
		assertTrue(run("alice: /bounty add carol 9", "alice: /bounty add carol 101").matches("(?s).*Invalid bounty amount.*Invalid bounty amount.*"));
		assertTrue(run("carol: /bounty add alice 10").contains("Insufficiant funds"));
		// Refused adds move no money: alice is back to 100 after the refund and carol keeps her 5.
		assertTrue(run("balance alice", "balance carol").matches("(?s)alice has 100.00.*carol has 5.00.*"));
	}

	@Test
	void deleteRefundsLessTax() throws Exception {
		start("join alice", "join bob", "join carol", "op alice", "give alice 100");
		setConfig("tax", "0.1");
		// The edited tax takes effect only through reload, which alice may run as an op.
		run("alice: /bounty reload", "alice: /bounty add bob 50");
		// A tax of 0.1 on 50 refunds 50 × 0.9 = 45, so alice ends at 100 − 50 + 45 = 95.
		assertTrue(run("alice: /bounty del bob").contains("You have removed your bounty off bob for 45.00 dollars"));
		assertTrue(run("balance alice").contains("95.00"));
		assertTrue(run("alice: /bounty del nobody").contains("nobody is not a player on this server"));
		assertTrue(run("alice: /bounty del carol").contains("You do not have a bounty on carol"));
	}

	@Test
	void listPagesByTotal() throws Exception {
		start("join alice", "give alice 1000");
		// Added out of order, so the list must sort by amount; page 1 holds v60 down to v20 and
		// page 2 only v10.
		for (int amount : new int[] { 30, 10, 60, 20, 50, 40 })
			run("join v" + amount, "alice: /bounty add v" + amount + " " + amount);
		String page1 = run("alice: /bounty list 1");
		assertTrue(page1.matches("(?s).*v60.*v50.*v40.*v30.*v20.*") && !page1.contains("v10"), page1);
		assertTrue(run("alice: /bounty list 2").matches("(?s).*Page 2\n.*v10§f: 10.00 dollars\n"));
		// Page 0 shows the same text as page 1.
		assertEquals(page1, run("alice: /bounty list 0"));
	}

	@Test
	void onlineListLeavesOutThoseWhoQuit() throws Exception {
		start("join alice", "join bob", "join carol", "give alice 100", "alice: /bounty add bob 20",
				"alice: /bounty add carol 30", "quit carol");
		String online = run("alice: /bounty olist");
		// §a marks players who are online; the full list still shows carol, in §c, after she
		// quits.
		assertTrue(online.contains("§abob") && !online.contains("carol"));
		assertTrue(run("alice: /bounty list").contains("§ccarol"));
	}

	@Test
	void reloadIsForOperators() throws Exception {
		start("join alice", "join bob", "op alice", "give bob 200");
		setConfig("max-amount", "200");
		// bob is not an op, so his reload leaves the old limit of 100 in force and 150 is refused.
		assertTrue(run("bob: /bounty reload", "bob: /bounty add alice 150").contains("Invalid bounty amount."));
		assertTrue(run("alice: /bounty reload").contains("Reload complete."));
		assertTrue(run("bob: /bounty add alice 150").contains("alice has a bounty of 150.00 dollars"));
	}

	@Test
	void killerCollectsBounty() throws Exception {
		start("join alice", "join bob", "join carol", "join dave", "join eve", "give alice 100", "give bob 100",
				"alice: /bounty add carol 30", "bob: /bounty add carol 20");
		// Carol's two bounties, 30 + 20, pay out as one sum that the plugin appends to the death
		// message.
		assertTrue(run("kill dave carol").endsWith(" for §a50.0 dollars\n"));
		assertTrue(run("balance dave").contains("50.00"));
		assertFalse(run("alice: /bounty list").contains("carol"));
		run("alice: /bounty add carol 10", "perm eve bounty.collector false");
		// With bounty.collector false, eve gets nothing, the death message stays as the server
		// made it and carol's bounty of 10 remains.
		assertEquals("carol was slain by eve\n", run("kill eve carol"));
		assertTrue(run("balance eve").startsWith("eve has 0.00") && run("alice: /bounty list").contains("carol§f: 10.00"));
	}
}
