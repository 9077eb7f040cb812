package cn.tellarel.wanhuatong_jar;

import java.io.File;

final class ApkDownloadCallback extends net.tsz.afinal.e.a_2 {

    ApkDownloadCallback(PlayerActivity activity) {
        super();
        this.activity = activity;
    }

    public final void a(Object result) {
        File file = (File) result;
        super.a((File) file);
        File tempFile = new File(activity.getApplicationContext()
                .getCacheDir().getAbsolutePath()
                + "/temp.apk");
        file.renameTo(tempFile);
    }

    final PlayerActivity activity;
}
