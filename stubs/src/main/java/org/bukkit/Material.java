// Stand-in for the Bukkit server API: org.bukkit.Material, the blocks and items that MyPlugin and
// the stand-in server's console lines use.
package org.bukkit;

public enum Material
{
  AIR, STONE, STICK,
  BLACK_BED, BLUE_BED, BROWN_BED, CYAN_BED, GRAY_BED, GREEN_BED, LIGHT_BLUE_BED, LIGHT_GRAY_BED,
  LIME_BED, MAGENTA_BED, ORANGE_BED, PINK_BED, PURPLE_BED, RED_BED, WHITE_BED, YELLOW_BED
}
