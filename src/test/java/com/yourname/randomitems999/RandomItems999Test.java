/*
 * JUnit tests that drive the plug-in on the test classpath through StandInServer, using only
 * console lines and ticks. Before each test, a new server loads the plug-in into a fresh temporary
 * plugins folder and prints into an in-memory buffer. run() feeds lines, advances ticks and
 * returns only what was printed during that call. Tests change config.yml on disk with edit(),
 * apply it through restart() or the reload subcommand, and then check both the printed player
 * lines and the YAML files the plug-in writes.
 */
package com.yourname.randomitems999;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

class RandomItems999Test {

    /**
     * A new empty folder for each test serves as the plugins folder, so config.yml and data.yml
     * carry over only through restart() within the same test.
     */
    @TempDir
    File dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    @BeforeEach
    void enable() throws Exception {
        // The constructor sets StandInServer.current, which the stubs' static calls use, so each
        // test's server replaces the one before it.
        server = new StandInServer(new PrintStream(out, true, StandardCharsets.UTF_8));
        // load reads plugin.yml from the test classpath, gives the plug-in the data folder
        // dir/<name> and enables it.
        server.load(getClass().getClassLoader(), dir);
    }

    /**
     * "stop" runs onDisable so the plug-in can write its files; enable() then builds a new server
     * on the same folder that reads them back, which is how edits made with edit() take effect.
     */
    private void restart() throws Exception {
        server.handle("stop");
        enable();
    }

