/*
 * Marker object returned when an intent carries the factory's notification flag.
 */
package com.elnoria.whatsapp.modules;

public class BundledNotificationInfo {
    BundledNotificationInfo() {}
}
