/**
 * Stand-in for picselect's PicSelector (not served here): the gallery is the system picker (multiple pictures when
 * selectionMode is 2); obtainMultipleResult copies the picked pictures into the app cache, at most maxSelectNum,
 * with a compressed JPEG copy when compress was asked for; openExternalPreview shows pictures full screen.
 */
package com.xueh.picselect.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.Utils;
import com.xueh.picselect.lib.config.PicMimeType;
import com.xueh.picselect.lib.engine.GlideEngine;
import com.xueh.picselect.lib.engine.ImageEngine;
import com.xueh.picselect.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PicSelector {
    private static final int MAX_SIDE = 1280;
    /** The last gallery request's limits, which its result is read with. */
    private static int sMaxSelectNum = 9;
    private static boolean sCompress;

    private final Activity mActivity;
    private int mChooseMode = PicMimeType.TYPE_ALL, mMaxSelectNum = 9, mSelectionMode = 2;
    private boolean mCompress;
    private ImageEngine mEngine;

    private PicSelector(Activity activity) {
        mActivity = activity;
    }

    public static PicSelector create(Activity activity) {
        return new PicSelector(activity);
    }

    public PicSelector openGallery(int chooseMode) {
        mChooseMode = chooseMode;
        return this;
    }

    /** The preview is built in code, so a theme is not needed. */
    public PicSelector themeStyle(int styleId) {
        return this;
    }

    public PicSelector loadImageEngine(ImageEngine engine) {
        mEngine = engine;
        return this;
    }

    public PicSelector maxSelectNum(int num) {
        mMaxSelectNum = num;
        return this;
    }

    /** The system picker returns at least one picture. */
    public PicSelector minSelectNum(int num) {
        return this;
    }

    /** The system picker lays out its own grid. */
    public PicSelector imageSpanCount(int count) {
        return this;
    }

    /** 1 single, 2 multiple. */
    public PicSelector selectionMode(int mode) {
        mSelectionMode = mode;
        return this;
    }

    public PicSelector compress(boolean compress) {
        mCompress = compress;
        return this;
    }

    public void forResult(int requestCode) {
        sMaxSelectNum = mMaxSelectNum;
        sCompress = mCompress;
        // Any mode but images only asks the system picker for every file type, while the library's
        // own gallery lists only media files.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(mChooseMode == PicMimeType.TYPE_IMAGE ? "image/*" : "*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mSelectionMode == 2);
        mActivity.startActivityForResult(intent, requestCode);
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) return result;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        Context context = Utils.getApp();
        File dir = new File(context.getCacheDir(), "picselect");
        dir.mkdirs();
        for (Uri uri : uris) {
            if (result.size() >= sMaxSelectNum) break;
            try {
                LocalMedia media = new LocalMedia();
                String type = context.getContentResolver().getType(uri);
                media.setMimeType(type != null ? type : "image/jpeg");
                File copy = new File(dir, System.nanoTime() + "_" + uri.getLastPathSegment());
                try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                    if (in == null) continue;
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
                media.setPath(copy.getAbsolutePath());
                if (sCompress) {
                    media.setCompressPath(compress(copy, new File(dir, System.nanoTime() + ".jpg")));
                    media.setCompressed(true);
                }
                result.add(media);
            } catch (IOException ignored) {
                // a picture that cannot be read is left out
            }
        }
        return result;
    }

    /** A JPEG no longer than MAX_SIDE on either side; a file that is not a bitmap stays as it is. */
    private static String compress(File source, File target) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) return source.getAbsolutePath();
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        bitmap.recycle();
        return target.getAbsolutePath();
    }

    public void openExternalPreview(int position, final List<LocalMedia> list) {
        final ImageEngine engine = mEngine != null ? mEngine : GlideEngine.createGlideEngine();
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(mActivity);
        final ViewPager pager = new ViewPager(mActivity);
        final TextView index = new TextView(mActivity);
        index.setTextColor(Color.WHITE);
        index.setPadding(0, 40, 0, 0);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int i) {
                ImageView image = new ImageView(mActivity);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LocalMedia media = list.get(i);
                String path = media.isCompressed() && media.getCompressPath() != null ? media.getCompressPath() : media.getPath();
                engine.loadImage(mActivity, path, image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int i, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                index.setText((i + 1) + "/" + list.size());
            }
        });
        pager.setCurrentItem(position);
        index.setText((pager.getCurrentItem() + 1) + "/" + list.size());
        dialog.setContentView(root);
        dialog.show();
    }
}
