/*
 * Describes a device type as a numeric id and a name, mapped to JSON by Gson and passed between
 * Android components as a Parcelable. The int constants are the id values for each kind of device,
 * and no constant uses 4, 9, 14 or 16.
 */
package com.dorlavex.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceType implements Parcelable {

	/**
	 * 机顶盒
	 */
	public final static int STB = 1;
	/**
	 * 电视
	 */
	public final static int TV = 2;
	/**
	 * DVD
	 */
	public final static int DVD = 3;
	/**
	 * 投影仪
	 */
	public final static int PROJECTOR = 5;
	/**
	 * 电风扇
	 */
	public final static int FANNER = 6;
	/**
	 * 空调
	 */
	public final static int AIRCONDITION = 7;
	/**
	 * 灯
	 */
	public final static int LIGHT = 8;
	/**
	 * 小盒子
	 */
	public final static int BOX = 10;

	/**
	 * 地面清洁器
	 */
	public final static int SWEEPER = 12;

	/**
	 * 卫星电视
	 */
	public final static int SATV = 11;

	/**
	 * 卫星音频
	 */
	public final static int AUDIO = 13;

	/**
	 * 空净
	 */
	public final static int AIRPURIFIER = 15;

	/**
	 * 多媒体
	 */
	public final static int MULTIMEDIA = 17;
	
    @SerializedName(value="t")
    @Expose
	private int tid;

    @Expose
	private String name;


	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	

	@Override
	public String toString() {
		return "DeviceType [tid=" + tid + ", name=" + name + "]";
	}

	public static final Creator<DeviceType> CREATOR = new Creator<DeviceType>() {

		@Override
		public DeviceType[] newArray(int size) {
			return new DeviceType[size];
		}

		@Override
		public DeviceType createFromParcel(Parcel source) {
			return new DeviceType(source);
		}
	};
	
	/**
	 * Reads fields in the order writeToParcel writes them, int then string; changing one order
	 * without the other mixes up the fields.
	 */
	private DeviceType(Parcel source) {
		tid = source.readInt();
		name = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(tid);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	
}
