// Stand-in for the Bukkit server API: org.bukkit.OfflinePlayer, a player the server knows of.
package org.bukkit;

public interface OfflinePlayer
{

  /**********************************************************************
   * Get the player's name, or null when the server never saw it.
   **********************************************************************/
  public String getName( );

}
