/*
 * Checks that the sandbox activity registers its native-call handlers with the engine and handles
 * the write-storage permission, and supplies static helpers the other tests in this package
 * import. The engine side is observed through messages under the "engine" log tag, such as
 * registration lines and callback names. idle runs queued main-looper tasks, midnight gives the
 * start of today in local time, and functions returns the registered NativeFunctionsManager, which
 * exists only after an activity has been set up.
 */
package org.cocos2dx.sandbox;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.dralavio.JavaCallManager;
import com.facebook.GraphApi;
import engine.Engine;
import java.lang.invoke.MethodType;
import java.lang.reflect.*;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SandboxTest {

    /**
     * Message text of every "engine" entry so far, in logged order.
     */
    static List<String> engineLog() {
        return ShadowLog.getLogsForTag("engine").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Zeroes hour of day, minute, second and millisecond of the current local time, e.g.
     * 15:42:10.500 becomes 00:00:00.000 of the same day.
     */
    static Calendar midnight() {
        Calendar time = Calendar.getInstance();
        for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND})
            time.set(field, 0);
        return time;
    }

    static NativeFunctionsManager functions() {
        return (NativeFunctionsManager) Engine.registeredObject("NativeFunctionsManager");
    }

    @Test
    public void start() throws Exception {
        GraphApi.start();
        Robolectric.buildActivity(sandbox.class).setup();
        List<String> log = engineLog();
        // Each handler's class simple name must equal its registry name, its registration must be
        // logged with the slash-separated class name, and every non-static declared method must be
        // logged as found with its JVM descriptor, e.g. void f(String) as .f(Ljava/lang/String;)V.
        // No line may report not found.
        for (String name : new String[] {"AdvertHandler", "NativeFunctionsManager", "GameHandler", "BillingHandler"}) {
            Class<?> type = Engine.registeredObject(name).getClass();
            assertEquals(name, type.getSimpleName());
            String cls = type.getName().replace('.', '/');
            assertTrue(log.contains("NativeRegisterObject " + name + " " + cls));
            for (Method m : type.getDeclaredMethods())
                if (!Modifier.isStatic(m.getModifiers()))
                    assertTrue(m.toString(), log.contains("NativeRegisterObjectMethod " + cls + "." + m.getName()
                            + MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString() + " found"));
        }
        assertFalse(log.toString().contains("not found"));
    }

    @Test
    public void anonymousObjectWithNestedTypesIsRegistered() {
        // The anonymous class has a binary name containing $ and its method takes and returns a
        // nested type, so the logged descriptor must keep Map$Entry intact in slash form.
        Object handler = new Object() {
            public Map.Entry<?, ?> pass(Map.Entry<?, ?> entry) {
                return entry;
            }
        };
        JavaCallManager.getInstance().RegisterObject(handler, "anonymous");
        String cls = handler.getClass().getName().replace('.', '/');
        assertTrue(engineLog().contains("NativeRegisterObject anonymous " + cls));
        assertTrue(engineLog().contains("NativeRegisterObjectMethod " + cls + ".pass(Ljava/util/Map$Entry;)Ljava/util/Map$Entry; found"));
    }

    @Test
    public void writePermissionIsRequestedAndItsGrantReachesTheEngine() {
        sandbox activity = Robolectric.buildActivity(sandbox.class).setup().get();
        // The request asks only for WRITE_EXTERNAL_STORAGE with request code 1;
        // onWriteExternalStorageAllowed reaches the engine only once a granted result arrives.
        functions().requestWriteExternalStoragePermission();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertFalse(engineLog().contains("onWriteExternalStorageAllowed"));
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PERMISSION_GRANTED});
        assertTrue(engineLog().contains("onWriteExternalStorageAllowed"));
    }

    @Test
    public void heldWritePermissionReachesTheEngineAtOnce() {
        sandbox activity = Robolectric.buildActivity(sandbox.class).setup().get();
        // With the permission already held no request is made and the engine is told at once.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        functions().requestWriteExternalStoragePermission();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(engineLog().contains("onWriteExternalStorageAllowed"));
    }

    @Test
    public void onlyAGrantForRequestOneReachesTheEngine() {
        // A denial, an empty result and a grant under another request code each leave the engine
        // uninformed.
        sandbox activity = Robolectric.buildActivity(sandbox.class).setup().get();
        String[] permissions = {WRITE_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(1, permissions, new int[] {PERMISSION_DENIED});
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        activity.onRequestPermissionsResult(2, permissions, new int[] {PERMISSION_GRANTED});
        assertFalse(engineLog().contains("onWriteExternalStorageAllowed"));
    }
}