    /** Handles the console lines, passes the ticks and gives what was printed meanwhile. */
    private String run(int ticks, String... lines) {
        // Clearing first means the returned text holds only this call's output, never that of
        // setup or earlier calls.
        out.reset();
        for (String line : lines) {
            server.handle(line);
        }
        // All lines are handled before any tick passes; 20 ticks make one second, so run(21, ...)
        // covers one second and one tick.
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private Path file(String name) {
        return dir.toPath().resolve("RandomItems999").resolve(name);
    }

    private void edit(String from, String to) throws IOException {
        // A plain text replace: if from is not in the file exactly, nothing changes and only the
        // later assertions reveal it.
        Files.writeString(file("config.yml"), Files.readString(file("config.yml")).replace(from, to));
    }

    private static void shows(String out, String... parts) {
        for (String part : parts) {
            assertTrue(out.contains(part), part + " not in:\n" + out);
        }
    }

    private static int count(String text, String part) {
        // A limit of -1 keeps trailing empty pieces, so pieces minus one is the number of
        // occurrences, e.g. "a]b]" split on "]" gives 3 pieces and a count of 2; quote makes
        // brackets literal.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    void enableWritesConfigAndDataAndUsesThem() throws Exception {
        // Nothing has been edited or run yet, so this checks that enabling alone wrote data.yml.
        assertTrue(Files.exists(file("data.yml")));
        edit("interval: 20", "interval: 7");
        restart();
        shows(run(0, "join Steve", "randomitem start"), "[Steve] bossbar shown: Next item in 7s");
    }

    @Test
    void startNeedsPermissionAndRunsOnce() {
        // Alex is not op, so the Player stub's hasPermission is false for him; Steve was made op
        // first, so only his start succeeds.
        shows(run(0, "join Steve", "op Steve", "join Alex", "as Alex randomitem start", "as Steve randomitem start"), "[Alex] message: You do not have permission to use this command.",
                "[Steve] bossbar shown: Next item in 20s (GREEN, SOLID)",
                "[Steve] message: Started giving random items every 20 seconds!");
        shows(run(0, "as Steve randomitem start"), "[Steve] message: Item distribution is already running!");
    }

    @Test
    void distributionGivesWeightedItemsInListedWorldsWhileThereIsRoom() throws Exception {
        edit("interval: 20", "interval: 1");
        // Of the stub's Material values, these exclusions, the zero rarities on the next line and
        // the four non-items (AIR, WATER, LAVA, FIRE) leave only DIAMOND, which is why the checks
        // below can name it.
        edit("excluded-materials: []", "excluded-materials: [STONE, DIRT, COBBLESTONE, OAK_LOG, BREAD, APPLE]");
        edit("item-rarity: {}", "item-rarity: {iron_ingot: 0, gold_ingot: 0, emerald: 0, diamond_sword: 0, netherite_sword: 0, bedrock: 0}");
        restart();
        // Alex is in world_nether, and exactly one item in the whole output shows that only Steve,
        // in the default world, received one.
        String first = run(21, "join Steve", "join Alex world_nether", "randomitem start");
        assertEquals(1, count(first, "] item: "));
        shows(first, "[Steve] item: DIAMOND x1",
                "[Steve] message: You received a random item: diamond",
                "[Steve] sound: ENTITY_ITEM_PICKUP 1.0 1.0");
        // 36 slots: once all are taken no more items come.
        String later = run(20 * 40);
        // Steve already holds one diamond from the first run, so 35 more fill all 36 slots; 40
        // seconds would allow more, so an exact 35 shows that a full inventory stops both the item
        // and the message.
        assertEquals(35, count(later, "[Steve] message: You received a random item: diamond"));
        assertEquals(35, count(later, "[Steve] item: DIAMOND x1"));
    }

    @Test
    void stopRemovesBarsAndEndsDistribution() {
        shows(run(0, "join Steve", "randomitem start", "randomitem stop"), "[Steve] bossbar removed",
                "Stopped item distribution.");
        // 25 seconds is longer than the 20-second interval, so any distribution still running
        // would have given an item.
        assertFalse(run(20 * 25).contains("item: "));
        shows(run(0, "randomitem stop"), "Item distribution is not currently running!");
    }

    @Test
    void setIntervalSavesAndRestartsTheCountdown() throws Exception {
        shows(run(0, "join Steve", "randomitem start", "randomitem setinterval 5"), "Item distribution interval set to 5 seconds!",
                "[Steve] bossbar shown: Next item in 5s");
        shows(Files.readString(file("config.yml")), "interval: 5");
        shows(run(0, "randomitem setinterval 0"), "Interval must be at least 1 second!");
        // Both a non-number and a missing argument are rejected, each printing the message once.
        assertEquals(2, count(run(0, "randomitem setinterval abc", "randomitem setinterval"), "Invalid interval!"));
    }

    @Test
    void toggleBossBarHidesAndShowsForPlayersOnly() {
        shows(run(0, "join Steve", "randomitem start", "as Steve randomitem togglebossbar"), "[Steve] message: Boss bar disabled.",
                "[Steve] sound: UI_BUTTON_CLICK 1.0 0.5",
                "[Steve] bossbar removed");
        shows(run(0, "as Steve randomitem togglebossbar"), "[Steve] message: Boss bar enabled.",
                "[Steve] sound: UI_BUTTON_CLICK 1.0 1.0",
                "[Steve] bossbar shown");
        shows(run(0, "randomitem togglebossbar"), "This command can only be used by players.");
    }

    @Test
    void reloadUsesTheEditedConfig() throws Exception {
        run(0, "join Steve", "randomitem start");
        edit("interval: 20", "interval: 3");
        edit("§aYou received a random item: §6%item%", "Got %item%");
        // 61 ticks is 3 seconds plus one tick, enough for the reloaded 3-second interval to give
        // Steve an item with the new message.
        shows(run(20 * 3 + 1, "randomitem reload"), "RandomItems999 configuration reloaded!",
                "[Steve] bossbar shown: Next item in 3s",
                "[Steve] message: Got ");
    }

    @Test
    void joiningPlayerGetsTheBarAfterOneSecondAndLosesItOnQuit() {
        run(0, "randomitem start");
        // 19 ticks is one short of a second, so no bar yet; the single tick in the next call
        // completes it.
        assertFalse(run(19, "join Alex").contains("[Alex] bossbar shown"));
        shows(run(1), "[Alex] bossbar shown");
        shows(run(0, "quit Alex"), "[Alex] bossbar removed");
        // Quitting, or a stop, within that second leaves no bar behind.
        assertFalse(run(20, "join Bob", "quit Bob").contains("bossbar shown"));
        assertFalse(run(20, "join Eve", "randomitem stop").contains("bossbar shown"));
    }

    @Test
    void countsAndHiddenBarsOutliveARestart() throws Exception {
        // With a 1-second interval, 21 ticks give Steve one item before he hides his bar.
        run(21, "join Steve", "randomitem setinterval 1", "randomitem start", "as Steve randomitem togglebossbar");
        restart();
        // Steve gets a second item here, yet no bossbar line is printed, because his hidden
        // setting was read back from data.yml.
        assertFalse(run(21, "join Steve", "randomitem start").contains("[Steve] bossbar"));
        // A plain stop, without loading again, makes onDisable write data.yml and leaves it to be
        // read as written.
        server.handle("stop");
        // The count of 2 is one item from each of the two 21-tick runs.
        shows(Files.readString(file("data.yml")), "5627dd98-e6be-3c21-b8a8-e92344183641: 2",
                "hiddenBossBars:\n- 5627dd98-e6be-3c21-b8a8-e92344183641");
    }

    @Test
    void usageForNoOrUnknownSubcommand() {
        String usage = "Usage: /randomitem start|stop|togglebossbar|setinterval <seconds>|reload";
        // An empty subcommand and an unknown one each print the usage exactly once.
        assertEquals(2, count(run(0, "randomitem", "randomitem fly"), usage));
    }
}
