/*
 * Holds an access key id, access key secret and security token behind getters, plus an expiry
 * value that is the only field with a setter.
 */
package com.evvarel.photo.repair.common.model;

public final class StsTokenModel {

    private String access_key_id;

    private String access_key_secret;

    private String security_token;

    /**
     * Starts at 0, so getExpired returns 0 rather than null until setExpired is called.
     */
    private Long expired = 0L;

    public final String getAccessKeyId() {
        return this.access_key_id;
    }

    public final String getAccessKeySecret() {
        return this.access_key_secret;
    }

    public final Long getExpired() {
        return this.expired;
    }

    public final String getSecurityToken() {
        return this.security_token;
    }

    public final void setExpired(Long expired) {
        this.expired = expired;
    }
}
