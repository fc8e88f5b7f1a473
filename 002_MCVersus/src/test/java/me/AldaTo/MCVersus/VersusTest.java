/*
 * Runs the compiled plug-in from target/classes through console scripts on a Host built over a
 * per-test temporary folder. It checks the chat lines and config.yml that result. run returns only
 * what one call printed, and the host lives until a test drops it or the test ends. ARENA sets up
 * a full arena with a saved kit and two waiting players, and DUEL brings those two through an
 * accepted invite and the countdown. Besides the preset kit, these tests cover set inv own, which
 * toggles between the preset kit and duelling with the items players brought, and the replies when
 * items cannot be added.
 */
package me.AldaTo.MCVersus;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/** What part 002 does, typed into the stand-in host's console with the part's plug-in loaded. */
class VersusTest {
	/** ann, an operator, saves a kit and sets the arena at 10, pos1 at 20, pos2 at 30; alice and bob join. */
	static final String[] ARENA = { "join ann", "op ann", "give ann DIAMOND_SWORD", "wear ann IRON_CHESTPLATE", "ann /versus set inv",
			"move ann 10 64 10", "ann /versus set arena", "move ann 20 64 20", "ann /versus set pos1", "move ann 30 64 30",
			"ann /versus set pos2", "join alice", "join bob", "give alice BREAD 3", "alice /versus join", "bob /versus join" };
	/**
	 * With the default countdown of 3, countdownHoldsMovesAndDamage expects "3" on the first tick
	 * and "Go!" sixty ticks later, so these 61 ticks always pass the countdown.
	 */
	static final String[] DUEL = { "click alice bob", "click bob alice", "tick 61" };
	@TempDir
	Path folder;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Left null to make the next run build a new host over the same folder, as the restart test
	 * does.
	 */
	Host host;

	/** Runs the actions, starting the host first if there is none, and gives what it printed. */
	String run(String... actions) {
		// Resetting first means the returned text holds only this call's messages.
		out.reset();
		if (host == null) {
			host = new Host(folder.toFile(), new PrintStream(out, true));
			// Loads from the build output relative to the working directory, so the classes must
			// be compiled before the tests run.
			host.load(new File("target/classes"));
		}
		for (String action : actions)
			host.console(action);
		return out.toString();
	}

	String config() throws IOException {
		return Files.readString(folder.resolve("plugins/MCVersus/config.yml"));
	}

	static void has(String text, String... parts) {
		for (String part : parts)
			assertTrue(text.contains(part), () -> "no «" + part + "» in:\n" + text);
	}

	static void lacks(String text, String... parts) {
		for (String part : parts)
			assertFalse(text.contains(part), () -> "«" + part + "» in:\n" + text);
	}

	@Test
	void startWritesDefaultsAndReadsSavedPlacesBack() throws IOException {
		has(run("stop"), "enabled MCVersus");
		has(config(), "Countdown: 3", "World: world", "Pos1:", "Pos2:", "Yaw: 0");
		run(ARENA);
		run("stop");
		host = null;
		// ARENA[11], [12], [14] and [15] are the two server joins and the two /versus joins.
		// Nothing is set on this host, so places and kit must be read from the saved file.
		has(run(ARENA[11], ARENA[12], ARENA[14], ARENA[15], "look alice", DUEL[0], DUEL[1], "look alice", "look bob"),
				"alice: world 10.0 64.0 10.0", "alice: world 20.0 64.0 20.0", "bob: world 30.0 64.0 30.0", "0 DIAMOND_SWORD");
	}

	@Test
	void usageLines() {
		has(run("join alice", "alice /versus"), "[alice] /versus <join/leave/reload>\n[alice] /versus set <arena/pos1/pos2/inv/inv own/countdown>");
		has(run("alice /versus set"), "[alice] /versus set <arena/pos1/pos2/inv/inv own/countdown>");
	}

	@Test
	void setArenaAndPositionsNeedThePermission() throws IOException {
		has(run(ARENA), "[ann] Arena location set!", "[ann] Position 1 location set!", "[ann] Position 2 location set!");
		has(config(), "X: 10", "X: 20", "X: 30");
		has(run("look alice"), "alice: world 10.0 64.0 10.0");
		String refused = run("move alice 5 64 5", "alice /versus set arena", "alice /versus set pos1", "alice /versus set pos2");
		// Exactly three refusals give four pieces, since the trailing line ending after the last
		// refusal is a non-empty piece that split keeps.
		assertTrue(refused.split("Insufficient Permissions!").length == 4, refused);
		lacks(config(), "X: 5");
	}

	@Test
	void setInvSavesTheKit() throws IOException {
		has(run(ARENA), "[ann] Inventory saved!");
		has(config(), "item: DIAMOND_SWORD", "item: IRON_CHESTPLATE");
		has(run("join carol", "carol /versus set inv"), "[carol] Insufficient Permissions!");
	}

