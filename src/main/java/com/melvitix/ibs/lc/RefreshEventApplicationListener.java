/*
 * Starts cluster synchronisation once the Spring context has been refreshed, by asking the
 * online-user registry and then the delay-control list to post their refresh events.
 */
package com.melvitix.ibs.lc;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Spring的Event监听器
 */
public class RefreshEventApplicationListener implements ApplicationListener {

	private ClusterDelayControlResourceList clusterDelayControlResourceList;

	private ClusterOnlineUserRegistry clusterOnlineUserRegistry;

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		// Other application events are ignored. ContextRefreshedEvent is published again on each
		// context refresh, so refresh can run more than once.
		if (event instanceof ContextRefreshedEvent) {
			// Both fields must be injected, or this line throws NullPointerException. Their
			// afterPropertiesSet must already have run, which Spring completes for non-lazy
			// singleton beans before publishing this event.
			clusterOnlineUserRegistry.refresh();
			clusterDelayControlResourceList.refresh();
		}
	}

	public void setClusterDelayControlResourceList(
			ClusterDelayControlResourceList clusterDelayControlResourceList) {
		this.clusterDelayControlResourceList = clusterDelayControlResourceList;
	}

	public void setClusterOnlineUserRegistry(
			ClusterOnlineUserRegistry clusterOnlineUserRegistry) {
		this.clusterOnlineUserRegistry = clusterOnlineUserRegistry;
	}

}
