/*
 * Drives the plug-in end to end on a TestServer rooted in a fresh temporary plugins folder. Each
 * test may write files before enable(), joins StubPlayers with chosen field values, and then
 * dispatches command lines. It compares the last message the sender received. Several tests change
 * files and then run "playerlist reload" so the change takes effect. PlayerListAPI is called
 * statically against whatever plug-in the test has enabled. Tests that restart build a second
 * TestServer on the same folder.
 */
package me.renlario.playerlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;
import me.renlario.playerlist.api.PlayerListAPI;
import me.renlario.playerlist.command.OpenCommand;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StubPlayer;

class PlayerListTest {

    /**
     * JUnit makes a new directory for each test, so files written by one test are never seen by
     * another.
     */
    @TempDir
    Path plugins;

    @Test
    void freshInstallCreatesTheDefaultFilesAndRegistersTheCommands() throws Exception {
        TestServer test = new TestServer(plugins).enable();
        // The path is passed as the assertion message, so a failure names the missing default
        // file.
        for (String file : List.of("config.yml", "lists/staff.yml", "lists/donors.yml", "lists/online_players.yml", "formats/format.yml", "en_messages.yml")) {
            assertTrue(Files.isRegularFile(test.data.resolve(file)), file);
        }
        SimpleCommandMap commands = test.server.getCommandMap();
        // Only the main command is a plain PluginCommand; each format's open command is an
        // OpenCommand.
        assertInstanceOf(PluginCommand.class, commands.getCommand("playerlist"));
        assertInstanceOf(OpenCommand.class, commands.getCommand("list"));
        assertInstanceOf(OpenCommand.class, commands.getCommand("online"));
    }

    @Test
    void existingFolderLoadsConfigSectionsCombinedFilesAndFolders() throws Exception {
        TestServer test = new TestServer(plugins);
        test.write("config.yml", "Lists:", "  ops: {Condition: isOp}", "Formats:",
                "  fromconfig: {OpenCommand: {Name: cfg}, Format: '{ops}'}");
        test.write("Lists.yml", "flyers: {Condition: isFlying}");
        // Formats.yml and formats/folder.yml both define "folder". The assertions expect the
        // folder file to win: its command "fold" exists and "old" is never registered.
        test.write("Formats.yml", "combined: {OpenCommand: {Name: comb}, Format: '{flyers}'}", "folder: {OpenCommand: {Name: old}, Format: x}");
        test.write("lists/experienced.yml", "Condition: level > 5");
        test.write("formats/folder.yml", "OpenCommand: {Name: fold}", "Format: '{experienced_amount}'");
        test.enable();
        // Steve matches ops (op), flyers (flying) and experienced (level 10 > 5). Notch matches
        // none of them, so each list holds only Steve and the amount is 1.
        StubPlayer steve = test.join("Steve", "op", true, "flying", true, "level", 10);
        test.join("Notch");

        assertEquals("Steve", test.run(steve, "cfg"));
        assertEquals("Steve", test.run(steve, "comb"));
        assertEquals("1", test.run(steve, "fold"));
        assertNull(test.server.getCommandMap().getCommand("old"));
        // The folder already had files, so the default list files are not written.
        assertFalse(Files.exists(test.data.resolve("lists/staff.yml")));
    }

