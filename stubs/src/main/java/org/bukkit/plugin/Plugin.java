// Stand-in for the Bukkit server API: org.bukkit.plugin.Plugin, what registers listeners and
// schedules tasks.
package org.bukkit.plugin;

public interface Plugin
{
}
