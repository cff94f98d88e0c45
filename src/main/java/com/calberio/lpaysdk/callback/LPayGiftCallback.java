package com.calberio.lpaysdk.callback;

import com.calberio.lpaysdk.GiftEntity;

import java.util.List;

/**
 * 获取赠品信息接口
 *
 */
public interface LPayGiftCallback {

    /** 回调函数
     * @param gift 赠品列表
     */
    public void cyclePayCallback(List<GiftEntity> gift);
}