    @Test
    void hideAndShowAnswerNotifyTargetsAndPersistAcrossRestarts() throws Exception {
        TestServer test = new TestServer(plugins).enable();
        // Only Alex holds playerlist.hide; Notch is used for the permission denial.
        StubPlayer alex = test.join("Alex", "permissions", List.of("playerlist.hide"));
        StubPlayer notch = test.join("Notch");
        Path database = test.data.resolve("database.yml");

        assertEquals("§cYou do not have permission to do that.", test.run(notch, "playerlist hide"));
        assertEquals("§aYou are now hidden.", test.run(alex, "playerlist hide"));
        // The lower-case "alex" resolves to Alex himself, so the name lookup is expected to ignore
        // case.
        assertEquals("§cYou are already hidden.", test.run(alex, "playerlist hide alex"));
        assertEquals("§aNotch is now hidden.", test.run(alex, "playerlist hide Notch"));
        // The hidden player is told, and that notice is the last thing Notch received.
        assertEquals("§eYou were hidden by Alex.", notch.received.get(notch.received.size() - 1));
        // Ghost never joined, yet he can still be hidden by name.
        assertEquals("§aGhost is now hidden.", test.run(alex, "playerlist hide Ghost"));
        test.server.disablePlugins();
        // The database holds one hidden name per line. It is compared as a set because the order
        // is not part of what is checked.
        assertEquals(Set.of("Alex", "Notch", "Ghost"), Set.copyOf(Files.readAllLines(database)));

        // A new server on the same folder must read the hidden names back from database.yml.
        TestServer restarted = new TestServer(plugins).enable();
        restarted.join("Alex");
        StubPlayer shown = restarted.join("Notch");
        assertTrue(PlayerListAPI.isHidden("Notch"));
        // Alex and Notch are online and hidden, so "@a" shows 2 players.
        assertEquals("§a2 players were shown again.", restarted.run(restarted.console, "playerlist show @a"));
        // Index 0 works because Notch received nothing else since joining the restarted server.
        assertEquals("§eYou were shown again by CONSOLE.", shown.received.get(0));
        // "unhide" is accepted as an alias of show and works for the offline Ghost.
        assertEquals("§aGhost is shown again.", restarted.run(restarted.console, "playerlist unhide Ghost"));
        restarted.server.disablePlugins();
        assertEquals(List.of(), Files.readAllLines(database));
    }

    @Test
    void reloadRereadsTheFilesAndDropsFormatsWhoseFileIsGone() throws Exception {
        TestServer test = new TestServer(plugins);
        // Another plug-in's "online" command is registered first. The enabled plug-in still takes
        // the label, as the following assertion expects.
        PluginCommand other = new PluginCommand("online");
        test.server.getCommandMap().register("other", other);
        test.enable();
        SimpleCommandMap commands = test.server.getCommandMap();
        assertInstanceOf(OpenCommand.class, commands.getCommand("online"));

        assertEquals("§cYou do not have permission to do that.", test.run(test.join("Notch"), "playerlist reload"));
        // The default format defines both "list" and "online". Deleting its file must unregister
        // both on reload, and "online" is then expected to be gone entirely.
        Files.delete(test.data.resolve("formats/format.yml"));
        test.write("lists/extra.yml", "Condition: isOp");
        // "rl" is an alias of reload, and the console is allowed to run it.
        assertEquals("§aPlayerList reloaded.", test.run(test.console, "playerlist rl"));
        assertNull(commands.getCommand("list"));
        assertNull(commands.getCommand("online"));
        assertNull(PlayerListAPI.getFormatConfiguration("format"));
        assertNotNull(PlayerListAPI.getListConfiguration("extra"));
        assertNotNull(commands.getCommand("playerlist"));
    }

    @Test
    void aLanguageFileWithoutAMessageSendsNothingForIt() throws Exception {
        TestServer test = new TestServer(plugins).enable();
        test.write("en_messages.yml", "NoPermission: '&cNope'");
        // The first reload loads the trimmed message file. After that, Reloaded has no text.
        test.run(test.console, "playerlist reload");

        // With no Reloaded key, nothing is sent, so run returns null.
        assertNull(test.run(test.console, "playerlist reload"));
        // The custom NoPermission text has its & code translated to §.
        assertEquals("§cNope", test.run(test.join("Notch"), "playerlist hide"));
    }

