/*
 * Loads YAML from strings into the two configuration readers and checks their key matching and
 * type conversion. ConfigurationScanner matches a requested key when a configured key starts it,
 * ignoring case and hyphens, and removes each key once it is read. Scanner reads numbers by exact
 * key.
 */
package me.renlario.playerlist.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ConfigurationScannerTest {

    @Test
    void aConfiguredKeyThatStartsTheRequestedOneMatchesAndEveryReadConsumesIt() {
        ConfigurationScanner scanner = new ConfigurationScanner(YamlConfiguration.loadConfiguration(new StringReader(
                "Sep: ' - '\nsorting-conditions: isOp\nLimit: 5\nTranslate: 'TRUE'")));

        // "Sep" starts "Separator", so it matches.
        assertEquals(" - ", scanner.getString("Separator"));
        // The first read consumed the key, so a second read gives null.
        assertNull(scanner.getString("Separator"));
        // A single string is read as a one-element list.
        assertEquals(List.of("isOp"), scanner.getList("SortingConditions"));
        assertEquals(5, scanner.getLongFunction("Limit").applyAsLong(null));
        // The string 'TRUE' is read as a boolean, matched through the prefix "Translate".
        assertEquals(true, scanner.getBoolean("TranslateFormattedColors"));
    }

    @Test
    void olderScannerReadsWholeNumbersAsLongsAndDoubles() {
        Scanner scanner = new Scanner(YamlConfiguration.loadConfiguration(new StringReader("Limit: 5\nFactor: 2")), "limit", "factor");

        assertEquals(5, scanner.getLong("limit"));
        // The whole number 2 is read as 2.0.
        assertEquals(2.0, scanner.getDouble("factor"));
    }
}
