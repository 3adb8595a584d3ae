/*
 * Sets up the app process. The constructor calls Small.preSetUp before any lifecycle callback.
 * onCreate installs the crash handler and the shared Environment first, then returns early in
 * LeakCanary's heap-analysis process. In every other process it installs LeakCanary, turns off
 * Small's asset loading, and starts the request queue, the image cache and the lifecycle
 * callbacks. Logging is set up last, with a tag that includes the process suffix and debug output
 * on unless the environment is production. NBS instrumentation begin/end calls bracket both
 * onCreate and attachBaseContext.
 */
package com.sysaren.pawificy;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.sysaren.linkme.immutable.log.Lg;
import com.sysaren.linkme.immutable.utils.AppUtil;
import com.sysaren.pawificy.immutable.crash.CrashHandler;
import com.sysaren.pawificy.volley.ImageCacheManager;
import com.sysaren.pawificy.volley.RequestManager;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import net.jaltador.small.Small;

@NBSInstrumented
public class SmallApplication extends Application {
	/**
	 * Built from the external storage directory when the class loads.
	 */
	public static final String CACHE_BASE = Environment.getExternalStorageDirectory() + "/PAWIFICYCache/";
	public static final String CACHE_IMAGES = CACHE_BASE + "/imgs/";
	public SmallApplication() {
		Small.preSetUp(this);
	}
	private RefWatcher refWatcher;

	/**
	 * Returns null in the analyzer process, because install is skipped there.
	 */
	public static RefWatcher getRefWatcher(Context context) {
		SmallApplication app = (SmallApplication) context.getApplicationContext();
		return app.refWatcher;
	}

	@Override
	public void onCreate() {
		NBSAppInstrumentation.applicationCreateBeginIns();
		super.onCreate();
		CrashHandler.getInstance().init(this);
		/*Init Environment context for many modules.*/
		com.sysaren.linkme.immutable.Environment.init(this);

		if (LeakCanary.isInAnalyzerProcess(this)) {
			// This process is dedicated to LeakCanary for heap analysis.
			// You should not init your app in this process.
			NBSAppInstrumentation.applicationCreateEndIns();
			return;
		}
		refWatcher = LeakCanary.install(this);
		Small.setLoadFromAssets(false);
		RequestManager.init(this);
		// Image cache limit of 10 MiB under CACHE_IMAGES.
		ImageCacheManager.getInstance().init(this, CACHE_IMAGES, 10 * 1024 * 1024, ImageCacheManager.ImageCacheType.COMPLEX);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImpl());

		/*Log tag per process; debug output off in production*/
		String processToken = getProcessSuffix();
		// The main process logs as "PAWIFICY"; a process named "pkg:push" logs as "PAWIFICY-push".
		if (TextUtils.isEmpty(processToken)) {
			Lg.init(this, "PAWIFICY", !com.sysaren.linkme.immutable.Environment.isPrd());
		} else {
			Lg.init(this, "PAWIFICY-" + processToken, !com.sysaren.linkme.immutable.Environment.isPrd());
		}
		NBSAppInstrumentation.applicationCreateEndIns();
	}


	private String getProcessSuffix() {
		String process = AppUtil.getProcessName(this, android.os.Process.myPid());
		if (process == null) {
			return "";
		} else {
			String processName = "";
			int pos = process.lastIndexOf(':');
			// Takes the text after the last colon only when the colon is not first and not last,
			// so "pkg:" and names without a colon both give "".
			if (pos > 0 && pos + 1 < process.length()) {
				processName = process.substring(pos + 1);
			}

			return processName;
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		NBSAppInstrumentation.attachBaseContextBeginIns(base);
		super.attachBaseContext(base);
		NBSAppInstrumentation.attachBaseContextEndIns();
	}
}
