/*
 * Holds the signed-in user's profile, kept as Gson JSON under loginUser in the app settings.
 * getCurrent parses a new object on each call, and getUid gives an empty id rather than null
 * before sign-in.
 */
package unnamed;

/** The signed-in user, as sign-in stored it. */
public class LoginUser {
    private String userUid;
    private String nickName;
    private String avatar;
    private String roleName = "";
    private String roleNameEn = "";
    private String headWearUrl = "";

    public LoginUser(String userUid, String nickName, String avatar) {
        this.userUid = userUid;
        this.nickName = nickName;
        this.avatar = avatar;
    }

    /** The signed-in user, or null before sign-in. */
    public static LoginUser getCurrent() {
        String json = AppSettings.getInstance().prefs().getString("loginUser", null);
        return json == null ? null : GsonHelper.getGson().fromJson(json, LoginUser.class);
    }

    public static void setCurrent(LoginUser user) {
        // apply writes to disk later, but the preferences change in memory at once, so a following
        // getCurrent sees the new user.
        AppSettings.getInstance().prefs().edit().putString("loginUser", GsonHelper.getGson().toJson(user)).apply();
    }

    /** The signed-in user's id, empty before sign-in. */
    public static String getUid() {
        LoginUser user = getCurrent();
        return user == null ? "" : user.userUid;
    }

    public String getUserUid() { return userUid; }
    public String getNickName() { return nickName; }
    public String getAvatar() { return avatar; }
    public String getRoleName() { return roleName; }
    public String getRoleNameEn() { return roleNameEn; }
    public String getHeadWearUrl() { return headWearUrl; }
}
