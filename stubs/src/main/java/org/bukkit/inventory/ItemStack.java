// Stand-in for the Bukkit server API: org.bukkit.inventory.ItemStack, what a hand holds.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack
{

  private final Material type;

  /**********************************************************************
   * A stack of one material.
   **********************************************************************/
  public ItemStack( Material type )
  {
    this.type = type;
  }

  /**********************************************************************
   * Get the material.
   **********************************************************************/
  public Material getType( )
  {
    return type;
  }

}
