/*
 * Records a crash and then exits the process. init stores the context and the previous handler and
 * installs the single instance as the default handler. On a crash, handleException gathers the
 * version and the Build fields into deviceInfo, then saveCrashReport posts the stack trace from a
 * background thread while writing it to a file. saveCrashReport waits up to five seconds for the
 * upload, and then the handler ends the analytics session, finishes all activities and exits.
 */
package com.ralnozo.sjtvim.business;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ralnozo.sdkjar.http.ImApi;
import com.ralnozo.sdkjar.chat.HashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    // CrashHandler实例
    private static CrashHandler instance;
    // 程序的Context对象
    private Context context;
    // 用来存储设备信息
    private Properties deviceInfo = new Properties();
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        if (!handleException(throwable) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            // If ending the session or clearing activities throws, the error is printed and
            // System.exit is not reached from this call.
            try {
                com.umeng.analytics.MobclickAgent.onKillProcess(context);
                // 退出程序
                BaseActivity.clearAllActivitys();
                System.exit(1);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }
    // 保证只有一个CrashHandler实例
    private CrashHandler() {
    }
    public static void saveLog(String fileName, String message) {
    }
    /**
     * 初始化
     */
    public void init(Context context) {
        try {
            this.context = context;
            // The previous handler must be read before this one is installed, or defaultHandler
            // would point back to this object.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @param throwable
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable throwable) {
        if (throwable == null) {
            return true;
        }
        final String msg = throwable.getLocalizedMessage();
        // 收集设备参数信息
        collectDeviceInfo(context);
        // 保存日志文件
        saveCrashReport(throwable);

        return true;
    }
    /**
     * 收集设备参数信息
     *
     */
    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            if (info != null) {
                // Properties is a Hashtable, which rejects null values, so a missing versionName
                // is stored as "not set".
                deviceInfo.put("versionName", info.versionName == null ? "not set"
                        : info.versionName);
                deviceInfo.put("versionCode", info.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashHandler", "Error while collect package info", e);
        }
        // 使用反射来收集设备信息.在Build类中包含各种设备信息,例如:系统版本号,设备生产商 等帮助调试程序的有用信息
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null));
                Log.d("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e("CrashHandler", "Error while collect crash info", e);
            }
        }
    }
    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件路径
     */
    private String saveCrashReport(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // 记录异常
        final String stackTrace = stringWriter.toString();
        printWriter.close();
        // 上传错误日志
        Thread t = null;
        try {
            // The upload runs on its own thread so that the file can be written meanwhile. The
            // form sends phoneType, the whole trace as errorMsg, and manufacturer and model joined
            // by "---".
            t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<NameValuePair> nvps = new ArrayList<>();
                        nvps.add(new NameValuePair("phoneType", "Android"));
                        nvps.add(new NameValuePair("errorMsg", stackTrace));
                        nvps.add(new NameValuePair("phoneModel", Build.MANUFACTURER + "---"
                                + Build.MODEL));
                        ImApi.postApiForm("Home/InsertErrorLog", nvps);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();

            // 保存文件，设置文件名
            Log.e("CrashHandler", "", throwable);
            // The name carries the crash time to the second, so a second crash within the same
            // second reuses the file, and FileOutputStream truncates it.
            long timestamp = System.currentTimeMillis();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
            final String time = dateFormat.format(new Date(timestamp));
            final String fileName = "crash-" + time + ".txt";
            final String filePath = HashUtil.getRootPath() + "/SJTV_IM/error/" + fileName;

            File reportFile = new File(filePath);
            if (!reportFile.exists()) {
                String folderPath = filePath.substring(0, filePath.lastIndexOf('/'));
                File folder = new File(folderPath);
                folder.mkdirs();
                reportFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(reportFile);
            try {
                fos.write(stackTrace.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }
            // The path is returned only after a successful write; any throwable from starting the
            // thread, making folders or writing is logged and null is returned.
            return filePath;
        } catch (Throwable e) {
            Log.e("CrashHandler", "an error occured while writing report file...",
                    e);
        } finally {
            // 等待错误日志上传完成后再退出（文件写入失败时也等待）
            if (t != null) {
                try {
                    // Waits at most 5000 ms even when the write failed, because the caller exits
                    // the process right after this returns; an interrupt just ends the wait.
                    t.join(5000);
                } catch (InterruptedException ignored) {
                }
            }
        }
        return null;

    }
}
