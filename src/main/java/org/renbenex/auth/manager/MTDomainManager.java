/*
 * Keeps a process-wide list of domains fetched from the server, and reads or sets the current
 * domain through the account and MTDomainUtil. The listener versions of getDomains and getDomain
 * both go through populateDomains, which sets cookies, requests the domains URL through
 * MTDataLoader, replaces mDomains with the parsed result and then calls the completion listener.
 * The plain getters only read the list that the last response stored, so they see an empty list
 * until a load has finished.
 */
package org.renbenex.auth.manager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.renbenex.auth.model.MTAccount;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.auth.model.MTDomainUtil;
import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.util.MTHttpUtil;

public class MTDomainManager {

	public interface DomainsListener {
		void onDomainsListener(List<MTDomain> domains);
	}

	public interface DomainListener {
		void onDomainListener(MTDomain domain);
	}

	public interface CompletionListener {
		void onCompletion();
	}

	/**
	 * Created lazily under mutex, so concurrent first calls share one instance.
	 */
	private static MTDomainManager instance;
	private static final Object mutex = new Object();
	private static final Object populate_mutex = new Object();

	/**
	 * Reassigned, not edited, on each response, so a caller holding a list from getDomains() keeps
	 * the one it was given.
	 */
	private List<MTDomain> mDomains = new ArrayList<MTDomain>();

	private MTDomainManager() {

	}

	public static MTDomainManager getInstance() {
		synchronized (mutex) {
			if (instance == null) {
				instance = new MTDomainManager();
			}
			return instance;
		}
	}
	
	public MTDomain getCurrentDomain() {
		MTAccount account = MTAccountManager.getInstance().getAccount();
		return account.getDomain();
	}
	
	public void setCurrentDomain(MTDomain domain) {
		if (domain == null) {
			resetCurrentDomain();
		} else {
			MTDomainUtil.setDomain(domain);
		}
	}
	
	/**
	 * Matches ids ignoring case and returns the first hit; a null domainId matches nothing,
	 * because equalsIgnoreCase(null) is false, so the result is null.
	 */
	public MTDomain getDomain(String domainId) {
		if (mDomains != null) {
			for (MTDomain domain : mDomains) {
				if (domain.getId().equalsIgnoreCase(domainId)) {
					return domain;
				}
			}
		}
		
		return null;
	}
	
	public void resetCurrentDomain() {
		MTDomainUtil.setDomain(MTDomainUtil.getDefaultDomain());
	}
    
    public List<MTDomain> getDomains() {
    	return mDomains;
    }

	public void getDomains(final DomainsListener listener) {
		populateDomains(0, new CompletionListener() {
			
			@Override
			public void onCompletion() {
				listener.onDomainsListener(mDomains);
			}
		});
	}

	public void getDomain(final String domainId, final DomainListener listener) {
		populateDomains(0, new CompletionListener() {

			@Override
			public void onCompletion() {

				MTDomain domain = getDomain(domainId);

				listener.onDomainListener(domain);

			}
		});
	}

	private void populateDomains(final long timeout,
			final CompletionListener listener) {

		// The lock covers only issuing the request; cookies are set before it and again after the
		// response is stored.
		synchronized (populate_mutex) {

			MTHttpUtil.setCookies();

			MTDataLoader.getInstance().getJSONData(
					MTC.url.getDomainsUrl(),
					0,
					timeout,
					new MTDataLoader.MTDataListener<JSONObject>() {
						@Override
						public void onNewDataReceived(String url, JSONObject data) {
							MTDebug.log("onNewDataReceived for url " + url);
							MTDebug.log("onNewDataReceived data " + data);

							mDomains = MTDomainUtil.getDomains(data);

							MTHttpUtil.setCookies();

							if (listener != null) {
								listener.onCompletion();
							}
						}
					});
		}
	}

	public void preloadDomains(CompletionListener listener) {

		// 365 * 24 * 3600 * 1000 is 31,536,000,000, which is above the int maximum of about 2.1
		// billion, so the leading 365L keeps the product in long arithmetic.
		long oneYearInMillis = 365L * 24 * 3600 * 1000;

		populateDomains(oneYearInMillis, listener);

	}

}
