package org.renbenex.mc.activity.notification;

import org.renbenex.medtracker.notification.MTNotification;

/**
 * 
 * @summary This is the MC extension of MTNotification.
 */
public class MCNotification extends MTNotification {

}