	@Test
	void setCountdown() {
		run(ARENA);
		has(run("ann /versus set countdown 5", DUEL[0], DUEL[1], "tick"), "[ann] Countdown set to 5!", "[alice] 5");
		has(run("ann /versus set countdown five"), "[ann] That's not a number!");
		has(run("ann /versus set countdown 5 6"), "[ann] /versus set countdown <seconds>");
	}

	@Test
	void countdownSetTwiceIsSavedTwice() throws IOException {
		run(ARENA);
		run("ann /versus set countdown 5", "ann /versus set countdown 7");
		has(config(), "Countdown: 7");
		has(run(DUEL[0], DUEL[1], "tick"), "[alice] 7");
	}

	@Test
	void reloadReadsTheFileAgain() throws IOException {
		run(ARENA);
		Path file = folder.resolve("plugins/MCVersus/config.yml");
		Files.writeString(file, config().replace("Countdown: 3", "Countdown: 5"));
		// The pos1 save after the reload must write the reloaded countdown of 5, not the 3 it held
		// before.
		has(run("ann /versus reload", "ann /versus set pos1"), "[ann] Config reloaded.");
		has(config(), "Countdown: 5");
		has(run(DUEL), "[alice] 5");
		has(run("alice /versus reload"), "[alice] Insufficient Permissions!");
	}

	@Test
	void joinPutsItemsAsideAndGivesABlazeRod() {
		run(ARENA);
		has(run("look alice", "alice /versus join"), "alice: world 10.0 64.0 10.0", "alice inventory: 0 BLAZE_ROD\n",
				"[alice] You're already in the Versus Arena!");
		// carol's inventory is filled with dirt first, so the join is expected to fail to add the
		// Blaze Rod and report it.
		has(run("join carol", "give carol DIRT 2304", "carol /versus join"), "[carol] ERROR: Couldn't add item!");
	}

	@Test
	void bringOwnInventory() {
		run(ARENA);
		// With own inventory, alice keeps her bread and gains the rod. After hold alice 1 and the
		// duel start, she is expected with bread in slot 0 and the rod in slot 1.
		has(run("alice /versus leave", "bob /versus leave", "ann /versus set inv own", "alice /versus join", "bob /versus join", "hold alice 1",
				DUEL[0], DUEL[1], DUEL[2], "look alice"), "[ann] Inventroy set to bring own!", "alice inventory: 0 BREAD x3, 1 BLAZE_ROD\n");
		// After winning and leaving, alice is expected at world spawn holding two rods next to her
		// bread.
		has(run("hit alice bob 20", "alice /versus leave", "look alice"), "[ann] alice won while dueling bob!", "alice: world 0.0 64.0 0.0",
				"alice inventory: 0 BREAD x3, 1 BLAZE_ROD x2\n");
		// Filling alice's inventory with dirt during the duel means a rod cannot be added when it
		// ends.
		run("respawn bob", "alice /versus join", DUEL[0], DUEL[1], DUEL[2], "give alice DIRT 2304");
		// When the winner's item cannot be added, the expected reply says so and she is removed
		// from the arena.
		has(run("hit alice bob 20"), "[alice] ERROR: Couldn't add item! Removing from arena!", "[alice] You've been removed");
		// A second set inv own switches back to the preset kit, and a player without the
		// permission is refused.
		has(run("ann /versus set inv own", "alice /versus set inv own"), "[ann] Inventroy set to preset!", "[alice] Insufficient Permissions!");
	}

	@Test
	void leaveGivesItemsBack() {
		run(ARENA);
		has(run("alice /versus leave", "look alice", "alice /versus leave"), "[alice] You've been removed from the Versus Arena!",
				"alice: world 0.0 64.0 0.0", "alice inventory: 0 BREAD x3\n", "[alice] You are not in the Versus Arena!");
		// Once bob has accepted, alice's leave is refused before the countdown finishes.
		has(run("bob /versus join", "alice /versus join", DUEL[0], DUEL[1], "alice /versus leave"), "[alice] You can't do this right now!");
	}

	@Test
	void inviteAndAccept() {
		run(ARENA);
		run("join carol", "carol /versus join");
		// After alice also invites carol, bob's click on alice is expected to send his own invite
		// instead of accepting.
		has(run("click alice bob", "click alice bob", "click alice carol", "click bob alice"), "[alice] You invited bob to a 1v1!",
				"[bob] alice invited you to a 1v1! Right click them with your Blaze Rod to accept!", "[alice] You've already invited bob!",
				"[alice] You invited carol to a 1v1!", "[bob] You invited alice to a 1v1!");
		// Accepting is expected to heal alice back to 20, send the inviter bob to pos1 at 20 and
		// the accepter alice to pos2 at 30, and give bob the saved kit.
		has(run("hurt alice 5", "click alice bob", "look alice", "look bob"), "[alice] You accepted bob 1v1 invite!",
				"[bob] alice accepted your 1v1 invite!", "bob: world 20.0 64.0 20.0, health 20.0", "alice: world 30.0 64.0 30.0, health 20.0",
				"bob inventory: 0 DIAMOND_SWORD\nbob armour: 2 IRON_CHESTPLATE", "alice cannot see: ann, alice, carol", "bob cannot see: ann, bob, carol");
	}