    @Test
    void anyOtherArgumentsGiveTheHelpText() throws Exception {
        TestServer test = new TestServer(plugins).enable();
        String help = test.run(test.console, "playerlist");

        // The help text is passed as the message so a mismatch shows the whole text.
        assertTrue(help.startsWith("§6PlayerList §7v1.0.0\n§e/playerlist hide [player|@a]"), help);
        // Unrecognised arguments fall back to the same help.
        assertEquals(help, test.run(test.console, "playerlist what is this"));
    }

    @Test
    void mainCommandCompletesItsArgumentsAndThenPlayerNames() throws Exception {
        TestServer test = new TestServer(plugins).enable();
        test.join("Steve");
        SimpleCommandMap commands = test.server.getCommandMap();

        assertEquals(List.of("hide", "show", "unhide", "reload"), commands.tabComplete(test.console, "playerlist "));
        // Completion of the first argument matches the prefix regardless of case.
        assertEquals(List.of("unhide"), commands.tabComplete(test.console, "playerlist UN"));
        assertEquals(List.of("Steve"), commands.tabComplete(test.console, "playerlist hide st"));
        // Nothing is offered past the target argument.
        assertEquals(List.of(), commands.tabComplete(test.console, "playerlist hide Steve x"));
    }

    @Test
    void defaultFormatShowsTheListsWithColoursTranslated() throws Exception {
        TestServer test = new TestServer(plugins).enable();
        // Steve counts as staff and as a donor through op. Alex is a donor only through
        // playerlist.donor.
        StubPlayer steve = test.join("Steve", "op", true);
        test.join("Alex", "permissions", List.of("playerlist.donor"));

        // Names are joined by "§7, §f" in join order, and each list takes one line. Online 2,
        // staff 1 and donors 2 follow from the two joins.
        assertEquals("§6Online players §7(2): §fSteve§7, §fAlex\n§cStaff §7(1): §fSteve\n§bDonors §7(2): §fSteve§7, §fAlex",
                test.run(steve, "list"));
        // The default open command takes no arguments. Its usage message names the primary label
        // even when the alias was typed.
        assertEquals("§cUsage: /list", test.run(steve, "online now"));
    }

    @Test
    void formatCommandChecksArgumentsAndPermissionAndFillsPlaceholders() throws Exception {
        TestServer test = new TestServer(plugins).enable();
        // Rewriting config.yml after enable takes effect only through the reload below.
        test.write("config.yml", "PlaceholderAPI: {Enabled: true, Identifier: PL}", "TabComplete: true");
        test.write("formats/greet.yml", "OpenCommand: {Name: greet, Args: [all], IgnoreCase: true, WrongArgsMessage: '&cUse /greet all'}",
                "Format: '&aHi {sender}: %pl_staff_amount% {staff}'", "Permission: greet.use", "ErrorMessage: '&cNo'");
        test.run(test.console, "playerlist reload");
        StubPlayer steve = test.join("Steve", "op", true);
        StubPlayer notch = test.join("Notch");

        // IgnoreCase lets "ALL" match Args. The PlaceholderAPI placeholder is written in lower
        // case "pl" while the identifier is configured as "PL", and it is still expected to be
        // filled.
        assertEquals("§aHi Steve: 1 Steve", test.run(steve, "greet ALL"));
        assertEquals("§cUse /greet all", test.run(steve, "greet"));
        // Notch lacks greet.use, so he gets ErrorMessage rather than the format.
        assertEquals("§cNo", test.run(notch, "greet all"));
        assertEquals(List.of("all"), test.server.getCommandMap().tabComplete(steve, "greet A"));
        // Once the single configured argument is typed, nothing more is completed.
        assertEquals(List.of(), test.server.getCommandMap().tabComplete(steve, "greet all "));
    }

