/*
 * Marker interface; an activity implementing it becomes FileProducerFragment's listener on attach.
 */
package net.seldalio.scanner.tasks.fragments;

public interface ProducerListener {
}
