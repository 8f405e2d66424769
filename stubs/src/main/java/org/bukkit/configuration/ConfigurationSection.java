// Stand-in for the Bukkit server API.
package org.bukkit.configuration;

import java.util.Map;

public interface ConfigurationSection {

    /**
     * A new map of the keys in file order. Deep: every path, dotted, depth first, with the
     * sections themselves among the values.
     */
    Map<String, Object> getValues(boolean deep);
}
