// Stand-in for the Gism (UC attribution) SDK's IGismEvent: an event built by GismEventBuilder.
package com.gism.sdk.event;

public interface IGismEvent {
}
