// Stand-in for the Bukkit server API: org.bukkit.block.Block, one block position of a world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block
{

  private final World world;
  private final int x;
  private final int y;
  private final int z;

  /**********************************************************************
   * The block at a position of a world.
   **********************************************************************/
  public Block( World world , int x , int y , int z )
  {
    this.world = world;
    this.x = x;
    this.y = y;
    this.z = z;
  }

  /**********************************************************************
   * Get the material that the world holds here now.
   **********************************************************************/
  public Material getType( )
  {
    return world.getType( x , y , z );
  }

  /**********************************************************************
   * Set the material that the world holds here.
   **********************************************************************/
  public void setType( Material type )
  {
    world.setType( x , y , z , type );
  }

  /**********************************************************************
   * Get the block's location, whole coordinates.
   **********************************************************************/
  public Location getLocation( )
  {
    return new Location( world , x , y , z );
  }

}
