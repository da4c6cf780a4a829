/*
 * Runs a list of TestTask objects one after another on background threads. A subclass fills the
 * shared tasks list in test() and then calls doNext once. doNext removes the head task and submits
 * it. Callbacks such as CommonNetCallBack call doNext again when their request answers, so the
 * next task starts only after the previous one has finished.
 */
package net.dortatra.app.sdk.test;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.dortatra.app.sdk.net.okhttp.INetCallBack;
import net.dortatra.app.sdk.utils.Logger;

public abstract class BaseTester
{

    public abstract void test();

    public List<TestTask> tasks;

    public BaseTester(List<TestTask> tasks)
    {
        this.tasks = tasks;
    }

    public void doNext()
    {
        ExecutorService executorService = Executors.newCachedThreadPool();
        // An empty list ends the chain without any further call.
        if(tasks.size() > 0)
        {
            executorService.submit(tasks.remove(0));
        }
    }

    protected  class CommonNetCallBack implements INetCallBack{

        String action = "";
        /**
         * When false, an error response ends the chain because doNext is not called.
         */
        boolean isContinueOnFail = true;

        public CommonNetCallBack(String action){
            this.action = action;
        }

        public CommonNetCallBack(String action,boolean isContinueOnFail){
            this.action = action;
            this.isContinueOnFail = isContinueOnFail;
        }


        @Override
        public void onResponse(Object response) {
            Logger.d(action +"成功"+"    response=" + response);
            doNext();
        }

        @Override
        public void onError(Exception e, int code) {
            Logger.d(action +"失败"+"    code=" + code);
            if(isContinueOnFail)
                doNext();
        }
    }


}
