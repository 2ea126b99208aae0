/*
 * Pages a list of mixed picture items for a full-screen browser and recycles page views through a
 * holder. Each item is handled by its runtime type: an Integer is a drawable resource, a Long is
 * an avatar id turned into a file path, and a String is an image file path. Every page holds a
 * region-decoding LargeImageView for oversized JPEG or PNG files and a ZoomImageView for
 * everything else, and exactly one of them is made visible per bind. An item that cannot be bound
 * falls back to the default image, and a tap on either view closes the hosting activity.
 */
package com.selrilia.dabao.app.common.picture.browse;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.manager.ImageLoader;
import com.selrilia.dabao.util.FilePathUtil;
import com.selrilia.dabao.view.largeimage.LargeImageView;
import com.selrilia.dabao.view.largeimage.adapter.RecyclingPagerAdapter;
import com.selrilia.dabao.view.largeimage.decoder.FileRegionDecoderFactory;
import com.veldevel.lib.bean.ImageSize;
import com.veldevel.lib.util.BitmapUtil;
import com.veldevel.lib.util.ScreenUtils;
import com.veldevel.lib.view.ZoomImageView;

import java.util.List;

public class PictureAdapter extends RecyclingPagerAdapter {

    private final Activity activity;
    private List<Object>   items;
    private int            defaultImageRes;

    /**
     * Screen size is read once, at construction, and is the baseline for choosing the large-image
     * path.
     */
    private int screenWidth;
    private int screenHeight;

    public PictureAdapter(Activity activity, List<Object> items, int defaultImageRes) {
        this.items = items;
        this.activity = activity;
        this.defaultImageRes = defaultImageRes;

        screenWidth = ScreenUtils.getScreenWidth();
        screenHeight = ScreenUtils.getScreenHeight();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        // A new page is inflated only when the pager offers no recycled view; listeners are
        // attached once here, so recycled pages keep them.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_picture_browse, null);
            holder.largeImage = convertView.findViewById(R.id.item_picture_browse_large);
            holder.zoomImage = convertView.findViewById(R.id.item_picture_browse_iv);
            holder.largeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
            holder.zoomImage.setOnPhotoTapListener(new ZoomImageView.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    activity.finish();
                }
            });
            holder.zoomImage.setOnViewTapListener(new ZoomImageView.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    activity.finish();
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Object picture = items.get(position);
        // needShow stays true for a null item or an unrecognised type, and also when a bind method
        // reports failure, so every page ends up showing something.
        boolean needShow = true;
        if (picture instanceof Integer) {
            needShow = !bindResourceId(holder, (Integer) picture);
        } else if (picture instanceof Long) {
            needShow = !bindAvatarId(holder, (Long) picture);
        } else if (picture instanceof String) {
            needShow = !bindImagePath(holder, (String) picture);
        }
        if (needShow) {
            holder.largeImage.setVisibility(View.GONE);
            holder.zoomImage.setVisibility(View.VISIBLE);
            // 加载错误界面
            ImageLoader.loadResource(activity, defaultImageRes, holder.zoomImage);
        }
        return convertView;
    }

    /**
     * Reports success whenever a holder is given, using the default image for a null id.
     */
    private boolean bindResourceId(ViewHolder holder, Integer resourceId) {
        boolean ret = false;
        if (holder != null) {
            holder.largeImage.setVisibility(View.GONE);
            holder.zoomImage.setVisibility(View.VISIBLE);
            if (resourceId == null) { // 加载默认界面
                ImageLoader.loadResource(activity, defaultImageRes, holder.zoomImage);
            } else {
                ImageLoader.loadResource(activity, resourceId, holder.zoomImage);
            }
            ret = true;
        }
        return ret;
    }

    /**
     * Resolves the avatar file path and reuses the path binder, so an avatar file with no readable
     * size reports failure and the default image is shown.
     */
    private boolean bindAvatarId(ViewHolder holder, Long avatarId) {
        boolean ret = false;
        if (holder != null) {
            ret = bindImagePath(holder, FilePathUtil.getAvatarPath(activity, avatarId));
        }
        return ret;
    }

    /**
     * Returns false for a null holder, an empty path, or a file whose size cannot be read;
     * otherwise one of the two views is bound and it returns true.
     */
    private boolean bindImagePath(ViewHolder holder, String imagePath) {
        boolean ret = false;
        if (holder != null && !TextUtils.isEmpty(imagePath)) {
            String mimeType = BitmapUtil.getImageMimeType(imagePath);
            ImageSize size = BitmapUtil.getImageSize(imagePath);
            if (size != null) {
                if ("image/jpeg".equals(mimeType) || "image/png".equals(mimeType)) {  // 可以解码的图片
                    // The 500-pixel margin sends only clearly oversized images to region decoding.
                    // For example, on a 1080x1920 screen a 1600x1200 JPEG qualifies on width (1600
                    // > 1580), while a 1500x2400 image does not (1500 ≤ 1580 and 2400 ≤ 2420).
                    // Rotated images fall back to the zoom view.
                    if ((size.getWidth() > screenWidth + 500 || size.getHeight() > screenHeight + 500) &&
                            BitmapUtil.getImageOrientation(imagePath) == 0) { // 图片必须按照正常角度显示
                        holder.largeImage.setVisibility(View.VISIBLE);
                        holder.zoomImage.setVisibility(View.GONE);
                        // 加载大图
                        holder.largeImage.setImage(new FileRegionDecoderFactory(imagePath));
                    } else {
                        holder.largeImage.setVisibility(View.GONE);
                        holder.zoomImage.setVisibility(View.VISIBLE);
                        // 加载普通图
                        ImageLoader.loadPath(activity, imagePath, defaultImageRes, FileInfo.FILE_TYPE_CHAT, holder.zoomImage);
                    }
                } else {  // 其他图片
                    holder.largeImage.setVisibility(View.GONE);
                    holder.zoomImage.setVisibility(View.VISIBLE);
                    // 加载普通图
                    ImageLoader.loadPath(activity, imagePath, defaultImageRes, FileInfo.FILE_TYPE_CHAT, holder.zoomImage);
                }
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Keeps both views of a page so that recycled pages skip findViewById.
     */
    private class ViewHolder {
        LargeImageView  largeImage;
        ZoomImageView zoomImage;
    }
}
