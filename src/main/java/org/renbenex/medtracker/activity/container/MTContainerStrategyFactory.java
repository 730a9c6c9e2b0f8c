package org.renbenex.medtracker.activity.container;

import org.renbenex.medtracker.activity.fragment.MTMenuFragment;

/**
 * The navigation strategy of the container screen: the app registers the class of its drawer
 * fragment here, and the container creates it.
 */
public class MTContainerStrategyFactory {

	private static MTContainerStrategyFactory instance;

	private Class<? extends MTMenuFragment> drawerType;

	public static synchronized MTContainerStrategyFactory getInstance() {
		if (instance == null) {
			instance = new MTContainerStrategyFactory();
		}
		return instance;
	}

	public void registerDrawerType(Class<? extends MTMenuFragment> drawerType) {
		this.drawerType = drawerType;
	}

	/**
	 * @return the registered drawer fragment class, or null
	 */
	public Class<? extends MTMenuFragment> getDrawerType() {
		return drawerType;
	}
}
