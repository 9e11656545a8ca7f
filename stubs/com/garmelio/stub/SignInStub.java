/*
 * Stand-in for the sign-in service, which is not rebuilt: it stores the user it is given as the
 * signed-in user, with no password check, so that the chat screens have a user.
 */
package com.garmelio.stub;

import unnamed.LoginUser;

public final class SignInStub {
    public static LoginUser signIn(String userUid, String nickName, String avatar) {
        LoginUser user = new LoginUser(userUid, nickName, avatar);
        LoginUser.setCurrent(user);
        return user;
    }
}
