// Stand-in for the Bukkit server API: the base of the two events that MyPlugin handles, both of
// which can be cancelled.
package org.bukkit.event;

import org.bukkit.entity.Player;

public abstract class Event
{

  private final Player player;
  private boolean cancelled = false;

  /**********************************************************************
   * An event that a player caused.
   **********************************************************************/
  protected Event( Player player )
  {
    this.player = player;
  }

  /**********************************************************************
   * Get the player.
   **********************************************************************/
  public Player getPlayer( )
  {
    return player;
  }

  /**********************************************************************
   * Tell if a handler cancelled the event.
   **********************************************************************/
  public boolean isCancelled( )
  {
    return cancelled;
  }

  /**********************************************************************
   * Cancel the event or let it go on.
   **********************************************************************/
  public void setCancelled( boolean cancelled )
  {
    this.cancelled = cancelled;
  }

}
