/*
 * Stand-in for the editor's analytics helper: the same tracker as EventTracker under another name.
 */
package com.cydelor.advanceditor.editbase.event;

public class EventUtil extends EventTracker {
}
