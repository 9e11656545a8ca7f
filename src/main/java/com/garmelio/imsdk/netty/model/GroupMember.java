/*
 * Holds a group member's id, nickname and avatar, set only in the constructor. Without an equals
 * override, lists such as AdminAdapter's match members by identity.
 */
package com.garmelio.imsdk.netty.model;

public class GroupMember {
    private String userId;
    private String nickName;
    private String avatar;

    public GroupMember(String userId, String nickName, String avatar) {
        this.userId = userId;
        this.nickName = nickName;
        this.avatar = avatar;
    }

    public String getUserId() { return userId; }
    public String getNickName() { return nickName; }
    public String getAvatar() { return avatar; }
}
