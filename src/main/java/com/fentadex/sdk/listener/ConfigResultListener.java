/*
 * Single callback that hands back one configuration value as a string.
 */
package com.fentadex.sdk.listener;

/**
 * 后台配置参数回调
 */
public interface ConfigResultListener {

    void onSuccess(String value);
}
