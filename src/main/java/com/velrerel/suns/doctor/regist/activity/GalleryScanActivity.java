/*
 * Full-screen image viewer that pages through the static imgUrls list in a PicGallery, starting at
 * the index given by the string extra position, and closes on any tap. Callers must fill imgUrls
 * before starting it, because the adapter reads the list directly. Setup initialises the shared
 * ImageLoader and records the display size in the static screenWidth and screenHeight fields. It
 * then binds the adapter and selects the start item. Entries that start with http or file are
 * loaded through ImageLoader with memory and disk caching, and any other entry is decoded as a
 * local file path.
 */
package com.velrerel.suns.doctor.regist.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velrerel.suns.doctor.R;
import com.velrerel.suns.doctor.regist.view.MyImageView;
import com.velrerel.suns.doctor.regist.view.PicGallery;

import java.util.ArrayList;

/**
 * @Description: 描述:画廊画集Activity
 */
public class GalleryScanActivity extends Activity implements OnItemClickListener {

    // 屏幕尺寸
    public static int screenWidth;
    /**
     * Filled in initView from the default display's metrics; they are public static, so other
     * classes can read them without a reference to this activity.
     */
    public static int screenHeight;

    /**
     * Shared list set by the caller before launch; getCount and getView read it on every call.
     */
    public static ArrayList<String> imgUrls = null;

    private Context context = null;
    private View parentView = null;
    private PicGallery gallery = null;
    private GalleryAdapter adapter = null;
    /**
     * Kept as the raw string extra and parsed with Integer.parseInt once the gallery has its
     * adapter.
     */
    private String currentPosition = null;

    private ImageLoader loader;
    private DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because Android rejects window feature requests once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = GalleryScanActivity.this;

        this.currentPosition = this.getIntent().getStringExtra("position");

        this.parentView = View.inflate(context, R.layout.gallery_img_scan_activity, null);
        setContentView(parentView);

        this.initView();
    }


    private void initView() {
        loader = ImageLoader.getInstance();
        // The singleton needs a configuration before displayImage can be used; a default one built
        // from this context is used.
        loader.init(ImageLoaderConfiguration.createDefault(this));

        // A failed load and an empty URI both show the launcher icon.
        imageOptions = new DisplayImageOptions.Builder().
                cacheInMemory(true).
                cacheOnDisk(true).
                showImageOnFail(R.drawable.ic_launcher).
                showImageForEmptyUri(R.drawable.ic_launcher).
                build();

        this.adapter = new GalleryAdapter();

        // 设置屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        GalleryScanActivity.screenWidth = dm.widthPixels;
        GalleryScanActivity.screenHeight = dm.heightPixels;

        this.gallery = (PicGallery) this.parentView.findViewById(R.id.gallery_scan_page_gallery);
        this.gallery.setAdapter(this.adapter);
        // The selection is applied after setAdapter so the index refers to real items; for
        // example, a position of "2" opens on the third image.
        this.gallery.setSelection(Integer.parseInt(this.currentPosition));
        this.gallery.setOnItemClickListener(this);
    }


    private class GalleryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imgUrls.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holder = null;
            // A MyImageView is created and its image requested only when no view is offered for
            // reuse; a recycled convertView is returned as it is, with its holder taken from the
            // tag.
            if (convertView == null) {
                holder = new ViewHolder();

                holder.imageView = new MyImageView(context);
                holder.imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                String url = imgUrls.get(position);
                // The prefix picks the loader: http, https and file URIs go to ImageLoader
                // asynchronously, while a plain path such as "/sdcard/a.jpg" matches neither
                // prefix and is decoded at full size on this thread with BitmapFactory.
                if(imgUrls.get(position).startsWith("http") || imgUrls.get(position).startsWith("file")) {
                    loader.displayImage(imgUrls.get(position), holder.imageView, imageOptions);
                } else {
                    Bitmap bm = BitmapFactory.decodeFile(imgUrls.get(position));
                    holder.imageView.setImageBitmap(bm);
                }

                view = holder.imageView;
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            return view;
        }

        class ViewHolder {
            ImageView imageView = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap anywhere on an image closes the viewer.
        this.finish();
    }
}
