package com.dorlavex.api.model;

/**
 * 设备数据处理状态
 */

public enum DeviceDataStatus {

    /**
     * 红外学习成功
     */
    DATA_LEARNING_SUCCESS,

    /**
     * 433学习成功
     */
    DATA_LEARNING_SUCCESS_433,

    /**
     * 315学习成功
     */
    DATA_LEARNING_SUCCESS_315,

    /**
     * 学习失败
     */
    DATA_LEARNING_FAILED,


    /**
     * 发送数据成功
     */
    DATA_SEND_OK,

    /**
     * 保存成功
     */
    DATA_SAVE_SUCCESS

}
