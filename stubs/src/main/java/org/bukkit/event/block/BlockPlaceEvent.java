// Stand-in for the Bukkit server API: org.bukkit.event.block.BlockPlaceEvent, fired once the
// block is set; the server puts the old block back when it ends cancelled.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class BlockPlaceEvent extends Event
{

  private final Block block;

  /**********************************************************************
   * A player placed a block.
   **********************************************************************/
  public BlockPlaceEvent( Block block , Player player )
  {
    super( player );
    this.block = block;
  }

  /**********************************************************************
   * Get the placed block.
   **********************************************************************/
  public Block getBlock( )
  {
    return block;
  }

}
