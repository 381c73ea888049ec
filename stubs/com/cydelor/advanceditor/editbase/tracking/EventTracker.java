/*
 * Stand-in for the older version's analytics tracker: the same tracker as
 * editbase.event.EventTracker under another package.
 */
package com.cydelor.advanceditor.editbase.tracking;

public class EventTracker extends com.cydelor.advanceditor.editbase.event.EventTracker {
}
