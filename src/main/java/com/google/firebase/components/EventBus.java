package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * A simple event bus to make {@link com.google.firebase.events.Subscriber} and {@link
 * com.google.firebase.events.Publisher} work.
 */
class EventBus implements Publisher, Subscriber {

  /**
   * Default executor, used by the two-argument subscribe for handlers registered without one.
   */
  private final Executor defaultExecutor;

  /** Contains all the known handlers by event type; guarded by this. */
  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> handlerMap =
      new HashMap<>();

  /**
   * Non-null means publishing is on hold: events are queued here until
   * enablePublishingAndFlushPending() swaps in null, after which publish delivers directly. It
   * starts non-null, so nothing is delivered before the first flush.
   */
  private Queue<Event<?>> pendingEvents = new ArrayDeque<>();

  /**
   * A null executor is accepted here, but every two-argument subscribe then fails its null check.
   */
  EventBus(Executor executor) {
    this.defaultExecutor = executor;
  }

  @Override
  public void publish(Event<?> event) {
    // Checked before the lock, so a null event throws even while publishing is on hold and is
    // never queued.
    Preconditions.checkNotNull(event);
    synchronized (this) {
      if (pendingEvents != null) {
        // Publishing is on hold.
        pendingEvents.add(event);
        // A queued event is delivered later by enablePublishingAndFlushPending, not by this call.
        return;
      }
    }

    // The handler set is looked up under the lock, but iteration and dispatch run outside it.
    // Because the inner map is concurrent, a subscribe or unsubscribe during this loop does not
    // throw.
    for (Map.Entry<EventHandler<Object>, Executor> entry : getHandlers(event)) {
      // Each handler runs on the executor it registered with, so handlers for one event may run
      // concurrently and in no fixed order.
      entry.getValue().execute(() -> entry.getKey().handle((Event<Object>) event));
    }
  }

  /**
   * Returns a live view of the concurrent map, not a snapshot. An unknown event type yields an
   * empty set rather than null.
   */
  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> e) {
    // Lookup is by the exact class, so handlers subscribed to a supertype or interface of the
    // event type are not found.
    Map<EventHandler<Object>, Executor> subscribers = handlerMap.get(e.getType());
    if (subscribers == null) {
      return Collections.emptySet();
    }
    return subscribers.entrySet();
  }

  @Override
  public synchronized <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    Preconditions.checkNotNull(executor);
    // The inner map is created under the lock on the first subscribe for a type, so two callers
    // cannot each create one.
    if (!handlerMap.containsKey(type)) {
      handlerMap.put(type, new ConcurrentHashMap<EventHandler<Object>, Executor>());
    }
    // Re-subscribing the same handler for a type replaces its executor instead of adding a second
    // entry.
    handlerMap.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    // Uses the executor given to the constructor.
    this.subscribe(type, defaultExecutor, handler);
  }

  @Override
  public synchronized <T> void unsubscribe(Class<T> type, EventHandler<? super T> handler) {
    Preconditions.checkNotNull(type);
    Preconditions.checkNotNull(handler);
    // Unsubscribing from a type nobody subscribed to is a no-op, not an error.
    if (!handlerMap.containsKey(type)) {
      return;
    }

    ConcurrentHashMap<EventHandler<Object>, Executor> handlers = handlerMap.get(type);
    // Removing a handler that was never subscribed leaves the map unchanged.
    handlers.remove(handler);
    if (handlers.isEmpty()) {
      // Drops the type key once it has no handlers, so the outer map holds no empty entries.
      handlerMap.remove(type);
    }
  }

  /**
   * Publishes all the pending events to the subscribers.
   */
  final void enablePublishingAndFlushPending() {
    Queue<Event<?>> eventsToPublish;

    // Null pending events should only be written as a result of flushing the events, so it is enough
    // to synchronize writes on this.
    synchronized (this) {
      if (pendingEvents != null) {
        eventsToPublish = pendingEvents;
        // Setting null ends the hold permanently. The publish calls below then deliver directly,
        // and a second call finds null and does nothing.
        pendingEvents = null;
      } else {
        eventsToPublish = null;
      }
    }
    // Null when an earlier call had already flushed, so nothing is replayed twice.
    if (eventsToPublish != null) {
      for (Event<?> event : eventsToPublish) {
        // Events are replayed in the order they were queued. They are dispatched outside the lock,
        // so an event published concurrently may be delivered before queued events that have not
        // yet been replayed.
        publish(event);
      }
    }
  }
}
