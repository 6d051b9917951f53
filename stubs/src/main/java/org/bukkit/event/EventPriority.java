// Stand-in for the Bukkit server API: org.bukkit.event.EventPriority, in the order that handlers
// run.
package org.bukkit.event;

public enum EventPriority
{
  LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
