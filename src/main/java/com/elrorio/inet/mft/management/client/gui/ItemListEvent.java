/*
 * Collects ConfigurationItem objects through addItem, then dispatch hands the event to each
 * registered handler. Each handler is cast to ItemListEventHandler and given onItemList. Handlers
 * read the collected items from getItems as a newly built array in insertion order.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.ArrayList;
import java.util.List;

public class ItemListEvent extends AbstractEvent {

  private final List items;

  public ItemListEvent(EventContext context) {
    super(context);
    items = new ArrayList();
  }

  public ConfigurationItem[] getItems() {
    return (ConfigurationItem[])items.toArray(new ConfigurationItem[items.size()]);
  }

  /**
   * Assert rejects null, so getItems never contains a null entry.
   */
  public void addItem(ConfigurationItem item) {
    Assert.notNull(item);
    items.add(item);
  }

  public ItemListEvent dispatch() {
    iterateHandlers();
    return this;
  }

  protected void accept(EventHandler eventHandler) {
    ((ItemListEventHandler)eventHandler).onItemList(this);
  }
  public static int safetyEnforcerCheckCount;
}
