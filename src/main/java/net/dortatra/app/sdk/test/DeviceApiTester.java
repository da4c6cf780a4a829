/*
 * Drives the device API through a fixed sequence of calls against one hard-coded device and
 * family. test() only queues one TestTask per call, in the order given, and then calls doNext to
 * start the first. Each task, when it runs, issues its request through the SWApiImpl singleton. It
 * passes a callback that logs the result and starts the next task. Every callback here calls
 * doNext on both success and error, so one failed request never stops the rest of the sequence.
 */
package net.dortatra.app.sdk.test;

import java.util.List;

import net.dortatra.app.sdk.api.SWApiImpl;
import net.dortatra.app.sdk.bean.SWProductModel;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;
import net.dortatra.app.sdk.utils.Logger;

public class DeviceApiTester extends BaseTester {

    /**
     * Family passed to addDeviceToFamily and getDeviceList.
     */
    Integer familyId = 230669;

    /**
     * Device id and product id shared by every device call below; most calls pass both, while
     * renameDevice passes only the device id.
     */
    String newDeviceId = "deviceId0001";
    String newDeviceProductId = "2dGkWmko";

    public DeviceApiTester(List<TestTask> tasks) {
        super(tasks);
    }

    /**
     * The call order here is the run order: addDeviceToFamily is queued before the calls that
     * address newDeviceId, and deleteDevice is queued last, so the device is removed only after
     * every other device call has run.
     */
    @Override
    public void test() {
        getProducts();
        addDeviceToFamily();
        getDeviceList();
        checkDeviceIsBind();
        checkDeviceIsOnline();
        startFirmwareUpdate();
        checkFirmwareUpdate();
        getGatewaySubDevice();
        setDeviceProperty();
        setCustomProperty();
        renameDevice();
        getDeviceProperty();
        startFindSubDevice();
        getDeviceInfo();
        registerDevice();
        callService();
        deleteDevice();
        // Starts the chain; without this call the queued tasks are never run.
        doNext();
    }

    /**
     * Unlike the other methods, it builds its own typed callback so it can log the size of the
     * returned product list; like them, it moves on after an error too.
     */
    public void getProducts() {
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack = new INetCallBack<List<SWProductModel>>(){

                    @Override
                    public void onResponse(List<SWProductModel> response) {
                        Logger.d("获取产品列表成功"+" response="+response.size());
                        doNext();
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        Logger.d("获取产品列表失败"+" code="+code);
                        doNext();
                    }
                };
                SWApiImpl.getInstance().getDeviceApi().getProducts(callBack);
            }
        });
    }

    public void getDeviceList() {
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                // CommonNetCallBack with the default continue-on-fail flag logs this label with
                // the raw response and calls doNext either way.
                INetCallBack callBack =new CommonNetCallBack("获取设备列表");
                SWApiImpl.getInstance().getDeviceApi().getDeviceList(familyId,callBack);
            }
        });
    }

    public void addDeviceToFamily() {
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack =new CommonNetCallBack("添加设备");
                // Adds newDeviceId to familyId under a fixed display name, with empty strings and
                // 0 for the remaining arguments.
                SWApiImpl.getInstance().getDeviceApi().addDeviceToFamily(newDeviceId,newDeviceProductId,"","新设备设备名","",0,familyId,callBack);
            }
        });
    }

    public void getDeviceInfo() {
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack =new CommonNetCallBack("查询设备详情");
                SWApiImpl.getInstance().getDeviceApi().getDeviceInfo(newDeviceId,newDeviceProductId,callBack);
            }
        });
    }

    public void callService() {
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack =new CommonNetCallBack("调用服务callService");
                // Invokes a service with the fixed identifier string and an empty JSON object as
                // its input.
                SWApiImpl.getInstance().getDeviceApi().callService(newDeviceId,newDeviceProductId,"identifier","{}",callBack);
            }
        });
    }

    public void deleteDevice() {
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack =new CommonNetCallBack("删除设备");
                // Queued last by test(); because every callback continues on error, this removal
                // runs even if earlier calls failed.
                SWApiImpl.getInstance().getDeviceApi().deleteDevice(newDeviceId,newDeviceProductId,callBack);
            }
        });
    }

    public void startFindSubDevice(){

        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack =new CommonNetCallBack("查找子设备");
                // Passes a fixed third string along with the device ids.
                SWApiImpl.getInstance().getDeviceApi().startFindSubDevice(newDeviceId,newDeviceProductId,"ddd39923",callBack);
            }
        });
    }

    public void checkDeviceIsBind(){
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack =new CommonNetCallBack("查询设备详情");
                SWApiImpl.getInstance().getDeviceApi().checkDeviceIsBind(newDeviceId,newDeviceProductId,callBack);
            }
        });
    }

    public void checkDeviceIsOnline(){
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack =new CommonNetCallBack("查询设备是否在线");
                SWApiImpl.getInstance().getDeviceApi().checkDeviceIsOnline(newDeviceId,newDeviceProductId,callBack);
            }
        });
    }

    public void setDeviceProperty(){
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack =new CommonNetCallBack("设置属性");
                // The property payload is a JSON object string, here setting switch to "1".
                SWApiImpl.getInstance().getDeviceApi().setDeviceProperty(newDeviceId,newDeviceProductId,"{\"switch\":\"1\"}",callBack);
            }
        });
    }

    public void getDeviceProperty(){
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack =new CommonNetCallBack("获取属性");
                SWApiImpl.getInstance().getDeviceApi().getDeviceProperty(newDeviceId,newDeviceProductId,callBack);
            }
        });
    }

    public void setCustomProperty(){
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack =new CommonNetCallBack("设置自定义属性");
                // Uses the same JSON-string payload format as setDeviceProperty, sent through the
                // custom-property call.
                SWApiImpl.getInstance().getDeviceApi().setCustomProperty(newDeviceId,newDeviceProductId,"{\"name\":\"SampleName\"}",callBack);
            }
        });
    }

    public void registerDevice(){
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack =new CommonNetCallBack("设备注册");
                SWApiImpl.getInstance().getDeviceApi().registerDevice(newDeviceId,newDeviceProductId,callBack);
            }
        });
    }

    public void renameDevice(){
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack =new CommonNetCallBack("设备重命名");
                // Renames by device id alone, with 0 as the second argument.
                SWApiImpl.getInstance().getDeviceApi().renameDevice(newDeviceId,0,"新的名字",callBack);
            }
        });
    }

    public void getGatewaySubDevice(){
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack =new CommonNetCallBack("获取子设备");
                SWApiImpl.getInstance().getDeviceApi().getGatewaySubDevice(newDeviceId,newDeviceProductId,callBack);
            }
        });
    }

    /**
     * Queued after startFirmwareUpdate in test(), so this check runs once the start request has
     * answered.
     */
    public void checkFirmwareUpdate(){
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack =new CommonNetCallBack("检测升级");
                SWApiImpl.getInstance().getDeviceApi().checkFirmwareUpdate(newDeviceId,newDeviceProductId,callBack);
            }
        });
    }

    public void startFirmwareUpdate(){
        tasks.add(new TestTask() {
            @Override
            public void execute() {
                INetCallBack callBack =new CommonNetCallBack("开始升级");
                SWApiImpl.getInstance().getDeviceApi().startFirmwareUpdate(newDeviceId,newDeviceProductId,callBack);
            }
        });
    }
}
