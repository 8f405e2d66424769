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

        assertEquals(" - ", scanner.getString("Separator"));
        assertNull(scanner.getString("Separator"));
        assertEquals(List.of("isOp"), scanner.getList("SortingConditions"));
        assertEquals(5, scanner.getLongFunction("Limit").applyAsLong(null));
        assertEquals(true, scanner.getBoolean("TranslateFormattedColors"));
    }
}
