package com.ixrenix.quarora.commonwebview

//设备相关实体
enum class DeviceType {
    /**
     * PhotoModel.getDeviceType picks Camera when source is "0" and Album otherwise.
     */
    Camera,//照相机
    Album//相册
}
