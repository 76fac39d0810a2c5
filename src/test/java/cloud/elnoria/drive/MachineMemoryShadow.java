package cloud.elnoria.drive;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;

/**
 * The device's memory answers, from this machine (robolectric.properties applies it): its total and available
 * memory, and this process's figures in KB, the JVM's heap as the Dalvik heap and the rest it uses as native.
 */
@Implements(ActivityManager.class)
public class MachineMemoryShadow extends ShadowActivityManager {

    @Override
    @Implementation(minSdk = 34, methodName = "getMemoryInfo")
    protected void getMemoryInfoU(ActivityManager.MemoryInfo memoryInfo) {
        com.sun.management.OperatingSystemMXBean machine =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        memoryInfo.totalMem = machine.getTotalMemorySize();
        memoryInfo.availMem = machine.getFreeMemorySize();
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        MemoryMXBean jvm = ManagementFactory.getMemoryMXBean();
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].dalvikPss = infos[i].dalvikPrivateDirty = infos[i].dalvikRss =
                    (int) (jvm.getHeapMemoryUsage().getUsed() / 1024);
            infos[i].nativePss = infos[i].nativePrivateDirty = infos[i].nativeRss =
                    (int) (jvm.getNonHeapMemoryUsage().getUsed() / 1024);
        }
        return infos;
    }
}
