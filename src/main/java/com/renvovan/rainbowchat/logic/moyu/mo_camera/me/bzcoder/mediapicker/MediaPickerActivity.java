/*
 * Runs the picking step the caller asked for and turns its output into checked local files.
 * onCreate reads the serialized config and the camera flag and derives video mode. It then opens
 * the system album, or the system camera writing into a cache file once the camera permission is
 * held or granted. onActivityResult hands the outcome to a background task that collects the
 * camera file or copies each returned content URI into cache/picker, drops files that fail the
 * size, dimension or duration limits, and finishes with the path list, or with no result when
 * nothing was kept.
 */
package com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.renvovan.rainbowchat.logic.moyu.mo_camera.me.bzcoder.mediapicker.config.MediaPickerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 无界面的中转页：打开系统相册或相机，把选中/拍下的文件检查后存到本应用的缓存目录，
 * 再把文件路径列表交回给SmartMediaPicker的调用方（见SmartMediaPicker.getResultData）。
 * 选择的是图片还是视频由设置决定：maxImageSelectable为0时是视频。
 */
public class MediaPickerActivity extends Activity {

    static final String EXTRA_CONFIG = "MEDIA_PICKER_CONFIG";
    /** true为拍摄，false为从相册选择 */
    static final String EXTRA_CAMERA = "MEDIA_PICKER_CAMERA";
    /** 返回的文件路径列表（ArrayList<String>） */
    static final String EXTRA_RESULT_PATHS = "PICK_PATH";

    /**
     * REQUEST_SYSTEM_PICKER serves both the album and the camera launch. The camera field, re-read
     * from the intent, tells them apart later.
     */
    private static final int REQUEST_SYSTEM_PICKER = 1;
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    private static final String STATE_CAMERA_FILE = "CAMERA_FILE";

