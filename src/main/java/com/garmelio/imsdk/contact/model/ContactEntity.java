/*
 * Data holder for one contact, filled by Gson when ContactDaoManager parses stored JSON. Only the
 * getters here read it.
 */
package com.garmelio.imsdk.contact.model;

import android.text.TextUtils;

/** A contact of the signed-in user; status 1 is a disabled account. */
public class ContactEntity {
    /**
     * Public because ContactDaoManager reads and compares it directly.
     */
    public String userId;
    private String nickName;
    private String userName;
    private String avatar;
    private int status;
    private long canMsgTime;
    private String roleName;
    private String roleNameEn;
    private String headWearUrl;

    /**
     * Uses the nickname, falling back to the user name when the nickname is null or empty.
     */
    public String getNickNameOrUserName() { return TextUtils.isEmpty(nickName) ? userName : nickName; }
    public boolean isStatusDisabled() { return status == 1; }
    public String getAvatar() { return avatar; }
    public long getCanMsgTime() { return canMsgTime; }
    public String getRoleName() { return roleName; }
    public String getRoleNameEn() { return roleNameEn; }
    public String getHeadWearUrl() { return headWearUrl; }

    /**
     * Gives the same display name, so lists and adapters that print the object show it.
     */
    @Override
    public String toString() { return getNickNameOrUserName(); }
}
