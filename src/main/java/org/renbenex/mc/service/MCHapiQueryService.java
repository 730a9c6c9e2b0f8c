/*
 * Reuses the shared server query service as it is, with no overrides.
 */
package org.renbenex.mc.service;

import org.renbenex.medtracker.service.MTServerQueryService;

public class MCHapiQueryService extends MTServerQueryService{
	
}
