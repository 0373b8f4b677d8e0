/*
 * Checks EventBus delivery through two counting executors. Handlers record "name:payload" strings
 * in seen, and each executor logs its name in ran before running the command inline, so a test can
 * tell which executor carried each delivery. The tests cover events held back until the first
 * enablePublishingAndFlushPending, per-subscription executors, unsubscribe, and rejection of null
 * arguments.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

/** The event bus, as the components package uses it. */
public class EventBusTest {
    private final List<String> seen = new ArrayList<>();
    private final List<String> ran = new ArrayList<>();
    /**
     * Runs the command on the calling thread, so assertions written right after publish or flush
     * already see the deliveries.
     */
    private final Executor direct = command -> {
        ran.add("default");
        command.run();
    };
    private final Executor other = command -> {
        ran.add("other");
        command.run();
    };

    private EventHandler<String> handler(String name) {
        return event -> seen.add(name + ":" + event.getPayload());
    }

    /**
     * Filters by prefix, so the interleaving between handlers, which the test does not fix, is
     * ignored while the order within one handler is still checked.
     */
    private List<String> only(String handler) {
        return seen.stream().filter(s -> s.startsWith(handler + ":")).collect(Collectors.toList());
    }

    @Test
    public void eventsWaitForTheFirstFlushThenGoStraightThrough() {
        EventBus bus = new EventBus(direct);
        bus.subscribe(String.class, handler("a"));
        bus.subscribe(String.class, other, handler("b"));
        // The Integer handler must stay silent; the size checks below would count an extra
        // "number" entry if a String event reached it.
        bus.subscribe(Integer.class, event -> seen.add("number"));
        bus.publish(new Event<>(String.class, "1"));
        bus.publish(new Event<>(String.class, "2"));
        assertEquals(0, seen.size());

        bus.enablePublishingAndFlushPending();
        assertEquals(Arrays.asList("a:1", "a:2"), only("a"));
        assertEquals(Arrays.asList("b:1", "b:2"), only("b"));
        // b was subscribed with other, so its two deliveries are each logged once as "other".
        assertEquals(2, ran.stream().filter("other"::equals).count());

        // A second flush delivers nothing again: the size stays 4 (a:1, a:2, b:1, b:2). After
        // that, publishing "3" reaches a and b at once, giving 4 + 2 = 6.
        bus.enablePublishingAndFlushPending();
        assertEquals(4, seen.size());
        bus.publish(new Event<>(String.class, "3"));
        assertEquals(6, seen.size());
    }

    @Test
    public void unsubscribedHandlersHearNothing() {
        EventBus bus = new EventBus(direct);
        EventHandler<String> a = handler("a");
        bus.subscribe(String.class, a);
        bus.subscribe(String.class, handler("b"));
        bus.enablePublishingAndFlushPending();
        bus.unsubscribe(String.class, a);
        bus.publish(new Event<>(String.class, "x"));
        assertEquals(Arrays.asList("b:x"), seen);
    }

    @Test
    public void nullsAreRefused() {
        EventBus bus = new EventBus(direct);
        Runnable[] calls = {
            () -> bus.publish(null),
            () -> bus.subscribe(null, handler("a")),
            () -> bus.subscribe(String.class, null, handler("a")),
            () -> bus.subscribe(String.class, (EventHandler<String>) null),
            () -> bus.unsubscribe(String.class, null),
        };
        // Each call must throw NullPointerException. fail throws an AssertionError, which the
        // catch does not swallow, so one accepted null fails the test.
        for (Runnable call : calls) {
            try {
                call.run();
                fail("null accepted");
            } catch (NullPointerException expected) {
            }
        }
    }
}
