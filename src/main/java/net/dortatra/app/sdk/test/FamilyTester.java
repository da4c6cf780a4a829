/*
 * Exercises the family API as one chained sequence in which later steps depend on values that
 * earlier steps stored. test() queues the tasks and starts the chain. getFamilies saves the family
 * list into families, getFamilyMembers saves members into familyMemberList, and shareFamily saves
 * shareCode. Later tasks read these fields when they execute, not when they are queued. Unlike the
 * device tester, several callbacks skip doNext on error, so a failure in getFamilies,
 * getFamilyInfo, editFamilyInfo, shareFamily, getFamilyMembers or editFamilyMemberInfo ends the
 * run there.
 */
package net.dortatra.app.sdk.test;

import java.util.List;

import net.dortatra.app.sdk.api.SWApiImpl;
import net.dortatra.app.sdk.bean.SWFamily;
import net.dortatra.app.sdk.bean.SWFamilyMember;
import net.dortatra.app.sdk.bean.SWFamilyPermission;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;
import net.dortatra.app.sdk.utils.Logger;

public class FamilyTester extends BaseTester {

    /**
     * Name used to create the family and later to find it again in families; matching is by exact
     * string equality.
     */
    String newFamilyName = "新的家庭062801";
    /**
     * Null until the getFamilies task succeeds; every later task that looks up a family iterates
     * it, so those tasks must run after that one.
     */
    private List<SWFamily> families;

    public FamilyTester(List<TestTask> tasks) {
        super(tasks);
    }

    /**
     * Order matters: createFamily runs before getFamilies, so the fetched list can include the new
     * family. getFamilyMembers is queued twice, once before editFamilyMemberInfo and again before
     * kickoutFromFamily, which reads the second result.
     */
    @Override
    public void test() {
        createFamily(tasks);
        getFamilies(tasks);
        getFamilyInfo();
        editFamilyInfo(tasks);
        getFamilyMembers();
        editFamilyMemberInfo();
        getFamilyMembers();
        shareFamily(tasks);
        joinFamily();
        kickoutFromFamily();
        quitFamily();
        deleteFamily(tasks);
        doNext();
    }

