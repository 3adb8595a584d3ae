package net.jaltador.small.webkit;

import android.content.Context;

import java.util.Map;

/**
 * 处理Web端调用的JS方法的接口
 */
public interface JsHandler {

    /**
     * 处理一次Web端的JS调用
     *
     * @param context 上下文
     * @param params Web端传入的参数
     * @param result 回传给Web端的结果
     */
    void handle(Context context, Map<String, Object> params, JsResult result);

}
