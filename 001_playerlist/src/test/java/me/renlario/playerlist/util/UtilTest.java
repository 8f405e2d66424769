/*
 * Checks PriorityList ordering, copying and clearing, and StringUtil's translation of & and hex
 * colour codes.
 */
package me.renlario.playerlist.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void putKeepsAscendingPriorityWithEqualOnesInInsertionOrderAndCloneIsIndependent() {
        PriorityList<String> list = new PriorityList<>();
        list.put(1, "b");
        list.put(0.5, "a");
        list.put(1, "c");
        list.put(2, "e");
        PriorityList<String> copy = list.clone();
        copy.put(1.5, "d");

        // b and c share priority 1 and keep insertion order, and d goes between c and e only in
        // the copy.
        assertEquals(List.of("a", "b", "c", "e"), list.stream().toList());
        assertEquals(List.of("a", "b", "c", "d", "e"), copy.stream().toList());
        list.clear();
        list.put(3, "x");
        assertEquals(List.of("x"), list.stream().toList());
    }

    @Test
    void translatesLegacyAndHexColourCodesOnly() {
        // The uppercase &C stays untouched, while §#ff0000, which already uses §, is still
        // expanded.
        assertEquals("§aGreen §x§1§2§a§b§3§4hex &Cupper §x§f§f§0§0§0§0", StringUtil.translateAlternateColorCodes("&aGreen &#12ab34hex &Cupper §#ff0000"));
    }
}
