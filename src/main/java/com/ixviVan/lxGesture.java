/*
 * Wraps a native hand-gesture detector. The constructor starts a thread that copies four model
 * files from the app's assets into its external files directory, then builds a native context from
 * them along with a key read from the manifest meta-data. The context handle is kept in lxCntx,
 * and each Detect overload passes it to a native call that returns lxBox results for YUV420P bytes
 * or packed RGBA/BGRA ints. Creation runs in the background, so until it finishes lxCntx is 0 and
 * Detect forwards 0. Destroy and the end of onCreate share the object's lock, so a handle created
 * after Destroy is released rather than stored.
 */
package com.ixviVan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.text.TextUtils;

import com.tools.lgUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class lxGesture {
    public static final String TAG = "lxGesture";
    static {
        System.loadLibrary("opencv_java4");
        System.loadLibrary("lxGesture");
    }

    /**
     * One detection result: a box given by x, y, w and h, its score, and an integer class index
     * looked up in classNamestrs.
     */
    public static class lxBox {
        public float x, y, w, h;
        public float score;
        public int classname;
        private static final String[] classNamestrs = new String[]{"无","OK","掌", "YES"};
        public lxBox(float x, float y, float w, float h, float score,int classname) {
            this.x = x; this.y = y;
            this.w = w; this.h = h;
            this.score = score;
            this.classname = classname;
        }
        public String getClassName() {
            // Indexes outside the table fall back to entry 0, so a class of 7 or -1 gives the
            // first name instead of throwing.
            int idx =  ((this.classname < 0 || this.classname >= this.classNamestrs.length))? 0:this.classname;
            return  this.classNamestrs[idx];
        }
        public String toString() {
            // Prints only the box, one decimal each, with score and class left out, e.g. [12.0,
            // 40.5, 80.0, 80.0].
            return String.format(Locale.ENGLISH,"[%4.1f, %4.1f, %4.1f, %4.1f]", this.x,this.y,this.w,this.h);
        }
    }
    public float Scalar = 4.f;//输入图像降比，默认4.f
    public boolean IsMarks=false;//是否输出点
    public float threshold0=0.99f;//手掌正反默认阈值
    public float threshold1=0.99f;//yes ok正反默认阈值
    /**
     * Native handle, 0 while none exists; volatile so that Detect calls on other threads see the
     * value stored by the loader thread.
     */
    private volatile long lxCntx=0;
    private boolean destroyed = false;
    private native long ntvCreate(String pbin, String pparam, String rbin, String rparam, String sigkey);
    private native void ntvDestroy(long cntx);
    private native List<lxBox> ntvDetectYuv420P(long cntx, byte[] data, int w, int h);
    private native List<lxBox> ntvDetectRgba(long cntx, int[] data, int w, int h);
    private native List<lxBox> ntvDetectBgra(long cntx, int[] data, int w, int h);
    private native void setIsMarks(long cntx,boolean marks);
    private native boolean IsMarks(long cntx);
    public Context mCntx;
    public lxGesture(Context cntx){
        this.mCntx = cntx;
        // The copies and the native creation run off the caller's thread, so the constructor
        // returns before the detector is ready.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String[] lxnames = new String[] {
                        "pnet.model",
                        "pnet.parm",
                        "rnet.model",
                        "rnet.parm" };
                String[] lxpaths = new String[] { null, null, null, null };
                File exdir = mCntx.getExternalFilesDir(null);
                // Without external storage the thread ends here and no context is ever created.
                if (exdir==null) return;
                for( int i=0; i<lxnames.length; ++i) {
                    lxpaths[i] = exdir.getAbsolutePath() + "/" + lxnames[i];
                    // Each copy replaces any earlier file; its return code is not checked, so
                    // onCreate runs with all four paths either way.
                    copyAssetsFile(mCntx, lxnames[i], lxpaths[i]);
                }
                onCreate(mCntx,lxpaths[0],lxpaths[1],
                        lxpaths[2],lxpaths[3]);
            }
        });
        thread.start();
    }

    /**
     * Reads a string from the app's manifest meta-data; any exception, including a missing
     * meta-data bundle, is printed and null is returned.
     */
    public static String getInfo(Context context , String metaKey) {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = context.getPackageManager();
            // API 33 and later take the flags wrapped in ApplicationInfoFlags; older levels use
            // the int overload.
            if(Build.VERSION.SDK_INT >=33 ) {
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA));
            }else {
                applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            }
            return applicationInfo.metaData.getString(metaKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  null;
    }
    private void onCreate(Context cntx, final String pbin, final String pparam,
                          final String rbin, final String rparam){
        // The key is null if the meta-data entry is absent, and it is passed on to native creation
        // in that case too.
        String msig = getInfo(cntx,"LXLIB_SIGKEY");

        lgUtil.getDeviceInfo(cntx);

        // Native creation runs outside the lock, so Destroy is not held up while the models load.
        long created = ntvCreate(pbin,pparam,rbin,rparam,msig);
        // A context created after Destroy is released at once instead of being kept.
        synchronized (this) {
            if (destroyed) ntvDestroy(created);
            else this.lxCntx = created;
        }
    }
    /**
     * Marks the wrapper destroyed before freeing, so that a context still being built is released
     * by onCreate; if this is called before creation finishes, ntvDestroy receives 0.
     */
    public synchronized void Destroy() {
        destroyed = true;
        ntvDestroy(lxCntx);
        lxCntx = 0;
    }
    public List<lxBox> Detect(byte[] data, int w, int h) {
        return ntvDetectYuv420P(lxCntx,data,w,h);
    }
    //从assets目录中复制整个文件夹内容
    //  context 上下文对象
    //  assetsFilePath assets目录下的子目录名称
    //  targetPath 要复制的目标文件跟目录
    public int copyAssetsAllFiles(Context context, String assetsFilePath, String targetPath) {
        // Returns -1 for missing arguments and -2 when listing or copying fails.
        if (context == null || TextUtils.isEmpty(assetsFilePath) || TextUtils.isEmpty(targetPath) ) {
            return -1;
        }
        try {
            AssetManager assetManager = context.getAssets();
            String[] files = assetManager.list(assetsFilePath);
            //获取assets目录下的所有文件及目录名
            if (files == null) {
                return -2;
            }
            // An empty listing is taken to mean a file: the asset is opened and streamed to
            // targetPath in 1 KB chunks.
            if (files.length <= 0) {
                try (InputStream is = assetManager.open(assetsFilePath);
                     FileOutputStream fos = new FileOutputStream(new File(targetPath))) {
                    byte[] buff = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buff)) != -1) {//循环从输入流读取 buff字节
                        fos.write(buff, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                }
                return 0; //这里是file.
            } else {
                // For a directory, e.g. assetsFilePath models holding a and b, targetPath is
                // created, and models/a and models/b are copied to targetPath/a and targetPath/b.
                File file = new File(targetPath);
                file.mkdirs(); // 如果是目录，则建立空目录
                for (String fileName : files) {
                    //递归考贝文件夹; a failed entry's code is returned at once
                    int ret = copyAssetsAllFiles(context, assetsFilePath + "/" + fileName, targetPath + "/" + fileName);
                    if (ret != 0) return ret;
                }
            }
        }  catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
        return 0;
    }
    //拷贝assets目录下的文件到目标路径
    // return 错误码 0:为无错误.
    public int copyAssetsFile(Context context, String assetsFilePath, String targetPath) {
        if (context == null || TextUtils.isEmpty(assetsFilePath) || TextUtils.isEmpty(targetPath) ) {
            return -1;
        }
        File targetfile = new File(targetPath);
        if (targetfile.isDirectory()){
            // 目标路径不是文件
            return -2;
        }
        // An existing file is deleted first, then FileOutputStream writes it anew.
        if(targetfile.exists()) {
            targetfile.delete();
        }
        // Both streams close through try-with-resources; any read or write failure returns -2.
        try (InputStream is = context.getAssets().open(assetsFilePath);
             FileOutputStream fos = new FileOutputStream(targetfile)) {
            byte[] buff = new byte[1024];
            int byteCount = 0;
            while ((byteCount = is.read(buff)) != -1) {//循环从输入流读取 buff字节
                fos.write(buff, 0, byteCount);//将读取的输入流写入到输出流
            }
            fos.flush();//刷新缓冲区
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -2;
        }
    }
    /**
     * The three-argument int form always treats pixels as RGBA.
     */
    public List<lxBox> Detect(int[] data, int w, int h){
        return ntvDetectRgba(lxCntx,data,w,h);
    }
    public List<lxBox> Detect(int[] data, int w, int h,boolean rgba)
    {
        // rgba selects RGBA. Otherwise the pixels are read as BGRA.
        if (rgba) {
            return ntvDetectRgba(lxCntx, data, w, h);
        } else {
            return ntvDetectBgra(lxCntx, data, w, h);
        }
    }
}
