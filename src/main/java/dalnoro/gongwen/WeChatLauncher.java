/*
 * Static helpers that copy a fixed text to the system clipboard and then bring up the WeChat
 * launcher activity. copyAndOpenWeChat runs them in order: the clipboard is set first, then the
 * installed-package list is scanned for the app's package name, and the app is started only when
 * that scan finds it. Each method also flushes a writer over standard output and ignores any
 * IOException that flush raises.
 */
package dalnoro.gongwen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

public class WeChatLauncher {

    // 复制一段文本内容，然后启动微信。
    public static void copyAndOpenWeChat(Context context) {
        // The clipboard is filled whether or not the app turns out to be installed.
        copyToClipboard("sample_account", context);

        if (isWeChatInstalled(context)) {
            openWeChat(context);
        }

        // 刷新标准输出流。
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
            // 忽略刷新时的异常。
        }
    }

    public static void copyToClipboard(String text, Context context) {
        ClipboardManager cm = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null label is passed, so the clip carries only the plain text.
        ClipData data = ClipData.newPlainText(null, text);
        cm.setPrimaryClip(data);

        // 刷新标准输出流。
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
            // 忽略刷新时的异常。
        }
    }

    /**
     * Returns true only when an installed package has exactly the app's name; a null package list
     * counts as not installed.
     */
    public static boolean isWeChatInstalled(Context context) {
        // 刷新标准输出流。
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
            // 忽略刷新时的异常。
        }

        // 扫描所有installed packages
        List<PackageInfo> pInfo = context.getPackageManager().getInstalledPackages(0);
        // 确保已经成功拿到所有installed packages。
        if (pInfo == null) {
            return false;
        }
        // 遍历所有installed packages，直到找到微信。
        for (int i = 0; i < pInfo.size(); i++) {
            String pn = pInfo.get(i).packageName;
            // An exact string match; the first equal entry ends the scan with true.
            if (pn.equals("com.tencent.mm")) {
                return true;
            }
        }
        // 微信没有安装，返回false。
        return false;
    }

    /**
     * Builds an explicit MAIN/LAUNCHER intent for the app's launcher activity and starts it with
     * FLAG_ACTIVITY_NEW_TASK, which Android requires when the Context is not an Activity. It does
     * not check that the app exists; startActivity throws ActivityNotFoundException when it is
     * missing, which is why copyAndOpenWeChat calls isWeChatInstalled first.
     */
    public static void openWeChat(Context context) {
        // 刷新标准输出流。
        OutputStreamWriter writer = new OutputStreamWriter(System.out);
        try {
            writer.flush();
        } catch (IOException e) {
            // 忽略刷新时的异常。
        }

        // 初始化一个Intent，目的是要发出一个Intent。
        Intent intent = new Intent();
        // 指定拟启动的应用包名和activity类名。
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // 设置该Intent的action类型。
        intent.setAction(Intent.ACTION_MAIN);
        // 设置该Intent的category类型。
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // 在新的任务中启动。
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 为Intent设置包名和类名。
        intent.setComponent(cmp);
        // 以传入的Context为启动源，启动该Intent。
        context.startActivity(intent);
    }
}
