package com.garmelio.imsdk.contact.api;

import com.garmelio.base.http.IRequestApi;

/** A friend's profile as the server holds it for the user. */
public class FriendDetailApi implements IRequestApi {
    private String userUid;
    private String friendUserUid;

    @Override
    public String getApi() {
        return "friend/detail";
    }

    public FriendDetailApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public FriendDetailApi setFriendUserUid(String friendUserUid) {
        this.friendUserUid = friendUserUid;
        return this;
    }
}