    @Test
    void expansionAnswersListsAmountsAndHiddenState() throws Exception {
        TestServer test = new TestServer(plugins).enable();
        StubPlayer steve = test.join("Steve", "permissions", List.of("playerlist.staff"));
        test.join("Alex", "permissions", List.of("playerlist.staff"));
        // Hiding through the API keeps Steve on the staff list, and the isHidden placeholder then
        // reads true for him as the viewer.
        PlayerListAPI.hidePlayer(steve);

        // The list placeholder carries the separator codes between names but none before the
        // first. An unknown list name is left untouched.
        assertEquals("Steve§7, §fAlex 2 true %playerlist_nobody%", PlaceholderAPI.setPlaceholders(steve, "%playerlist_staff% %playerlist_staff_amount% %playerlist_isHidden% %playerlist_nobody%"));
    }

    @Test
    void apiLooksUpListsHidesAndStreamsPlayers() throws Exception {
        TestServer test = new TestServer(plugins).enable();
        StubPlayer steve = test.join("Steve", "op", true, "whitelisted", true);
        StubPlayer alex = test.join("Alex", "permissions", List.of("playerlist.donor"));
        // Herobrine is added as an offline, banned player without joining, so he appears only in
        // the offline and banned streams.
        test.server.addPlayer(new StubPlayer(java.util.Map.of("name", "Herobrine", "banned", true)));

        assertEquals(Set.of("staff", "donors", "online_players"), PlayerListAPI.getListConfigurations().stream().map(Object::toString).collect(Collectors.toSet()));
        assertEquals("format", PlayerListAPI.getFormatConfigurations().iterator().next().toString());
        assertTrue(PlayerListAPI.hidePlayer("Alex"));
        assertTrue(PlayerListAPI.isHidden(alex));
        assertTrue(PlayerListAPI.unhidePlayer(alex));
        assertFalse(PlayerListAPI.isHidden("Alex"));
        assertEquals(List.of(steve, alex), PlayerListAPI.streamPlayers("donors", steve).toList());
        assertEquals(List.of("Steve"), PlayerListAPI.streamFormattedPlayerNames("staff", steve).toList());
        assertEquals(2, PlayerListAPI.countPlayers("online_players", steve));
        // A null viewer is accepted, and the count comes back as text.
        assertEquals("2", PlayerListAPI.formatPlayerNames("donors", null).countAsString());
        assertEquals(List.of(1), PlayerListAPI.limit(java.util.stream.Stream.of(1, 2), 1).toList());
        // A negative limit leaves the stream unlimited, while 1 keeps only the first element.
        assertEquals(List.of(1, 2), PlayerListAPI.limit(java.util.stream.Stream.of(1, 2), -1).toList());
        // Three offline players are counted: Steve, Alex and Herobrine.
        assertEquals(3, PlayerListAPI.streamOfflinePlayers().count());
        assertEquals(List.of("Herobrine"), PlayerListAPI.getBannedPlayers().map(OfflinePlayer::getName).toList());
        assertEquals(List.of("Steve"), PlayerListAPI.getWhiteListedPlayers().map(OfflinePlayer::getName).toList());
    }

    @Test
    void replacePlaceholdersHandlesRepeatsAmountsFirstAndUnknownLists() throws Exception {
        TestServer test = new TestServer(plugins).enable();
        StubPlayer steve = test.join("Steve", "op", true);

        // Every repeat of a list placeholder is replaced. Unknown lists stay as written, in both
        // the plain and _amount forms.
        assertEquals("1 Steve Steve {nobody} {nobody_amount}", PlayerListAPI.replacePlaceholders("{staff_amount} {staff} {staff} {nobody} {nobody_amount}", steve));
        // Steve is the only player online, and he is a donor through op, so the count is 1.
        assertEquals("1", PlayerListAPI.replacePlaceholders("{donors_amount}", steve));
    }

    @Test
    void disableRemovesTheFormatCommands() throws Exception {
        TestServer test = new TestServer(plugins).enable();
        test.server.disablePlugins();

        // Disabling the plug-in must unregister the format commands as well.
        assertNull(test.server.getCommandMap().getCommand("list"));
        assertNull(test.server.getCommandMap().getCommand("online"));
    }
}
