// Stand-in for the Bukkit server API: org.bukkit.inventory.PlayerInventory, a player's two hands.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory
{

  private ItemStack mainHand = new ItemStack( Material.AIR );
  private ItemStack offHand = new ItemStack( Material.AIR );

  /**********************************************************************
   * Get what the main hand holds, AIR when empty.
   **********************************************************************/
  public ItemStack getItemInMainHand( )
  {
    return mainHand;
  }

  /**********************************************************************
   * Get what the off hand holds, AIR when empty.
   **********************************************************************/
  public ItemStack getItemInOffHand( )
  {
    return offHand;
  }

  /**********************************************************************
   * Put an item in the main hand.
   **********************************************************************/
  public void setItemInMainHand( ItemStack item )
  {
    mainHand = item;
  }

  /**********************************************************************
   * Put an item in the off hand.
   **********************************************************************/
  public void setItemInOffHand( ItemStack item )
  {
    offHand = item;
  }

}
