package net.dortatra.app.sdk.api;

import java.util.List;

import net.dortatra.app.sdk.bean.SWFamily;
import net.dortatra.app.sdk.bean.SWFamilyMember;
import net.dortatra.app.sdk.bean.SWFamilyPermission;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;

/**
 * Family operations; ids are boxed Integers and every result arrives through the callback.
 */
public interface SWFamilyApi {

    /**
     * 获取用户家庭信息
     *
     * @param back
     */
    void getFamilies(INetCallBack<List<SWFamily>> back);

    /**
     * 获取指定家庭详细信息
     *
     * @param familyId
     * @param back
     */
    void getFamilyInfo(Integer familyId, INetCallBack<SWFamily> back);

    /**
     * 编辑指定家庭信息
     *
     * @param family
     * @param back
     */
    void editFamilyInfo(SWFamily family, INetCallBack<Boolean> back);

    /**
     * 创建家庭
     *
     * @param name
     * @param syncFlag
     * @param back
     */
    void createFamily(String name, int syncFlag, INetCallBack<Boolean> back);

    /**
     * 获取指定家庭成员列表
     *
     * @param familyId
     * @param back
     */
    void getFamilyMembers(Integer familyId, INetCallBack<List<SWFamilyMember>> back);

    /**
     * 分享家庭
     *
     * @param familyId
     * @param phone
     * @param permission
     * @param back
     */
    void shareFamily(Integer familyId, String phone, SWFamilyPermission permission, INetCallBack<String> back);

    /**
     * 加入家庭
     *
     * @param code
     * @param back
     */
    void joinFamily(String code, INetCallBack<Boolean> back);

    /**
     * 编辑家庭成员权限
     *
     * @param familyId
     * @param memberId
     * @param name
     * @param permission
     * @param back
     */
    void editFamilyMemberInfo(Integer familyId, Integer memberId, String name, SWFamilyPermission permission,
                              INetCallBack<Boolean> back);

    /**
     * 删除家庭成员
     *
     * @param familyId
     * @param memberId
     * @param back
     */
    void kickoutFromFamily(Integer familyId, Integer memberId, INetCallBack<Boolean> back);

    /**
     * 退出家庭
     *
     * @param familyId
     * @param back
     */
    void quitFamily(Integer familyId, INetCallBack<Boolean> back);

    /**
     * 删除家庭
     *
     * @param familyId
     * @param back
     */
    void deleteFamily(Integer familyId, INetCallBack<Boolean> back);
}