    private MediaPickerConfig config;
    private boolean camera;
    private boolean video;
    // 拍摄时相机写入的文件
    private File cameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (MediaPickerConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        camera = getIntent().getBooleanExtra(EXTRA_CAMERA, false);
        video = config.getMaxImageSelectable() == 0;
        // Returning here keeps a recreated instance from launching a second album or camera while
        // the first is still showing.
        if (savedInstanceState != null) {
            // 系统相机/相册打开期间本页被回收重建，等它们的结果即可
            String path = savedInstanceState.getString(STATE_CAMERA_FILE);
            cameraFile = path == null ? null : new File(path);
            return;
        }
        if (!camera) {
            openAlbum();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // 清单里声明了相机权限，系统相机要求本应用先获得它
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera file path needs saving; config, camera and video come back from the
        // launching intent in onCreate.
        if (cameraFile != null) {
            outState.putString(STATE_CAMERA_FILE, cameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is not checked because the camera is the only permission request. An empty
        // grantResults, as when the request is interrupted, counts as a denial: the activity
        // finishes without a result, which the caller sees as cancelled.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, "请确认开启相机权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(video ? "video/*" : "image/*");
        // Multiple selection is requested only when the limit is above 1. The picker may still
        // return more items, which addPickedFiles trims.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getMaxCount() > 1);
        startSystemPicker(intent, "没有可用的相册");
    }

    private void openCamera() {
        cameraFile = newPickerFile(video ? "mp4" : "jpg");
        // FileProvider.getUriForFile throws IllegalArgumentException unless a provider with
        // authority packageName + ".fileprovider" is declared and its paths cover cache/picker.
        // The grant flags let the camera app write through that URI.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cameraFile);
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (video) {
            // 相机按秒、按字节限制
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.getMaxVideoLength() / 1000);
            intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, config.getMaxVideoSize() * 1024L * 1024L);
        }
        startSystemPicker(intent, "没有可用的相机");
    }

    private void startSystemPicker(Intent intent, String notFoundTip) {
        try {
            startActivityForResult(intent, REQUEST_SYSTEM_PICKER);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, notFoundTip, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SYSTEM_PICKER) {
            return;
        }
        // 复制大文件、读取视频信息较慢，在后台做完再返回，不卡住界面
        new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<String> paths = new ArrayList<>();
                // On any result other than RESULT_OK the list stays empty, so onPostExecute skips
                // setResult and the caller receives the default RESULT_CANCELED.
                if (resultCode == RESULT_OK) {
                    if (camera) {
                        // 相机没有写入内容（如拍摄中途失败）时文件为空
                        if (cameraFile != null && cameraFile.length() > 0) {
                            paths.add(cameraFile.getAbsolutePath());
                        }
                    } else if (data != null) {
                        addPickedFiles(getPickedUris(data), paths);
                    }
                }
                return paths;
            }

            @Override
            protected void onPostExecute(ArrayList<String> paths) {
                // 什么都没选到时按取消返回，调用方不做处理
                if (paths.size() > 0) {
                    Intent result = new Intent();
                    result.putStringArrayListExtra(EXTRA_RESULT_PATHS, paths);
                    setResult(RESULT_OK, result);
                }
                finish();
            }
        }.execute();
    }

    private List<Uri> getPickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        // Multi-select pickers put every item in ClipData, while a single pick may come only
        // through getData, so ClipData is checked first and getData is the fallback. With neither,
        // the list is empty.
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /**
     * 把相册返回的内容复制成本地文件，不合要求的跳过并提示，超出个数的舍去。
     */
    private void addPickedFiles(List<Uri> uris, List<String> paths) {
        int maxCount = getMaxCount();
        // Unreadable or rejected files do not count toward the limit, because the loop tests
        // paths.size() rather than the index. Example: maxCount 2 with three URIs where the second
        // fails checkImage keeps the first and the third.
        if (uris.size() > maxCount) {
            showToast("最多只能选择" + maxCount + (video ? "个视频" : "张图片"));
        }
        for (Uri uri : uris) {
            if (paths.size() >= maxCount) {
                break;
            }
            File file = copyToPickerFile(uri);
            if (file == null) {
                showToast("读取文件失败");
                continue;
            }
            // Checks run on the local copy rather than on the source URI, and a rejected copy is
            // deleted so cache/picker does not keep it.
            String error = video ? checkVideo(file) : checkImage(file);
            if (error != null) {
                showToast(error);
                file.delete();
                continue;
            }
            paths.add(file.getAbsolutePath());
        }
    }

    /**
     * 后台线程里的提示交给界面线程显示
     */
    private void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MediaPickerActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private int getMaxCount() {
        return video ? config.getMaxVideoSelectable() : config.getMaxImageSelectable();
    }

    /**
     * 不合要求时返回提示文字，合要求返回null
     */
    private String checkImage(File file) {
        // The size check runs first, on file length, so an oversize image is never decoded.
        // inJustDecodeBounds reads only the header to fill outWidth and outHeight without
        // allocating pixels.
        if (file.length() > config.getMaxImageSize() * 1024L * 1024L) {
            return "图片不能超过" + config.getMaxImageSize() + "M";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return "读取文件失败";
        }
        if (options.outWidth > config.getMaxWidth() || options.outHeight > config.getMaxHeight()) {
            return "图片尺寸不能超过" + config.getMaxWidth() + "x" + config.getMaxHeight();
        }
        return null;
    }

    private String checkVideo(File file) {
        if (file.length() > config.getMaxVideoSize() * 1024L * 1024L) {
            return "视频不能超过" + config.getMaxVideoSize() + "M";
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // METADATA_KEY_DURATION is a millisecond string compared directly with maxVideoLength,
            // also in milliseconds. The message shows whole seconds, so 30000 appears as 30. A
            // non-numeric value throws NumberFormatException, which the catch below handles like
            // an unreadable duration.
            if (duration != null && Long.parseLong(duration) > config.getMaxVideoLength()) {
                return "视频不能超过" + config.getMaxVideoLength() / 1000 + "秒";
            }
        } catch (RuntimeException e) {
            // 读不出时长的视频不按时长限制
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException e) {
                // 释放失败不影响结果
            }
        }
        return null;
    }

    /**
     * 把相册给的内容复制到缓存目录（调用方要的是可直接读写、上传的文件路径）
     *
     * @return 复制成的文件，读取失败返回null
     */
    private File copyToPickerFile(Uri uri) {
        // The extension comes from the content type the resolver reports. When no extension is
        // known, mp4 or jpg is chosen by mode, which only affects the file name.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        if (extension == null) {
            extension = video ? "mp4" : "jpg";
        }
        File file = newPickerFile(extension);
        // Both streams close through try-with-resources. The output file already exists before in
        // is checked, so a null stream or a read error deletes the partial file before returning
        // null.
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                file.delete();
                return null;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (IOException e) {
            file.delete();
            return null;
        }
    }

    /**
     * 缓存目录picker/下的新文件（该目录已通过FileProvider共享给相机）
     */
    private File newPickerFile(String extension) {
        File dir = new File(getCacheDir(), "picker");
        dir.mkdirs();
        // The name is "pick_", the current milliseconds, a random number from 0 to 9999, then the
        // extension. The random part separates files created in the same millisecond while several
        // picks are copied.
        return new File(dir, "pick_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + "." + extension);
    }
}
