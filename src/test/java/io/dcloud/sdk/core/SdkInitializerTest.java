/*
 * Checks the guard in SdkInitializer.initSdk. A second call with the same Application calls back
 * only once. A null context or config throws, and a context that is not itself the Application
 * leaves DCloudAOLManager.initCalled false with no callback.
 */
package io.dcloud.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.content.ContextWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.dcloud.internal.core.api.callback.InitCallback;
import io.dcloud.sdk.core.init.SdkInitializer;

@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private int heard;
    private final InitCallback callback = () -> heard++;

    @Before
    public void unstarted() {
        // initCalled and core are static, so each test resets them first. Otherwise a start left
        // by an earlier test would make this test's first initSdk count as a repeat.
        DCloudAOLManager.initCalled.set(false);
        DCloudAOLManager.core = null;
    }

    @Test
    public void anApplicationStartsItOnce() {
        SdkInitializer.initSdk(application, new DCloudAOLManager.InitConfig(), callback);
        SdkInitializer.initSdk(application, new DCloudAOLManager.InitConfig(), callback);
        assertEquals(1, heard);
    }

    @Test
    public void nullsThrowAndOtherContextsLeaveItUnstarted() {
        assertThrows(NullPointerException.class, () -> SdkInitializer.initSdk(null, new DCloudAOLManager.InitConfig(), callback));
        assertThrows(NullPointerException.class, () -> SdkInitializer.initSdk(application, null, callback));
        // A ContextWrapper around the application is not an Application, so the SDK stays
        // unstarted.
        SdkInitializer.initSdk(new ContextWrapper(application), new DCloudAOLManager.InitConfig(), callback);
        assertFalse(DCloudAOLManager.initCalled.get());
        assertEquals(0, heard);
    }
}
