// Stand-in for the Bukkit server API: org.bukkit.Particle, the one that MyPlugin spawns.
package org.bukkit;

public enum Particle
{
  FIREWORKS_SPARK
}
