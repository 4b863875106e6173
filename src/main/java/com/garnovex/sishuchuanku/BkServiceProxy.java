/*
 * Gives callers a way to queue a request bundle and its id through the service's postMessage.
 */
package com.garnovex.sishuchuanku;

import android.os.Bundle;

import com.garnovex.sishuchuanku.service.BkService;

public class BkServiceProxy {
    final BkService service;

    public BkServiceProxy(BkService service) {
        this.service = service;
    }

    public void dispatch(Bundle request, int requestId) {
        this.service.postMessage(request, requestId);
    }
}
