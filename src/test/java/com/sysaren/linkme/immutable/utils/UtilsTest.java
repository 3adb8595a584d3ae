/*
 * Exercises the shared helpers under Robolectric. It covers PaOneTripleDesUtil round trips and its
 * unwrapping of encoded assertions, StringUtil number and flow formatting, and TimeUtil day
 * comparison, relative times and play counts. It also checks the Timer countdown on a view and the
 * id returned by ShuMengWrapper. Tests that change the JVM's default time zone restore it in a
 * finally block, because other tests read the same default.
 */
package com.sysaren.linkme.immutable.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * 24 ASCII characters, which is 24 key bytes, the triple-DES key length.
     */
    private static final String KEY = "0123456789abcdefghijklmn";

    @Test
    public void tripleDesRoundTripsAndOpensAssertions() throws Exception {
        String secret = PaOneTripleDesUtil.encrypt("账号=13800000000", KEY);
        assertEquals("账号=13800000000", PaOneTripleDesUtil.decrypt(secret, KEY));
        // Input that cannot be decrypted gives null, not an exception.
        assertNull(PaOneTripleDesUtil.decrypt("not base64 des", KEY));

        // encode takes an 8-byte single-DES key. The test decrypts its output with the JDK Cipher
        // in CBC mode with PKCS5 padding, using the key also as the IV, which pins the mode,
        // padding, IV and Base64 output.
        String encoded = PaOneTripleDesUtil.encode("8bytekey", "hello");
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec("8bytekey".getBytes(), "DES"), new IvParameterSpec("8bytekey".getBytes()));
        assertEquals("hello", new String(des.doFinal(android.util.Base64.decode(encoded, android.util.Base64.DEFAULT))));

        String xml = "<assert user=\"a b\">中</assert>";
        // The input to desAssert is triple-DES ciphertext of Base64 over URL-encoded UTF-8 text,
        // and desAssert undoes all three layers. The Chinese character and the quoted space must
        // come back unchanged.
        String base64 = android.util.Base64.encodeToString(URLEncoder.encode(xml, "UTF-8").getBytes("UTF-8"),
                android.util.Base64.NO_WRAP);
        assertEquals(xml, PaOneTripleDesUtil.desAssert(PaOneTripleDesUtil.encrypt(base64, KEY), KEY));
    }

    @Test
    public void stringUtilFormatsNumbersAndFlows() {
        assertEquals("1234", StringUtil.getNetvalueFormat("1234"));
        // The value is truncated, not rounded, to two decimals: 1.23789 gives 1.23, and ".5" gains
        // a leading 0.
        assertEquals("1.23", StringUtil.getNetvalueFormat("1.23789"));
        assertEquals("0.5", StringUtil.getNetvalueFormat(".5"));
        // 7.529 cut to 2 places gives 7.52, not 7.53.
        assertEquals("7.52", StringUtil.stringFormat("7.529", 2));
        assertArrayEquals(new String[]{"0", "MB"}, StringUtil.formatFlowValue(0f));
        // Negative zero prints as "0", with no minus sign.
        assertArrayEquals(new String[]{"0", "MB"}, StringUtil.formatFlowValue(-0f));
        // One decimal is kept, truncated: 512.39 gives 512.3.
        assertArrayEquals(new String[]{"512.3", "MB"}, StringUtil.formatFlowValue(512.39f));
        // The string form takes megabytes. 2048 is exactly 2 GB and prints with no decimals, while
        // 12.5 stays in MB.
        assertEquals("2GB", StringUtil.formatFlowValue("2048"));
        assertEquals("12.5MB", StringUtil.formatFlowValue("12.5"));
        assertTrue(StringUtil.isMobileNO("13800000000"));
        assertFalse(StringUtil.isMobileNO("12800000000"));
        assertTrue(StringUtil.isEqual(null, null));
        assertFalse(StringUtil.isEqual(null, "abc"));
        assertEquals("a b", StringUtil.doFilter("a!b"));
        // An input of 123456789 comes back as 9999999.
        assertEquals(9999999, StringUtil.TextFormatUtils.stringtoIntNumber("123456789"));
    }

    @Test
    public void timeUtilFormatsDaysNewsAndVideos() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Fixing the zone at UTC+8 puts the midnight boundary used below at a known instant.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            long beforeMidnight = f.parse("2026-12-16 23:50").getTime();
            assertTrue(TimeUtil.isSameDayOfMillis(beforeMidnight, f.parse("2026-12-16 00:10").getTime()));
            assertFalse(TimeUtil.isSameDayOfMillis(beforeMidnight, f.parse("2026-12-17 00:10").getTime()));
            // Two times seven days apart are not the same day, even though they share the same
            // time of day.
            assertFalse(TimeUtil.isSameDayOfMillis(beforeMidnight, beforeMidnight + 7 * TimeUtil.MILLIS_IN_DAY));

            long now = System.currentTimeMillis() / 1000;
            // The argument is in seconds, not milliseconds. 299 s ago is still the first bucket,
            // and 300 s switches to minutes.
            assertEquals("刚刚", TimeUtil.getNewsTime(now - 299));
            assertEquals("5分钟前", TimeUtil.getNewsTime(now - 300));
            assertEquals("2小时前", TimeUtil.getNewsTime(now - 2 * 3600));
            assertEquals("2天前", TimeUtil.getNewsTime(now - 2 * 86400));
            // From three days back onward the answer is a month-day date in the default zone.
            assertEquals(new SimpleDateFormat("MM-dd", Locale.CHINA).format((now - 3 * 86400) * 1000),
                    TimeUtil.getNewsTime(now - 3 * 86400));

            long ahead = System.currentTimeMillis() + 20 * 60000;
            // Picks a zone whose local hour at ahead is 12. For example, UTC hour 5 gives "GMT+7",
            // and 5 + 7 = 12. Times 20 minutes either side of noon then never cross midnight.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - (int) (ahead / 3600000 % 24))));
            SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A time 20 minutes ahead of now gives false, and one 20 minutes past gives true.
            assertFalse(TimeUtil.compareToCurTime(full.format(ahead)));
            assertTrue(TimeUtil.compareToCurTime(full.format(ahead - 40 * 60000)));
        } finally {
            TimeZone.setDefault(zone);
        }
        // 3725 s is 1 h 2 min 5 s. Under an hour the format drops the hours and pads the minutes
        // to two digits.
        assertEquals("1:02:05", TimeUtil.getVideoPlayTime("3725"));
        assertEquals("01:05", TimeUtil.getVideoPlayTime("65"));
        // 12345 is shown in units of ten thousand with one decimal, and 20000 with none. 10999
        // stays a raw count, and an empty string gives "0".
        assertEquals("1.2万次播放", TimeUtil.getVideoPlayCounts("12345"));
        assertEquals("2万次播放", TimeUtil.getVideoPlayCounts("20000"));
        assertEquals("10999次播放", TimeUtil.getVideoPlayCounts("10999"));
        assertEquals("0", TimeUtil.getVideoPlayCounts(""));
        assertEquals("12月16日", TimeUtil.dateToMD("2026-12-16"));
        // A string with no day part comes back unchanged, and an empty string gives null.
        assertEquals("2026-12", TimeUtil.dateToMD("2026-12"));
        assertNull(TimeUtil.dateToMD(""));
    }

    @Test
    public void timerCountsDownOnItsView() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        View button = new View(app);
        app.setContentView(button);
        final List<Long> ticks = new ArrayList<>();
        // 3 is the starting count. Each tick reports the remaining count down to 0, and then
        // onTimeUp records -1.
        Timer timer = new Timer(app, button, 3);
        timer.setTimeUpCallBack(new Timer.OnTimeCallBack() {
            public void onTiming(long time) {
                ticks.add(time);
            }

            public void onTimeUp() {
                ticks.add(-1L);
            }
        });
        timer.startTimer();
        shadowOf(Looper.getMainLooper()).idle();
        // The view is disabled as soon as counting starts. It is enabled and clickable again once
        // time is up.
        assertFalse(button.isEnabled());
        // Five seconds of simulated looper time covers the whole three-step countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of(3L, 2L, 1L, 0L, -1L), ticks);
        assertTrue(button.isEnabled());
        assertTrue(button.isClickable());
    }

    @Test
    public void shuMengIdIsEmptyAtFirstThenStored() {
        Application app = RuntimeEnvironment.getApplication();
        // The first call has no id yet and returns empty. The next call already finds a
        // 32-hex-digit id, and the third returns that same id.
        assertEquals("", ShuMengWrapper.getShuMengIdSync(app));
        String id = ShuMengWrapper.getShuMengIdSync(app);
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        assertEquals(id, ShuMengWrapper.getShuMengIdSync(app));
    }
}
