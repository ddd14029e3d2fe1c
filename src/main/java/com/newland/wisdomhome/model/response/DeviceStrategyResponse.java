/*
 * Carries the DeviceStrategy returned by ApiContent.getDeviceStrategy; the same type is sent as
 * the request body of setDeviceStrategy.
 */
package com.newland.wisdomhome.model.response;

import com.newland.wisdomhome.model.request.DeviceStrategy;

public class DeviceStrategyResponse extends BaseResponse {

    DeviceStrategy data;

    public DeviceStrategy getData() {
        return data;
    }

    public void setData(DeviceStrategy data) {
        this.data = data;
    }
}
