package com.garmelio.base.http;

/** A request about the user userUid and the friend friendUserUid. */
public abstract class FriendApi implements IRequestApi {
    private String userUid;
    private String friendUserUid;

    public FriendApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public FriendApi setFriendUserUid(String friendUserUid) {
        this.friendUserUid = friendUserUid;
        return this;
    }
}
