/*
 * Wraps a ShareInfoDTO under the field arg to form the share request body.
 */
package com.jh.mvp.play.entity;

public class ShareInfoRequestDTO {
    private ShareInfoDTO arg;

    public ShareInfoDTO getArg() {
        return arg;
    }

    public void setArg(ShareInfoDTO arg) {
        this.arg = arg;
    }
}
