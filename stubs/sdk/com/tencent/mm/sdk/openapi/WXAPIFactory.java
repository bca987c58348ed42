/* Stand-in for the old WeChat SDK's WXAPIFactory (billing: this stand-in pays nothing). The IWXAPI
 * it makes remembers the app id given to registerApp (or to createWXAPI); sendReq refuses (false)
 * until there is one, else appends the request to SENT_REQS and returns true. No WeChat app is
 * opened and no payment result ever comes back, so an order paid this way stays unpaid.
 * SENT_REQS (the requests sent, oldest first, across all handles) and REGISTERED_APPS (the app
 * ids registered with WeChat) are the accessors for tests; a test may clear() them. createWXAPI
 * does not touch the context: the app calls it from Activity field initialisers, before the
 * Activity has a base context. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

    /** Every request sent through any IWXAPI made here, oldest first. */
    public static final List<BaseReq> SENT_REQS = Collections.synchronizedList(new ArrayList<BaseReq>());
    /** Every app id registered through registerApp, oldest first. */
    public static final List<String> REGISTERED_APPS = Collections.synchronizedList(new ArrayList<String>());

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(appId);
    }

    private static final class StandInApi implements IWXAPI {
        private volatile String appId;

        StandInApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (appId == null || appId.isEmpty()) {
                return false;
            }
            this.appId = appId;
            REGISTERED_APPS.add(appId);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null || appId == null) {
                return false;
            }
            SENT_REQS.add(req);
            return true;
        }
    }
}
