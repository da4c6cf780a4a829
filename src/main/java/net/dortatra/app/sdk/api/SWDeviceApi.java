package net.dortatra.app.sdk.api;

import java.util.List;
import java.util.Map;

import net.dortatra.app.sdk.bean.SWDevice;
import net.dortatra.app.sdk.bean.SWProductModel;
import net.dortatra.app.sdk.bean.SWRegisterInfo;
import net.dortatra.app.sdk.net.okhttp.INetCallBack;

/**
 * Device operations; every call is asynchronous and reports through the given callback.
 */
public interface SWDeviceApi {

    /**
     * The result is the product list taken from the response's "list" field.
     */
    void getProducts(INetCallBack<List<SWProductModel>> back);

    /**
     * 获取指定家庭下的所有设备
     *
     * @param familyId
     * @param back
     */
    void getDeviceList(Integer familyId, INetCallBack<List<SWDevice>> back);

    /**
     * 将设备加入用户指定家庭
     *
     * @param deviceId
     * @param productId
     * @param channelId
     * @param name
     * @param geteway
     * @param roomId
     * @param familyId
     * @param back
     */
    void addDeviceToFamily(String deviceId, String productId, String channelId, String name, String geteway, Integer roomId,
                           Integer familyId, INetCallBack<Boolean> back);

    /**
     * 获取设备实时信息，包括网络，状态，动作等实时信息
     *
     * @param deviceId
     * @param productId
     * @param back
     */
    void getDeviceInfo(String deviceId, String productId, INetCallBack<SWDevice> back);

    /**
     * 云端执行设备的服务
     *
     * @param deviceId
     * @param productId
     * @param identifier
     * @param args
     * @param back
     */
    void callService(String deviceId, String productId, String identifier, String args, INetCallBack<Integer> back);

    /**
     * 删除设备
     *
     * @param deviceId
     * @param productId
     * @param back
     */
    void deleteDevice(String deviceId, String productId, INetCallBack<Boolean> back);


    /**
     * 开始发现子设备
     *
     * @param deviceId
     * @param productId
     * @param subProductId
     * @param back
     */
    void startFindSubDevice(String deviceId, String productId, String subProductId, INetCallBack<Boolean> back);

    /**
     * 检查设备是否已经绑定
     *
     * @param deviceId  设备Id
     * @param productId 产品Id
     * @param back
     */
    void checkDeviceIsBind(String deviceId, String productId, INetCallBack<Boolean> back);

    /**
     * 获取用户拥有的设备的在线情况
     *
     * @param deviceId
     * @param productId
     * @param back
     */
    void checkDeviceIsOnline(String deviceId, String productId, INetCallBack<Boolean> back);

    /**
     * 查询指定设备属性
     *
     * @param deviceId
     * @param productId
     * @param back
     */
    void getDeviceProperty(String deviceId, String productId, INetCallBack<Map<String, String>> back);

    /**
     * 设置设备自定义属性
     *
     * @param deviceId
     * @param productId
     * @param property
     * @param back
     */
    void setCustomProperty(String deviceId, String productId, String property, INetCallBack<Boolean> back);

    /**
     * 注册设备，返回配置网络所需参数
     *
     * @param deviceId
     * @param productId
     * @param back
     */
    void registerDevice(String deviceId, String productId, INetCallBack<SWRegisterInfo> back);

    /**
     * 重命名设备
     *
     * @param deviceId 设备Id
     * @param roomId   房间Id
     * @param name     设备名称
     * @param back
     */
    void renameDevice(String deviceId, Integer roomId, String name, INetCallBack<Boolean> back);

    /**
     * 设置设备属性
     *
     * @param deviceId
     * @param productId
     * @param args
     * @param back
     */
    void setDeviceProperty(String deviceId, String productId, String args, INetCallBack<Integer> back);

    /**
     * 获取网关子设备列表
     *
     * @param deviceId
     * @param productId
     * @param back
     */
    void getGatewaySubDevice(String deviceId, String productId, INetCallBack<List<SWDevice>> back);

    /**
     * 检查设备固件版本更新
     *
     * @param deviceId
     * @param productId
     * @param back
     */
    void checkFirmwareUpdate(String deviceId, String productId, INetCallBack<Map<String, String>> back);

    /**
     * 开始OTA
     *
     * @param deviceId
     * @param productId
     * @param back
     */
    void startFirmwareUpdate(String deviceId, String productId, INetCallBack<Boolean> back);


}
