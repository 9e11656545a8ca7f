/*
 * Receives a group's member list, or an error code and message.
 */
package unnamed;

import com.garmelio.imsdk.netty.model.GroupMember;

import java.util.List;

public interface GroupMemberListCallback {
    void onSuccess(List<GroupMember> groupMembers);

    void onFail(int errCode, String msg);
}
