/*
 * Empty marker event posted on the bus after a mobile config has been applied.
 */
package com.calvafen.mobile.consumer.mobileconfig;

public class MobileConfigLoadedEvent {
}
