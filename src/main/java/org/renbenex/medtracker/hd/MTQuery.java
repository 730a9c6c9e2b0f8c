package org.renbenex.medtracker.hd;

import org.renbenex.hapi.hd.MHQuery;

/**
 * This class provides the method to get all the data from the server. It has
 * pagination support.
 */
public class MTQuery extends MHQuery {

}
