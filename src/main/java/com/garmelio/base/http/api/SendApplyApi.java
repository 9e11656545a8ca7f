package com.garmelio.base.http.api;

import com.garmelio.base.http.FriendApi;

/** A friend application; false while one is pending. */
public class SendApplyApi extends FriendApi {
    @Override
    public String getApi() { return "friend/apply"; }
}
