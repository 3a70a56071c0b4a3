package com.ixrenix.apaas.app.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * @Description: 极光服务
 */
public class PushService extends JCommonService {
}
