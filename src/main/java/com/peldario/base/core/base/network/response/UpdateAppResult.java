/*
 * Holds one flag telling the client whether an app update is needed; it stays false when the JSON
 * omits it.
 */
package com.peldario.base.core.base.network.response;

public class UpdateAppResult {

    private boolean need_update;

    public boolean isNeed_update() {
        return need_update;
    }

    public void setNeed_update(boolean need_update) {
        this.need_update = need_update;
    }
}
