package com.garmelio.base.http.api;

import com.garmelio.base.http.IRequestApi;

/** Applies to become the friend of friendUserUid; the answer is false while an application is pending. */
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
