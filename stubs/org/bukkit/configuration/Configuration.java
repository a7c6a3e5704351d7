/* Stand-in for the Bukkit API's Configuration: the root section, which owns the data
   and may have a defaults configuration to fall back on. */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

public class Configuration extends ConfigurationSection {
    protected final Map<String, Object> data = new LinkedHashMap<>();
    private Configuration defaults;

    public Configuration getDefaults() {
        return defaults;
    }

    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }
}
