/*
 * Installs itself as the process-wide uncaught exception handler and keeps the previous handler as
 * a fallback. On a crash it shows a toast on a separate looper thread and flattens the stack trace
 * and cause chain into one string. It posts that string to the server on the IO executor, sleeps
 * three seconds and then relaunches the app and kills the current process. init must run once with
 * a context before any crash, because restartApp and the toast both use that stored context.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import androidx.arch.core.executor.ArchTaskExecutor;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 异常处理，目的是记录崩溃信息,错误收集器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * 单例模式
     */
    public volatile static CrashHandler INSTANCE;
    /**
     * 系统默认的异常处理器
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    /**
     *  获取声明上下文
     */
    public Context context;

    /**
     * @return 返回CrashHandler的单例
     */
    public static CrashHandler getInstance() {
        // Double-checked locking; the volatile field makes the instance built inside the lock
        // visible to threads that skip the lock.
        if (INSTANCE == null) {
            synchronized (CrashHandler.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CrashHandler();
                }
            }
        }
        return INSTANCE;
    }

    /**
     *  初始化异常处理器
     */
    public void init(Context context) {
        this.context = context;
        // The previous handler is saved before being replaced, so uncaughtException can still hand
        // a crash back to it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     *  重启应用
     */
    public void restartApp() {
        Context context = this.context;
        // The launch intent restarts the app at its main entry; killing the process right after
        // ends the crashed instance.
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(intent);
        //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     *  获取当前时间
     */
    public String getCurrentTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    /**
     * 当UncaughtException发生时会转入该函数来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns true for every non-null throwable, so the saved default handler
        // runs only for a null throwable; if there is no saved handler either, control falls
        // through to the sleep and restart.
        if (!handleException(ex) && defaultHandler != null) {
            //如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
            return;
        }
        //sleep一下后重启
        try {
            // Three seconds give the toast thread and the background upload time to run, because
            // restartApp kills the process and anything still pending is lost.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //重新启动应用
        restartApp();
    }

    /**
     * 上传错误信息
     * @param ex Throwable
     */
    private void uploadCrashLog(Throwable ex) {
        //使用PrintWriter将堆栈信息转为字符串
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // printStackTrace already prints "Caused by" sections, so this loop writes each cause's
        // trace a second time into the same log string.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String log = stringWriter.toString();
        try {
            stringWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //异步上传
        ArchTaskExecutor.getIOThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The full trace is sent as the "err" form parameter to the "log" action of
                    // the data endpoint.
                    OkHttpUtils.post().url(ApiConfig.DATA_ACTION_URL + "log")
                            .addParams("err", log)
                            .build()
                            .execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 处理错误信息
     *
     * @param ex Throwable
     * @return true：已处理 false：未处理
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // A Toast needs a thread with a Looper, and the crashing thread may be unable to run one,
        // so a fresh thread prepares its own looper just to show the message.
        new Thread(() -> {
            Looper.prepare();
            Toast.makeText(context, "很抱歉，程序出现异常，即将退出", Toast.LENGTH_SHORT).show();
            // loop() blocks this helper thread indefinitely; it ends only when restartApp kills
            // the process.
            Looper.loop();
        }).start();
        //上传错误日志
        uploadCrashLog(ex);
        return true;
    }
}
