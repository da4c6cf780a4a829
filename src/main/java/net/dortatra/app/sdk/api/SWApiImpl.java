/*
 * Works as an eager singleton: it creates one user, family, room, device and request
 * implementation at construction. Every getter returns those same objects, so all callers share
 * one instance of each.
 */
package net.dortatra.app.sdk.api;

public class SWApiImpl implements SWApi {

    /**
     * Together with the private constructor, this static field makes getInstance always return
     * this one object.
     */
    private static SWApi instance = new SWApiImpl();

    public static SWApi getInstance() {
        return instance;
    }

    private SWUserApi swUserApi = new SWUserApiImpl();
    private SWFamilyApi swFamilyApi = new SWFamilyApiImpl();
    private SWRoomApi roomApi = new SWRoomApiImpl();
    private SWDeviceApi deviceApi = new SWDeviceApiImpl();
    private SWRequest swRequest = new SWRequestImpl();

    private SWApiImpl() {

    }

    @Override
    public SWUserApi getUserApi() {
        return swUserApi;
    }

    @Override
    public SWRequest getRequest() {
        return swRequest;
    }

    @Override
    public SWFamilyApi getFamilyApi() {
        return swFamilyApi;
    }

    @Override
    public SWRoomApi getRoomApi() {
        return roomApi;
    }

    @Override
    public SWDeviceApi getDeviceApi() {
        return deviceApi;
    }
}
