// Stand-in for the Bukkit server API: org.bukkit.event.player.PlayerBedEnterEvent; the player
// sleeps unless it ends cancelled.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerBedEnterEvent extends Event
{

  private final Block bed;

  /**********************************************************************
   * A player enters a bed.
   **********************************************************************/
  public PlayerBedEnterEvent( Player player , Block bed )
  {
    super( player );
    this.bed = bed;
  }

  /**********************************************************************
   * Get the bed's block.
   **********************************************************************/
  public Block getBed( )
  {
    return bed;
  }

}