    /**
     * test() passes the inherited tasks field, so the task lands in the same queue that doNext
     * consumes; the same holds for the other methods taking a list.
     */
    public void getFamilies(List<TestTask> tasks) {

        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack = new INetCallBack<List<SWFamily>>(){
                    @Override
                    public void onResponse(List<SWFamily> swFamilies) {
                        // Stored before doNext so the next task can read it.
                        families  = swFamilies;
                        Logger.d("加载家庭列表"+" size="+ swFamilies.size());
                        doNext();
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        // No doNext here, so a failed fetch ends the run and leaves families null.
                        Logger.d("加载家庭列表失败"+" code="+code);
                    }
                };
                SWApiImpl.getInstance().getFamilyApi().getFamilies(callBack);
            }
        });
    }

    public void createFamily(List<TestTask> tasks) {
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack = new INetCallBack<Boolean>(){
                    @Override
                    public void onResponse(Boolean response) {
                        Logger.d("创建家庭成功"+" response="+response);
                        doNext();
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        Logger.d("创建家庭失败"+" code="+code);
                        doNext();
                    }
                };
                // Creates a family named newFamilyName with a fixed 1 as the second argument.
                SWApiImpl.getInstance().getFamilyApi().createFamily(newFamilyName,1,callBack);
            }
        });
    }

    public void deleteFamily(List<TestTask> tasks) {
        tasks.add(new TestTask() {
            @Override
            public void execute() {

                // Resolved at execution time, after quitFamily has run, from the list fetched
                // earlier by getFamilies.
                Integer familyId= getNewFamilyId();

                INetCallBack callBack = new INetCallBack<Boolean>(){
                    @Override
                    public void onResponse(Boolean response) {
                        Logger.d("删除家庭成功"+" response="+response);
                        doNext();
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        Logger.d("删除家庭失败"+" code="+code);
                        doNext();
                    }
                };
                SWApiImpl.getInstance().getFamilyApi().deleteFamily(familyId,callBack);
            }
        });
    }

    /**
     * Scans families for entries named newFamilyName and returns the id of the last match, or 0 if
     * none matches. For example, with families holding ids 5 and 9 where only 9 has that name, it
     * returns 9. Throws if families is still null.
     */
    private Integer getNewFamilyId() {
        Integer familyId = 0;
        for (SWFamily family: families) {
            if(newFamilyName.equals(family.getFamilyName()))
            {
                familyId = family.getFamilyId();
            }
        }
        return familyId;
    }

    public void getFamilyInfo() {

        tasks.add(new TestTask() {
            @Override
            public void execute() {
                // Keeps the id of the last family in the list, whatever its name; with an empty
                // list familyId stays 0.
                Integer familyId= 0;
                for (SWFamily family: families) {
                   familyId = family.getFamilyId();
                }

                INetCallBack callBack = new INetCallBack<SWFamily>(){
                    @Override
                    public void onResponse(SWFamily swFamily) {
                        Logger.d("获取家庭详情"+" response="+swFamily);
                        doNext();
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        Logger.d("获取家庭详情"+" code="+code);
                    }
                };
                SWApiImpl.getInstance().getFamilyApi().getFamilyInfo(familyId,callBack);
            }
        });
    }

    public void editFamilyInfo(List<TestTask> tasks) {

        tasks.add(new TestTask() {
            @Override
            public void execute() {

                // Ends up as the last family named newFamilyName, or null when none matches; that
                // object is passed unchanged to editFamilyInfo.
                SWFamily newFamily = null;
                for (SWFamily family: families) {
                    if(newFamilyName.equals(family.getFamilyName()))
                    {
                        newFamily = family;
                    }
                }

                INetCallBack callBack = new INetCallBack<Boolean>(){
                    @Override
                    public void onResponse(Boolean response) {
                        Logger.d("编辑家庭详情成功"+" response="+response);
                        doNext();
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        Logger.d("编辑家庭详情失败"+" code="+code);
                    }
                };
                SWApiImpl.getInstance().getFamilyApi().editFamilyInfo(newFamily,callBack);
            }
        });
    }

    public void joinFamily(){

        tasks.add(new TestTask() {
            @Override
            public void execute() {

                INetCallBack callBack = new INetCallBack<Boolean>(){
                    @Override
                    public void onResponse(Boolean response) {
                        Logger.d("加入家庭"+" response="+response);
                        doNext();
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        Logger.d("加入家庭"+" code="+code);
                        doNext();
                    }
                };
                // shareCode is set only by a successful shareFamily callback; since shareFamily's
                // error path stops the chain, this task runs only after shareCode has been stored.
                SWApiImpl.getInstance().getFamilyApi().joinFamily(shareCode,callBack);
            }
        });

    }

    /**
     * Written by shareFamily's callback and read by joinFamily.
     */
    String shareCode;

    public void shareFamily(List<TestTask> tasks) {

        tasks.add(new TestTask() {
            @Override
            public void execute() {

                Integer familyId= getNewFamilyId();

                INetCallBack callBack = new INetCallBack<String>(){
                    @Override
                    public void onResponse(String response) {
                        shareCode = response;
                        Logger.d("分享家庭"+" response="+response);
                        doNext();
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        Logger.d("分享家庭"+" code="+code);
                    }
                };

                // Shares the new family with MANAGER permission, passing a fixed string as the
                // target.
                SWFamilyPermission permission = SWFamilyPermission.MANAGER;

                SWApiImpl.getInstance().getFamilyApi().shareFamily(familyId,"13000000000",permission,callBack);
            }
        });

    }

    /**
     * Replaced on each successful getFamilyMembers call; editFamilyMemberInfo and
     * kickoutFromFamily read the most recent value.
     */
    List<SWFamilyMember> familyMemberList;

    public void getFamilyMembers() {

        tasks.add(new TestTask() {
            @Override
            public void execute() {

                // Both queued runs use the same family id, since families is not fetched again.
                Integer familyId= getNewFamilyId();

                INetCallBack callBack = new INetCallBack<List<SWFamilyMember>>(){
                    @Override
                    public void onResponse(List<SWFamilyMember> response) {
                        familyMemberList = response;
                        Logger.d("获取家庭成员"+" response="+response.size());
                        doNext();
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        Logger.d("获取家庭成员"+" code="+code);
                    }
                };

                SWApiImpl.getInstance().getFamilyApi().getFamilyMembers(familyId,callBack);
            }
        });
    }

    public void editFamilyMemberInfo() {

        tasks.add(new TestTask() {
            @Override
            public void execute() {
                Integer familyId= getNewFamilyId();
                // Takes the uin of the last member in familyMemberList; with an empty list it
                // stays 0. Example: members with uins 11 and 12 give 12.
                Integer uin= 0;
                for (SWFamilyMember member:familyMemberList) {
                    uin = member.getUin();
                }

                // Sends CREATOR as the new permission together with a fixed alias string.
                SWFamilyPermission permission = SWFamilyPermission.CREATOR;
                INetCallBack callBack = new INetCallBack<Boolean>(){
                    @Override
                    public void onResponse(Boolean response) {
                        Logger.d("编辑家庭成员"+" response="+response);
                        doNext();
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        Logger.d("编辑家庭成员"+" code="+code);
                    }
                };

                SWApiImpl.getInstance().getFamilyApi().editFamilyMemberInfo(familyId,uin,"编辑别名",permission,callBack);
            }
        });
    }

    public void kickoutFromFamily() {

        tasks.add(new TestTask() {
            @Override
            public void execute() {
                Integer familyId= getNewFamilyId();
                // Same last-member selection as editFamilyMemberInfo, but on the list from the
                // second getFamilyMembers call.
                Integer uin= 0;
                for (SWFamilyMember member:familyMemberList) {
                    uin = member.getUin();
                }

                INetCallBack callBack = new INetCallBack<Boolean>(){
                    @Override
                    public void onResponse(Boolean response) {
                        Logger.d("剔除家庭成员"+" response="+response);
                        doNext();
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        Logger.d("剔除家庭成员"+" code="+code);
                        doNext();
                    }
                };

                SWApiImpl.getInstance().getFamilyApi().kickoutFromFamily(familyId,uin,callBack);
            }
        });
    }

    public void quitFamily() {

        tasks.add(new TestTask() {
            @Override
            public void execute() {
                // Quits the new family found by name; deleteFamily is queued after this and
                // resolves the same id from the same families list.
                Integer  familyId= getNewFamilyId();
                INetCallBack callBack = new INetCallBack<Boolean>(){
                    @Override
                    public void onResponse(Boolean response) {
                        Logger.d("退出家庭"+" response="+response);
                        doNext();
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        Logger.d("退出家庭"+" code="+code);
                        doNext();
                    }
                };

                SWApiImpl.getInstance().getFamilyApi().quitFamily(familyId,callBack);
            }
        });
    }
}
