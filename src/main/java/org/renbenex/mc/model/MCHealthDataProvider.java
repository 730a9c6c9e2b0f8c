/*
 * Exposes the shared health-data content provider unchanged and adds no behavior of its own.
 */
package org.renbenex.mc.model;

import org.renbenex.medtracker.dao.MTHealthDataProvider;

public class MCHealthDataProvider extends MTHealthDataProvider{
}
