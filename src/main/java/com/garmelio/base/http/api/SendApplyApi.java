package com.garmelio.base.http.api;

import com.garmelio.base.http.IRequestApi;

/** A friend application; false while one is pending. */
public class SendApplyApi implements IRequestApi {
    private String userUid;
    private String friendUserUid;

    @Override
    public String getApi() {
        return "friend/apply";
    }

    public SendApplyApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public SendApplyApi setFriendUserUid(String friendUserUid) {
        this.friendUserUid = friendUserUid;
        return this;
    }
}
