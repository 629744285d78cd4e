/*
 * Empty marker event posted on the bus when no mobile config could be loaded.
 */
package com.calvafen.mobile.consumer.mobileconfig;

public class MobileConfigErrorEvent {
}
