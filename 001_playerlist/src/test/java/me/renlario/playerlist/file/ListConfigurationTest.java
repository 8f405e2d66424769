/*
 * Checks how a ListConfiguration built from YAML lines picks, limits, orders and formats the
 * online players of a TestServer. start enables a fresh server in a JUnit temporary folder and
 * turns placeholder use on in the plug-in's settings. It then registers an expansion that answers
 * with a StubPlayer's level, so '%player_level%' in the YAML becomes a number for each player.
 */
package me.renlario.playerlist.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.nio.file.Path;
import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.renlario.playerlist.PlayerList;
import me.renlario.playerlist.TestServer;

import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StubPlayer;

class ListConfigurationTest {

    private TestServer test;

    @BeforeEach
    void start(@TempDir Path plugins) throws Exception {
        test = new TestServer(plugins).enable();
        PlayerList.getPlugin().getSettings().setPlaceholderAPIEnabled(true);
        // %player_level% answers the player's level, as a placeholder of another plug-in would.
        new PlaceholderExpansion() {
            public String getIdentifier() {
                return "player";
            }

            public String getAuthor() {
                return "test";
            }

            public String getVersion() {
                return "1";
            }

            public String onRequest(OfflinePlayer player, String params) {
                // params is ignored, so every %player_...% placeholder gives the level, and the
                // cast lets only a StubPlayer be asked.
                return Integer.toString(((StubPlayer) player).level);
            }
        }.register();
    }

    private static ListConfiguration list(String... yaml) {
        return new ListConfiguration(YamlConfiguration.loadConfiguration(new StringReader(String.join("\n", yaml))), "test");
    }

    private static List<String> names(ListConfiguration list, StubPlayer viewer) {
        return list.streamFormattedPlayerNames(viewer).toList();
    }

    @Test
    void worldsAndExcludedWorldsTogetherLeaveTheAllowedWorldsNotExcluded() {
        // The returned world is unused; the call only makes a world named end exist before Notch
        // joins it.
        test.server.getWorld("end");
        test.join("Steve");
        test.join("Alex", "world", "nether");
        test.join("Notch", "world", "end");

        // ExcludedWorlds removes nether from the allowed worlds, so Alex, in nether, drops out,
        // and Steve and Notch stay in join order.
        assertEquals(List.of("Steve", "Notch"), names(list("Worlds: [world, end, nether]", "ExcludedWorlds: nether"), null));
    }

    @Test
    void limitIsANumberOrAPlaceholderOfTheViewer() {
        StubPlayer steve = test.join("Steve", "level", 2);
        test.join("Alex");
        test.join("Notch");

        assertEquals(List.of("Steve"), names(list("Limit: 1"), steve));
        // Steve's level of 2 makes the limit 2, so the first two players to join are shown and
        // counted.
        assertEquals(List.of("Steve", "Alex"), names(list("Limit: '%player_level%'"), steve));
        assertEquals(2, list("Limit: '%player_level%'").countPlayers(steve));
    }

    @Test
    void sortingFactorOrdersFirstAndConditionPositionBreaksTies() {
        StubPlayer a = test.join("A", "level", 1);
        StubPlayer b = test.join("B", "level", 1, "flying", true);
        StubPlayer c = test.join("C", "level", 0);
        ListConfiguration byConditions = list("SortingConditions: [isOp, isFlying]");
        ListConfiguration byBoth = list("SortingConditions: [isOp, isFlying]", "SortingFactor: '%player_level%'");

        assertEquals(List.of("B", "A", "C"), names(byConditions, null));
        // The factor orders first: C at level 0 leads, and B beats A at level 1 through isFlying.
        assertEquals(List.of("C", "B", "A"), names(byBoth, null));
        // These results fit a priority equal to the position of the first matching condition, or
        // the number of conditions when none matches: A matches neither and gets 2.0, so B, flying
        // at position 1, leads, and A and C tie and keep join order.
        assertEquals(2.0, byConditions.getPriority(a, null));
        assertEquals(1.0, byBoth.getPriority(b, null));
        assertEquals(0.0, list("Condition: isOp").getPriority(c, null));
    }

    @Test
    void nameCustomizationTakesTheFirstMatchAndTheEmptyTextShowsForNoPlayers() {
        StubPlayer steve = test.join("Steve", "op", true, "displayName", "Admin Steve");
        test.join("Alex", "flying", true, "op", true);
        test.join("Notch", "flying", true);
        test.join("Jeb");
        ListConfiguration list = list("Separator: ' | '", "NameCustomization:",
                "  flyer: {Condition: isFlying, DisplayName: '&b{player} (%player_level%)'}",
                "  op: {Condition: isOp, DisplayName: true}",
                "  rest: {DisplayName: false}");

        // The first matching entry wins: Alex flies, so he gets the flyer style even though he is
        // op; Steve gets his display name through op; and Jeb falls through to rest.
        assertEquals("Admin Steve | §bAlex (0) | §bNotch (0) | Jeb", list.formatPlayerNames(steve).toString());
        assertEquals("§4None", list("Condition: false").formatPlayerNames(steve).toString());
    }
}
