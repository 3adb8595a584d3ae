package net.jaltador.small.internal;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Instrumentation内部类接口
 */
public interface InstrumentationInternal {
    /**
     * @param who start对象who
     * @param contextThread who对象的mMainThread.mApplicationThread
     * @param token who对象的mMainThread.getApplicationThread().asBinder()
     * @param target who对象的activity
     * @param intent 要启动的Intent
     * @param requestCode 请求的code
     * @param options bundle
     * @return ActivityResult
     */
    Instrumentation.ActivityResult execStartActivity(
            Context who, IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode, Bundle options);

    /**
     * Same call as the overload above but without an options Bundle, so an implementation has to
     * handle both forms of execStartActivity.
     */
    Instrumentation.ActivityResult execStartActivity(
            Context who, IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode);
}
