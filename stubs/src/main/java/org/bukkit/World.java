// Stand-in for the Bukkit server API: org.bukkit.World, a map from block position to material,
// AIR elsewhere.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;

public class World
{

  private final String name;
  private final UUID uid = UUID.randomUUID( );
  private final Map<List<Integer>, Material> blocks = new HashMap<List<Integer>, Material>( );

  /**********************************************************************
   * An empty world.
   **********************************************************************/
  public World( String name )
  {
    this.name = name;
  }

  /**********************************************************************
   * Get the world's own UUID.
   **********************************************************************/
  public UUID getUID( )
  {
    return uid;
  }

  /**********************************************************************
   * Get the world's name.
   **********************************************************************/
  public String getName( )
  {
    return name;
  }

  /**********************************************************************
   * Get the block that holds a location.
   **********************************************************************/
  public Block getBlockAt( Location location )
  {
    return new Block( this , location.getBlockX( ) , location.getBlockY( ) , location.getBlockZ( ) );
  }

  /**********************************************************************
   * Get the material at a block position.
   **********************************************************************/
  public Material getType( int x , int y , int z )
  {
    return blocks.getOrDefault( List.of( x , y , z ) , Material.AIR );
  }

  /**********************************************************************
   * Set the material at a block position.
   **********************************************************************/
  public void setType( int x , int y , int z , Material type )
  {
    blocks.put( List.of( x , y , z ) , type );
  }

}
