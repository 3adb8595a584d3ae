/*
 * Static string helpers for null-safe checks, parsing numbers and formatting them for display,
 * with no state shared between calls. The flow-size path runs from formatFlowValue(String) to
 * formatFlowValue(float) to stringFormat, which truncates with BigDecimal rather than rounding.
 * getNetvalueFormat truncates through cutDecimal before DecimalFormat sees the value. The nested
 * TextFormatUtils clamps parsed numbers so they are never negative.
 */
package com.sysaren.linkme.immutable.utils;

import android.text.TextUtils;

import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.math.MathUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class StringUtil {

  public static boolean isEmpty(String str) {
    // Whitespace-only strings count as empty here; the isEmpty(Object) overload treats only null
    // and "" as empty.
    return str == null || str.trim().equals("");
  }
  
  public static int length(final CharSequence cs) {
    return cs == null ? 0 : cs.length();
  }
  
  public static String dateSimpleJoin(String... array) {
    if (array == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < array.length; i++) {
      String str = array[i];
      // The element at index 2 is always replaced by "-", so ("a","b","c","d") gives "ab-d".
      if (i == 2) {
        str = "-";
      }
      sb.append(str);
    }
    return sb.toString();
  }
  
  /**
   * 将一个Object对象转化为Double对象
   *
   * @param doubleValue 待转换Double变量
   * @param defaultValue 转换异常的缺省值
   */
  public static final double convertToDouble(Object doubleValue, double defaultValue) {
    if (doubleValue == null || "".equals(doubleValue.toString().trim())) {
      return defaultValue;
    }
    double retValue;
    try {
      retValue = Double.valueOf(doubleValue.toString());
    } catch (NumberFormatException e) {
      retValue = defaultValue;
    }
    return retValue;
  }

  /**
   * 获取精度、切分小数点的净值
   */
  public static String getNetvalueFormat(String netvalue) {
    String result = "";
    try {
      // Truncation comes first, so "1.239" becomes 1.23 rather than 1.24, and "#.##" then drops
      // trailing zeros. Empty input makes cutDecimal return null, parseDouble throws, and the
      // result stays "".
      String cutDecimal = cutDecimal(netvalue, 2);
      double parseDouble = Double.parseDouble(cutDecimal);
      DecimalFormat df = new DecimalFormat("#.##");
      result = df.format(parseDouble);
    } catch (Exception e) {

    }
    return result;
  }

  /**
   * 切分小数点
   *
   * @param s 数据
   * @param digits 保留几位小数
   */
  private static String cutDecimal(String s, int digits) {
    if (TextUtils.isEmpty(s)) {
      return null;
    }
    String tempS = s;
    if (s.startsWith(".")) {
      tempS = "0" + s;
    }

    if (tempS.indexOf(".") < 0) {
      return tempS;
    }
    // For "3.14159" with two digits the dot is at 1, so index is 4 and the result is "3.14"; the
    // cap keeps "3.1" unchanged.
    int index = tempS.indexOf(".") + 1 + digits;
    return tempS.substring(0, index > tempS.length() ? tempS.length() : index);
  }

  /**
   * 消除数字中的空格
   *
   */
  public static String reductionNumber(String str) {
    if (!TextUtils.isEmpty(str)) {
      StringBuffer sBuffer = new StringBuffer();
      String[] split = str.split(" ");
      for (int i = 0; i < split.length; i++) {
        sBuffer.append(split[i]);
      }
      return sBuffer.toString();
    }
    return str;
  }

  //检查是否全是数字字符
  public static boolean isNumeric(Object str) {
    if (str == null) {
      return false;
    }
    String objStr = str.toString();
    int sz = objStr.length();
    for (int i = 0; i < sz; i++) {
      // An empty string skips the loop and counts as numeric.
      if (Character.isDigit(objStr.charAt(i)) == false) {
        return false;
      }
    }
    return true;
  }

  //验证手机号
  public static boolean isMobileNO(String mobiles) {
    // Matches exactly 11 digits that start with 1 followed by 3, 4, 5, 7 or 8.
    Pattern p = Pattern.compile("^1[34578]\\d{9}$");
    Matcher m = p.matcher(mobiles);
    return m.matches();
  }

  /**
   * 比较两个字符串 <p>
   * isEqual(null, null) = true <br>
   * isEqual(null, "abc") = false <br>
   * isEqual("abc", null) = false <br>
   * isEqual("", "") = true <br>
   * isEqual("abc", "bcd") = false <br>
   *
   * @param str1 字符串1
   * @param str2 字符串2
   */

  public static boolean isEqual(String str1, String str2) {
    return str1 == null ? str1 == str2 : str1.equals(str2);
  }

  public static boolean convertToEquals(String left, String right) {
    // All double quotes are stripped from both sides first, so "\"abc\"" equals "abc"; null on
    // either side throws NullPointerException.
    return left.replaceAll("\"", "").equals(right.replaceAll("\"", ""));
  }

  public static String replaceAll(String ssid) {
    return ssid.trim().replaceAll("\"", "");
  }

  public static boolean isEmpty(Object str) {
    if (str == null || str.equals("")) {
      return true;
    } else {
      return false;
    }
  }


  /*
   * 过滤掉特殊字符
   */
  public static String doFilter(String str) throws PatternSyntaxException {
    if (!isEmpty(str)) {
      String regEx = "[`~!@#$%^&*()+=|':;',.<>/?~！@#￥%……&*——‘；：”“’。，、？]";
      Pattern p = Pattern.compile(regEx);
      Matcher m = p.matcher(str);
      // Each listed ASCII or full-width punctuation mark becomes a space and only the outer spaces
      // are trimmed, so "a,b" gives "a b".
      str = m.replaceAll(" ").trim();
    }
    return str;
  }

  /**
   * 当要获取String的值, 但是这个值是可能是null的情况,推荐使用此方法. 判断如果字符串为 null 则转换为 "". <br>
   */
  public static String filterEmpty(String value) {
    return value == null ? "" : value;
  }

  /**
   * 判断字符串是否为空,若为空则设置为默认值. <br>
   */
  public static String filterValue(String value, String defaultValue) {
    return TextUtils.isEmpty(value) ? defaultValue : value;
  }

  public static String filterSpace(String wifiName) {
    return !TextUtils.isEmpty(wifiName) ? wifiName.trim() : wifiName;
  }

  /**
   * 浮点型保留位数，多余位数直接截断
   * <pre>
   * StringUtil.stringFormat("7.525", 2)  =  7.52
   * StringUtil.stringFormat("7.524", 2)  =  7.52
   * </pre>
   */
  public static String stringFormat(String str, int exponent) {
    String strs = "";
    if (TextUtils.isEmpty(str)) {
      strs = "0";
    } else {
      strs = str;
    }
    // ROUND_DOWN truncates toward zero, so "-7.529" at scale 1 gives "-7.5"; non-numeric text
    // throws NumberFormatException from BigDecimal, which is not caught here.
    BigDecimal strOut = new BigDecimal(strs).setScale(exponent, BigDecimal.ROUND_DOWN);

    return strOut.toString();
  }

  /**
   * 格式化获取到的流量：小于1000为MB，保留一位小数；反之转换为GB，保留两位小数
   *
   * @param flowValue 获取到的流量
   * @return 返回格式化的流量,第一个为流量值,第二个为单位
   */
  public static String[] formatFlowValue(final float flowValue) {

    String[] flowDatas = new String[2];
    if (MathUtils.floatEqualIncludingNaN(flowValue, 0)) {
      flowDatas[0] = "0";
      flowDatas[1] = "MB";
    } else if (flowValue < 1000) {
      //还是保留原单位MB,保持一位数
      flowDatas[0] = StringUtil.stringFormat(flowValue + "", 1);
      flowDatas[1] = "MB";
    } else {
      //1000MB以上的转换为GB
      flowDatas[0] = StringUtil.stringFormat((flowValue / 1024) + "", 2);
      flowDatas[1] = "GB";
    }
    return flowDatas;
  }
  
  public static String formatFlowValue(String valueStr) {
    try {
      float value = 0;
      // Removing the first dot and then requiring only digits lets "12.5" through, while "-3" or
      // "1.2.3" fall back to 0 and print "0MB".
      if (!TextUtils.isEmpty(valueStr) && isNumeric(valueStr.replaceFirst("\\.", ""))) {
        value = Float.valueOf(valueStr);
      }
      String[] flow = formatFlowValue(value);
      String result = flow[0] + flow[1];
      // This turns results such as "2.00GB" into "2GB".
      result = result.replace(".00", "");
      return result;
    } catch (NumberFormatException e) {
      Lg.e(e);
      return "0";
    }

  }

  /**
   * 将字符串转换成数字，空字符串为0，负数取0
   */
  public static class TextFormatUtils {
    /**
     * Every value of type follows the same path: empty gives 0, negatives clamp to 0, and
     * unparsable text throws NumberFormatException.
     */
    public static double stringtoNumber(String number,int type) {
      double num=0;
      if(type==1) {
        if (!TextUtils.isEmpty(number)) {
          num = Double.parseDouble(number);
          num = num < 0 ? 0 : num;
          return num;
        }
      }else
      if(type==2) {
        if (!TextUtils.isEmpty(number)) {
          num = Double.parseDouble(number);
          num = num < 0 ? 0 : num;
          return num;
        }
      }
      else {
        if (!TextUtils.isEmpty(number)) {
          num = Double.parseDouble(number);
          num = num < 0 ? 0 : num;
          return num;
        }
      }
      return num;
    }

    /**
     * 限制整型数字范围为0到9999999
     * @param number
     * @return
     */
    public static int stringtoIntNumber(String number) {
      int num=0;
      if (!TextUtils.isEmpty(number)) {
        // Text outside int range throws before any clamping can apply.
        num = Integer.parseInt(number);
        num = num > 9999999?9999999: num;
        num = num < 0 ? 0 : num;
      }
      return num;
    }
    /**
     * 格式化小数：2保留两位小数，其余保留一位小数
     * @param number
     */
    public static String forMatNumber(double number,int decimals) {
      // The default-locale instance may use a comma as the decimal separator, and DecimalFormat
      // rounds HALF_EVEN unless told otherwise.
      DecimalFormat df =  (DecimalFormat)NumberFormat.getInstance();

      if(decimals==2)
      {
        df.applyPattern("0.00");
      }
      else {
        df.applyPattern("0.0");
      }
      return df.format(number);
    }
  }
}
