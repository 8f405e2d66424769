/*
 * Parses condition expressions with ExpressionParser and tests each condition against four
 * StubPlayers on a fresh test server. match() joins, in join order, the names of the players for
 * which condition.test(viewer, player) holds. A null viewer is passed where the expression does
 * not refer to one. The player field values set in start() are what each expected name list is
 * traced from.
 */
package me.renlario.playerlist.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import me.renlario.playerlist.TestServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.StubPlayer;

class ExpressionParserTest {

    private StubPlayer steve, alex, notch, jeb;
    private List<StubPlayer> players;

    @BeforeEach
    void start(@TempDir Path plugins) throws Exception {
        TestServer test = new TestServer(plugins).enable();
        // Steve and Notch share level 30, and only Steve is creative, has "staff" and is the same
        // distance as Alex's x of 3. Notch is the only player in the nether.
        steve = test.join("Steve", "op", true, "flying", true, "level", 30, "gameMode", "creative", "permissions", List.of("staff"));
        alex = test.join("Alex", "op", true, "level", 3, "sneaking", true, "x", 3, "cannotSee", List.of("Steve"));
        notch = test.join("Notch", "flying", true, "level", 30, "world", "nether", "displayName", "The Notch");
        jeb = test.join("Jeb", "sneaking", true, "level", 12, "health", 5, "x", 50);
        players = List.of(steve, alex, notch, jeb);
    }

    /** The names of the players that the expression matches for the viewer. */
    private String match(String expression, StubPlayer viewer) {
        Condition condition = ExpressionParser.parse(expression);
        // Names are joined with single spaces, so no match gives the empty string.
        return players.stream().filter(player -> condition.test(viewer, player)).map(StubPlayer::getName).collect(Collectors.joining(" "));
    }

    @Test
    void flagsCombineWithNotAndOrAndParentheses() {
        // A blank expression parses to a condition that matches everyone.
        assertEquals("Steve Alex Notch Jeb", match(" ", null));
        assertEquals("Alex", match("isOp & !isFlying", null));
        // NOT binds tighter than OR. (not op) or flying excludes only Alex, who is op and not
        // flying.
        assertEquals("Steve Notch Jeb", match("NOT isOp OR isFlying", null));
        assertEquals("Steve Alex", match("!!isOp", null));
        assertEquals("Alex", match("(isOp | isFlying) && isSneaking", null));
        assertEquals("", match("no", null));
    }

    @Test
    void numbersStringsAndGameModesCompareWithLiteralsOrTheViewer() {
        assertEquals("Steve Notch Jeb", match("level > 5", null));
        assertEquals("Jeb", match("health <= 10", null));
        assertEquals("Steve Notch", match("level >= viewer", notch));
        // With no viewer, a comparison against the viewer's level matches nobody.
        assertEquals("", match("level == viewer", null));
        assertEquals("Steve", match("name == 'Steve'", null));
        assertEquals("Steve Alex Jeb", match("world != \"nether\"", null));
        // "->" matches the left value against a regular expression, here "The.*" against Notch's
        // display name.
        assertEquals("Notch", match("displayname -> 'The.*'", null));
        assertEquals("Alex", match("name -> viewer", alex));
        assertEquals("Steve", match("gamemode == CREATIVE", null));
        // Jeb's game mode is shared by every player except the creative Steve.
        assertEquals("Alex Notch Jeb", match("gamemode -> viewer", jeb));
        assertEquals("Alex Notch Jeb", match("gamemode -> 'SURV.*'", null));
    }

    @Test
    void permissionSightAndNearnessCheckTheListedPlayer() {
        assertEquals("Steve Alex", match("perm -> staff", null));
        // Viewed by Steve, Alex drops out because his cannotSee list holds Steve.
        assertEquals("Steve Notch Jeb", match("cansee -> viewer", steve));
        assertEquals("Steve Notch Jeb", match("cansee -> Steve", null));
        // Within 5 of Steve, only Steve and Alex (x 3) count. Jeb is at x 50, and Notch is in
        // another world.
        assertEquals("Steve Alex", match("isnearby -> 5", steve));
        assertEquals("Steve", match("isviewer", steve));
    }

    @Test
    void comparatorsChainFromLeftToRightAndCompareConditions() {
        // Steve (op, flying) and Jeb (neither) give equal values.
        assertEquals("Steve Jeb", match("isOp == isFlying", null));
        assertEquals("Alex Notch", match("isOp != isFlying", null));
        // Evaluated left to right: (isOp != isFlying) == false keeps the players whose two flags
        // agree.
        assertEquals("Steve Jeb", match("isOp != isFlying == false", null));
    }

    @Test
    void quotedLiteralsAreTakenSoTheRestOfTheExpressionCounts() {
        // The quoted "true" is compared with the flag's value, and parsing then continues to the &
        // so isFlying also applies.
        assertEquals("Steve", match("(isOp == \"true\") & isFlying", null));
        assertEquals("Steve", match("isOp != 'false' & level > 5", null));
    }

    @Test
    void trailingInputAMissingParenthesisAndIllegalCharactersFail() {
        // Each string fails a different way: a leftover word, an unmatched ')', an unclosed '(',
        // an illegal character, and a comparator missing its right side.
        for (String bad : List.of("isOp garbage", "isOp & isFlying ))", "(isOp", "isOp $ isFlying", "level >")) {
            assertThrows(IllegalStateException.class, () -> ExpressionParser.parse(bad), bad);
        }
        // The error message quotes the leftover token.
        assertTrue(assertThrows(IllegalStateException.class, () -> ExpressionParser.parse("isOp garbage")).getMessage().contains("'garbage'"));
    }
}
