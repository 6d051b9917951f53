// Stand-in for the Bukkit server API: org.bukkit.plugin.PluginManager, which joins listeners'
// @EventHandler methods to the events that the server fires.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager
{

  private final List<Handler> handlers = new ArrayList<Handler>( );

  private record Handler( Listener listener , Method method , EventHandler annotation )
  {
  }

  /**********************************************************************
   * Register each @EventHandler method of a listener by its event parameter.
   **********************************************************************/
  public void registerEvents( Listener listener , Plugin plugin )
  {
    for ( Method method : listener.getClass( ).getMethods( ) ) {
      EventHandler annotation = method.getAnnotation( EventHandler.class );

      if ( annotation != null && method.getParameterCount( ) == 1 )
        handlers.add( new Handler( listener , method , annotation ) );

    }

    handlers.sort( Comparator.comparing( handler -> handler.annotation( ).priority( ) ) );
    return;
  }

  /**********************************************************************
   * Fire an event: its handlers run in EventPriority order.
   **********************************************************************/
  public void callEvent( Event event )
  {
    for ( Handler handler : handlers ) {

      if ( handler.method( ).getParameterTypes( )[ 0 ].isInstance( event ) ) {

        try {
          handler.method( ).invoke( handler.listener( ) , event );
        } catch (ReflectiveOperationException oops) {
          oops.printStackTrace( System.err );
        }

      }

    }

    return;
  }

}
