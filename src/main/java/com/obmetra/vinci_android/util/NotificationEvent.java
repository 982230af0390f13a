package com.obmetra.vinci_android.util;

/**
 * Notification Event for Subscription
 *
 */
public class NotificationEvent {
}