	@Test
	void acceptBeforeAKitIsSavedStartsABareDuel() {
		// The filter removes only "ann /versus set inv", so the duel begins with no kit saved.
		run(Arrays.stream(ARENA).filter(action -> !action.endsWith("set inv")).toArray(String[]::new));
		String duel = run(DUEL[0], DUEL[1], "look alice", DUEL[2]);
		has(duel, "alice inventory: \nalice armour: \n", "[alice] 3", "[bob] Go!");
		// A lowercase "error" anywhere in the output fails the test.
		lacks(duel, "error");
	}

	@Test
	void countdownHoldsMovesAndDamage() {
		run(ARENA);
		// The move to 31,64,31 during the countdown is expected to be undone, while 30.5,65,30.5
		// stands and alice's hit leaves bob at 20. After 60 more ticks the same move to 31 stands.
		String countdown = run(DUEL[0], DUEL[1], "tick", "move bob 31 64 31", "move bob 30.5 65 30.5", "hit alice bob 5", "look bob",
				"tick 60", "move bob 31 64 31", "look bob");
		// Each count and its NOTE_STICKS sound go to both players. The NOTE_BASS at Go! plays
		// where bob moved to.
		has(countdown, "[alice] 3\n[bob] 3\n[alice] sound NOTE_STICKS at 20.0 64.0 20.0\n[bob] sound NOTE_STICKS at 30.0 64.0 30.0",
				"[alice] 2", "[bob] 1", "[alice] Go!\n[bob] Go!\n[alice] sound NOTE_BASS at 20.0 64.0 20.0\n[bob] sound NOTE_BASS at 30.5 65.0 30.5",
				"bob: world 30.5 65.0 30.5, health 20.0", "bob: world 31.0 64.0 31.0");
	}

	@Test
	void onlyTheOpponentHurtsADuelist() {
		run(ARENA);
		run("join carol", "carol /versus join", DUEL[0], DUEL[1], DUEL[2]);
		// carol is outside this duel, and each of her hit and shot gets its own refusal. The mob's
		// damage is expected to be cancelled with no message.
		has(run("hit carol bob 5", "shoot carol bob 5", "mob bob 5", "look bob"), "[carol] This person is dueling!\n[carol] This person is dueling!",
				"bob: world 30.0 64.0 30.0, health 20.0");
		// Two blows of 5 take bob from 20 to 10.
		has(run("hit alice bob 5", "shoot alice bob 5", "look bob"), "health 10.0");
	}

	@Test
	void duelEndsByKillOrOtherDeath() {
		run(ARENA);
		run(DUEL);
		// The winner is expected back at the arena point healed, with the rod, no effects and
		// nobody hidden, and the result is broadcast to ann too.
		has(run("effect alice SPEED", "hurt alice 5", "hit alice bob 20", "look alice", "bob /versus leave"),
				"[ann] alice won while dueling bob!", "[bob] alice won while dueling bob!",
				"alice: world 10.0 64.0 10.0, health 20.0, alive", "alice inventory: 0 BLAZE_ROD\n", "alice effects: \nalice cannot see: \n",
				"[bob] You've been removed");
		run("respawn bob", "bob /versus join", DUEL[0], DUEL[1], DUEL[2]);
		// This time the duel ends by plain damage with no attacker, still naming bob as the
		// winner.
		has(run("hurt alice 20", "look bob"), "[ann] bob won while dueling alice!", "bob: world 10.0 64.0 10.0", "bob inventory: 0 BLAZE_ROD\n");
	}

	@Test
	void quitTakesPlayersOut() {
		run(ARENA);
		has(run("join carol", "carol /versus join", "quit carol", "look carol"), "carol: world 0.0 64.0 0.0");
		run(DUEL);
		// alice quits mid-duel: bob is expected to win and return to the arena, and alice to have
		// her bread again.
		String quit = run("quit alice", "look alice", "look bob");
		has(quit, "[bob] bob won while dueling alice!", "alice inventory: 0 BREAD x3\n", "bob: world 10.0 64.0 10.0");
		lacks(quit, "error");
		has(run("join alice", "alice /versus join"), "[alice] You've been added");
	}

	@Test
	void respawnInTheArena() {
		run(ARENA);
		// Just after respawning, alice is expected at world spawn with slot 0 held and only the
		// rod. One of the next looks, within five ticks, shows her at the arena point.
		has(run("hurt alice 20", "respawn alice", "look alice", "tick 4", "look alice", "tick", "look alice"),
				"alice: world 0.0 64.0 0.0, health 20.0, alive, held slot 0\nalice inventory: 0 BLAZE_ROD\n", "alice: world 10.0 64.0 10.0");
	}

	@Test
	void stopGivesItemsBack() {
		run(ARENA);
		has(run("stop", "look alice"), "[alice] You've been removed", "alice inventory: 0 BREAD x3\n");
	}
}
