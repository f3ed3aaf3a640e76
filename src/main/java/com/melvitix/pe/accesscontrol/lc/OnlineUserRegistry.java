package com.melvitix.pe.accesscontrol.lc;

import com.melvitix.pe.accesscontrol.DelayControlResourceList;

/**
 * The online users by unique id, kept like delay-control items: a user who logs in again while
 * listed counts up, and an entry expires after its expiry.
 */
public class OnlineUserRegistry extends DelayControlResourceList {
}
