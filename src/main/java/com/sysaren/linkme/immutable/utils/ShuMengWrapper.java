/*
 * Starts a device-identification SDK and reads back the identifier it stores. initShuMengIdAsync
 * configures the SDK and passes it the application context, the channel name and a JSON object
 * holding the device id. getShuMengIdSync reads the cached id from a private SharedPreferences
 * file named after the package plus "_dna". When that id is empty it starts one initialization but
 * still returns the empty value for that call.
 */
package com.sysaren.linkme.immutable.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.shuzilm.core.Main;

import com.sysaren.linkme.immutable.log.Lg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数盟相关封装类
 */
public class ShuMengWrapper {

  /**
   * 初始化数盟SDK（初始化完成后，数盟id存储在DNA里面）
   */
  public static void initShuMengIdAsync(Context context) {
    final Context applicationContext = context.getApplicationContext();
    try {
      Lg.d("准备初始化数盟");
      Main.setConfig("apiKey", "YOUR_SHUMENG_API_KEY");
      Main.setConfig("url", "api.shuzilm.cn");//这里一定要配置
      // 利用json提供手机设备唯一标识
      JSONObject personJson = new JSONObject();
      try {
				personJson.put("dd", DeviceUtil.getDeviceId(applicationContext));
			} catch (JSONException e) {
        // A JSONException only drops the "dd" field; the SDK is still started with whatever the
        // JSON holds.
        Lg.e("填充数盟第三个字段出错", e);
      }
      Main.go(applicationContext,
          AppUtil.getChannelName(applicationContext),
          personJson.toString());
    } catch (Exception e) {
        Lg.w(e);
    }
  }

  /**
   * 同步获取数盟ID
   */
  public static String getShuMengIdSync(Context context) {
    final Context applicationContext = context.getApplicationContext();
    SharedPreferences sp = applicationContext.getSharedPreferences(
        applicationContext.getPackageName() + "_dna", Context.MODE_PRIVATE);
    String dna = "";
    if (sp != null) {
      dna = sp.getString("device_id", "");
    }
    if (TextUtils.isEmpty(dna)) {
      Lg.d("数盟ID为空，增加一次初始化");
      // 如果数盟id为空，则尝试一次初始化
      initShuMengIdAsync(applicationContext);
    }
    Lg.d("同步获取数盟ID " + dna);
    return dna;
  }
}
