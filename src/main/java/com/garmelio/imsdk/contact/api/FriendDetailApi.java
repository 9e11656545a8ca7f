package com.garmelio.imsdk.contact.api;

import com.garmelio.base.http.FriendApi;

/** A friend's profile as the server holds it for the user. */
public class FriendDetailApi extends FriendApi {
    @Override
    public String getApi() { return "friend/detail"; }
}
