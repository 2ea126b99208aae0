/*
 * Loads images into ImageViews with Glide, tied to the activity, fragment or context passed as
 * object. A local file that exists is loaded directly. Otherwise the view shows a default
 * resource, its request details are stored as view tags, the view is added to a pending set keyed
 * by file id in a shared map, and a download request is broadcast. onLoadBitmapResponse later
 * reads that map and the tags to load the finished path into the matching views. moveRequests
 * changes the key of a pending set, and cancelRequests drops views owned by a screen.
 */
package com.selrilia.dabao.manager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.FileInfo;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.FilePathUtil;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.FileUtils;
import com.veldevel.lib.util.Logger;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ImageLoader {
    /**
     * Shared by every call. Per-request changes below are made on the result of clone(), never on
     * these fields directly.
     */
    private final static RequestOptions avatarOptions = new RequestOptions()
            .dontAnimate()
            .placeholder(R.mipmap.icon_default_avatar)
            .error(R.mipmap.icon_default_avatar)
            .priority(Priority.HIGH)
            .transform(new CircleCropTransformation())
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    /**
     * The template for every type except FILE_TYPE_ICON; it is cloned before each use, like
     * avatarOptions.
     */
    private final static RequestOptions chatImageOptions = new RequestOptions()
            .placeholder(R.mipmap.icon_chat_default_image)
            .error(R.mipmap.icon_chat_default_image)
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    /**
     * Sets the value only while it is null, so the avatar signature stays the same across calls
     * and cached avatars are reused until something else changes this time.
     */
    public static void initModifyTime() {
        if (Constant.BITMAP_MODIFY_TIME == null) {
            Constant.BITMAP_MODIFY_TIME = new Date().getTime();
        }
    }

    /**
     * 文件缓存响应
     * @param result  结果
     * @param path    图片路径
     * @param fileId  文件ID
     * @param type    文件类型
     * @param seqId   序列号
     */
    public static void onLoadBitmapResponse(int result, String path, long fileId, int type, long seqId) {
        Logger.logInfo("NewBitmapManager", "loadBitmapResponse,result=" + result + ",path=" + path + ",fileId=" + fileId + ",seq=" + seqId);
        DabaoHelper.reserved();
        // Loading happens only when result is 0, the path is not empty, and views are pending for
        // fileId. Otherwise the pending set stays in the map untouched.
        if (com.veldevel.lib.util.ImageLoader.getInstance().pendingViews.containsKey(fileId) && result == 0) {
            if (!TextUtils.isEmpty(path)) {
                Set<ImageView> setImageViews = com.veldevel.lib.util.ImageLoader.getInstance().pendingViews.get(fileId);
                Logger.logInfo("NewBitmapManager", "set,=" + (setImageViews == null) + ",size=" + (setImageViews != null ? setImageViews.size() : -1));
                if (setImageViews != null) {
                    ImageView imageView;
                    long gFileId;
                    int gDefaultId;
                    int gType;
                    int gWidth;
                    int gHeight;
                    Object tag;
                    Iterator<ImageView> iterator = setImageViews.iterator();
                    while (iterator.hasNext()) {
                        imageView = iterator.next();
                        if (imageView != null) {
                            tag = imageView.getTag(R.id.image_view_object);
                            // toContext turns the tag into an activity when it can. A view whose
                            // activity is finishing or destroyed is just cleared and skipped.
                            if (isContextDestroyed(toContext(tag))) {
                                // 若ImageView所在界面已经被销毁，直接跳过加载图片
                                clearTags(imageView);
                                continue;
                            }
                            // Views cleared earlier hold 0 values, so they fail the match below
                            // unless the response itself is for id 0.
                            gFileId = ((long) imageView.getTag(R.id.image_view_file_id));
                            gDefaultId = ((int) imageView.getTag(R.id.image_view_default_id));
                            gType = ((int) imageView.getTag(R.id.image_view_file_type));
                            gWidth = ((int) imageView.getTag(R.id.image_view_width));
                            gHeight = ((int) imageView.getTag(R.id.image_view_height));

                            // Skips views that have since been asked to show another file or type.
                            // Example: a view queued under id 42 and then reused for 57 carries
                            // tag 57, so the response for 42 passes it over.
                            if (gFileId == fileId && type == gType) {
                                loadPath(tag, path, gDefaultId, gWidth, gHeight, gType, imageView);
                                // Tags are cleared only for a matching view, so a later
                                // response for this id skips the view.
                                clearTags(imageView);
                            }
                        }
                    }
                    // The whole set is dropped after the loop, including views that were skipped.
                    com.veldevel.lib.util.ImageLoader.getInstance().pendingViews.remove(fileId);
                }
            }
        }
    }

    /**
     * 移动加载到新fileId
     */
    public static void moveRequests(long oldId, long newId) {
        // Every pending view is retagged before its set moves; if newId already has views, the
        // sets merge. Example: view A under 5 and view B under 9; moveRequests(5, 9) leaves key 9
        // holding {A, B}, all tagged 9.
        Map<Object, Set<ImageView>> views = com.veldevel.lib.util.ImageLoader.getInstance().pendingViews;
        if (views != null && views.containsKey(oldId)) {
            Set<ImageView> imageViews = views.get(oldId);
            if (imageViews != null) {
                for (ImageView imageView : imageViews) {
                    imageView.setTag(R.id.image_view_file_id, newId);
                }
                views.remove(oldId);
                Set<ImageView> target = views.get(newId);
                if (target == null) {
                    views.put(newId, imageViews);
                } else {
                    target.addAll(imageViews);
                }
            }
        }
    }

    /**
     * These zero values mark a view as no longer waiting; onLoadBitmapResponse skips such views.
     */
    public static void clearTags(ImageView imageView) {
        if (imageView != null) {
            imageView.setTag(R.id.image_view_object, null);
            imageView.setTag(R.id.image_view_file_id, 0L);
            imageView.setTag(R.id.image_view_default_id, 0);
            imageView.setTag(R.id.image_view_file_type, 0);
            imageView.setTag(R.id.image_view_width, 0);
            imageView.setTag(R.id.image_view_height, 0);
        }
    }

    /**
     * 根据Object移除等待加载的图片
     *
     * @param object ImageView所在的界面
     */
    public static void cancelRequests(Object object) {
        // Removes matching views from every pending set, comparing the owner tag with equals. Sets
        // left empty stay in the map, and the removed views keep their tags.
        if (object != null) {
            Object obj;
            DabaoHelper.reserved();
            Map<Object, Set<ImageView>> views = com.veldevel.lib.util.ImageLoader.getInstance().pendingViews;
            if (views != null) {
                Set<ImageView> imageViews;
                ImageView imageView;
                Iterator<Map.Entry<Object, Set<ImageView>>> iterator = views.entrySet().iterator();
                Map.Entry<Object, Set<ImageView>> entry;
                while (iterator.hasNext()) {
                    entry = iterator.next();
                    imageViews = entry.getValue();
                    Iterator<ImageView> iterator2 = imageViews.iterator();
                    while (iterator2.hasNext()) {
                        imageView = iterator2.next();
                        if (imageView != null) {
                            obj = imageView.getTag(R.id.image_view_object);
                            if (object.equals(obj)) {
                                Logger.logInfo("NewBitmapManager", "removeObject");
                                iterator2.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 加载本地资源
     *
     * @param object     Object
     * @param resId      资源ID
     * @param imageWidth 图片宽度
     * @param imageHeith 图片高度
     * @param type       图片类型
     * @param imageView  imageView
     */
    public static void loadResource(Object object, int resId, int imageWidth, int imageHeith, int type, ImageView imageView) {
        // Unlike loadPath, a null view or object throws here instead of returning.
        if (imageView == null || object == null) {
            throw new NullPointerException("object or imageView is null reference");
        }
        // getRequestManager returns null when the activity is finishing or the fragment is
        // detached, and then nothing is loaded.
        RequestManager requestManager = getRequestManager(object);
        if (requestManager != null) {
            RequestBuilder<Drawable> requestBuilder;
            requestBuilder = requestManager.load(resId);
            RequestOptions options;
            // Templates are cloned so the shared static options are never changed. Avatars also
            // get the time-based signature.
            if (type == FileInfo.FILE_TYPE_ICON) {
                options = avatarOptions.clone();
                initModifyTime();
                options.signature(new MediaStoreSignature("mime_type", Constant.BITMAP_MODIFY_TIME, 0));
            } else {
                options = chatImageOptions.clone();
            }
            // One positive dimension is enough to call override; the other is passed as given, for
            // example 120 and 0.
            if (imageWidth > 0 || imageHeith > 0) {
                options.override(imageWidth, imageHeith);
            }
            requestBuilder.apply(options);
            requestBuilder.into(imageView);
        }
    }

    /**
     * 加载本地资源
     *
     * @param object    Object
     * @param resId     资源ID
     * @param imageView imageView
     */
    public static void loadResource(Object object, int resId, ImageView imageView) {
        loadResource(object, resId, 0, 0, 2, imageView);
    }

    /**
     * 根据文件ID加载网络图片
     *
     * @param object    Object
     * @param resId     默认资源ID
     * @param fileId    文件ID
     * @param type      图片类型
     * @param imageView ImageView
     */
    public static void loadFileById(Object object, long fileId, int resId, @FileInfo.TYPE int type, ImageView imageView) {
        // Avatars and other images resolve to different local paths for the same fileId.
        String path = type == FileInfo.FILE_TYPE_ICON ? FilePathUtil.getAvatarPath(imageView.getContext(), fileId) : FilePathUtil.getImagePath(imageView.getContext(), fileId);
        loadPathOrDownload(object, path, fileId, resId, type, imageView);
    }

    /**
     * 根据文件访问地址加载网络图片
     *
     * @param object    Object
     * @param fileUrl   文件访问地址
     * @param fileKey   文件ID
     * @param resId     默认资源ID
     * @param type      图片类型
     * @param imageView ImageView
     */
    public static void loadFile(Object object, long deviceId, String fileUrl, final long fileKey, @FileInfo.TYPE int type, int resId, ImageView imageView) {
        // Returns silently when the object, URL or view is missing.
        if (object != null && !TextUtils.isEmpty(fileUrl) && imageView != null) {
            // 获取本地文件路径
            String path = FileUtils.buildDevFilePath(imageView.getContext(), fileUrl, fileKey);
            File file = new File(path);
            // A missing, non-regular or empty file counts as absent. The default is shown, and the
            // view is queued under fileKey with width and height 0.
            if (!file.exists() || !file.isFile() || file.length() <= 0) {
                // 本地文件不存在,下载文件
                // 加载资源文件
                loadResource(object, resId, imageView);
                imageView.setTag(R.id.image_view_object, object);
                imageView.setTag(R.id.image_view_file_id, fileKey);
                imageView.setTag(R.id.image_view_default_id, resId);
                imageView.setTag(R.id.image_view_file_type, type);
                imageView.setTag(R.id.image_view_width, 0);
                imageView.setTag(R.id.image_view_height, 0);
                DabaoHelper.reserved();
                Map<Object, Set<ImageView>> views = com.veldevel.lib.util.ImageLoader.getInstance().pendingViews;
                // Views waiting for the same key share one set; a HashSet keeps a view that is
                // added twice only once.
                Set<ImageView> imageViews = views.get(fileKey);
                if (imageViews == null) {
                    imageViews = new HashSet<>();
                    views.put(fileKey, imageViews);
                }
                imageViews.add(imageView);
                // Each request carries a new sequence number from CharUtils.nextSeq; the pending
                // set for fileKey waits for onLoadBitmapResponse.
                BroadcastManager.FileBroadcasts.sendFileDownloadRequest(imageView.getContext(), deviceId, path, fileKey, type, CharUtils.nextSeq());
            } else {
                loadPath(object, path, resId, type, imageView);
            }
        }
    }

    /**
     * 加载本地路径图片
     *
     * @param object    Object
     * @param path      图片路径
     * @param resId     默认资源ID
     * @param imageWidth  图片宽度
     * @param imageHeight 图片高度
     * @param type      图片类型
     * @param imageView ImageView
     */
    public static void loadPath(Object object, String path, int resId, int imageWidth, int imageHeight, int type, ImageView imageView) {
        Logger.logInfo("NewBitmapManager", "object=" + object + ",imageView=" + imageView + ",path=" + path);
        // Unlike loadResource and loadPathOrDownload, a null view or object just returns. path
        // must not be null.
        if (imageView == null || object == null) {
            return;
        }
        RequestManager requestManager = getRequestManager(object);
        if (requestManager != null) {
            RequestBuilder requestBuilder;
            // Takes everything from the last dot onward. "a/b.GIF" gives ".GIF", which matches
            // case-insensitively. "/x.y/img" gives ".y/img", so it loads as a bitmap.
            String ext = path.contains(".") ? path.substring(path.lastIndexOf("."), path.length()) : "";
            // 判断路径是否为GIF动图
            if (".gif".equalsIgnoreCase(ext)) {
                requestBuilder = requestManager.asGif().load(path);
            } else {
                requestBuilder = requestManager.asBitmap().load(path);
            }
            RequestOptions options;
            if (type == FileInfo.FILE_TYPE_ICON) {
                options = avatarOptions.clone();
                initModifyTime();
                options.signature(new MediaStoreSignature("mime_type", Constant.BITMAP_MODIFY_TIME, 0));
            } else {
                options = chatImageOptions.clone();
            }
            // resId is passed to both placeholder and error, replacing the icons the templates set through the
            // same calls.
            options.placeholder(resId).error(resId);
            if (imageWidth > 0 || imageHeight > 0) {
                options.override(imageWidth, imageHeight);
            }
            requestBuilder.apply(options);
            requestBuilder.into(imageView);
            Logger.logInfo("NewBitmapManager", "loadBitmap, success,path=" + path);
        }
    }

    /**
     * 加载本地路径图片
     *
     * @param object    Object
     * @param path      图片路径
     * @param resId     默认资源ID
     * @param type      图片类型
     * @param imageView ImageView
     */
    public static void loadPath(Object object, String path, int resId, @FileInfo.TYPE int type, ImageView imageView) {
        loadPath(object, path, resId, 0, 0, type, imageView);
    }

    public static void loadPathOrDownload(Object object, String path, long fileId, int resId, int imageWidth, int imageHeight, int type, ImageView imageView) {
        if (imageView == null || object == null) {
            throw new NullPointerException("object or imageView is null reference");
        }
        // An empty path shows the default through the three-argument loadResource overload and
        // queues no download.
        if (TextUtils.isEmpty(path)) {
            Logger.logInfo("NewBitmapManager", "path=" + path);
            loadResource(object, resId, imageView);
        } else {
            File file = new File(path);
            // Unlike loadFile, the default is shown with the caller's type, so avatars get the
            // circle crop. The width and height tags keep the requested size for the later load.
            if (!file.exists() || !file.isFile() || file.length() <= 0) {
                // 加载资源文件
                loadResource(object, resId, 0, 0, type, imageView);
                imageView.setTag(R.id.image_view_object, object);
                imageView.setTag(R.id.image_view_file_id, fileId);
                imageView.setTag(R.id.image_view_default_id, resId);
                imageView.setTag(R.id.image_view_file_type, type);
                imageView.setTag(R.id.image_view_width, imageWidth);
                imageView.setTag(R.id.image_view_height, imageHeight);
                DabaoHelper.reserved();

                Map<Object, Set<ImageView>> views = com.veldevel.lib.util.ImageLoader.getInstance().pendingViews;
                Set<ImageView> imageViews = views.get(fileId);
                if (imageViews == null) {
                    imageViews = new HashSet<>();
                    views.put(fileId, imageViews);
                }
                imageViews.add(imageView);
                // No device id is sent here; the request carries only the local path, file id,
                // type and a new sequence number.
                BroadcastManager.FileBroadcasts.sendFileDownloadRequestWithoutDevice(imageView.getContext(), file.getPath(), fileId, type, CharUtils.nextSeq());
            } else {
                loadPath(object, path, resId, imageWidth, imageHeight, type, imageView);
            }
        }
    }

    public static void loadPathOrDownload(Object object, String path, long fileId, int resId, int type, ImageView imageView) {
        loadPathOrDownload(object, path, fileId, resId, 0, 0, type, imageView);
    }

    /**
     * Only an Activity can count as destroyed; null and other contexts count as alive.
     */
    private static boolean isContextDestroyed(Context context) {
        boolean destroyed = false;
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            destroyed = activity.isFinishing() || activity.isDestroyed();
        }
        return destroyed;
    }

    /**
     * FragmentActivity is tested before Activity because it is a subclass. Fragments need an
     * attached activity, and a plain Context always gets a manager.
     */
    private static RequestManager getRequestManager(Object object) {
        RequestManager requestManager = null;
        if (object != null) {
            if (object instanceof FragmentActivity) {
                FragmentActivity activity = (FragmentActivity) object;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    requestManager = Glide.with(activity);
                }
            } else if (object instanceof Fragment) {
                Fragment fragment = (Fragment) object;
                if (fragment.getActivity() != null) {
                    requestManager = Glide.with(fragment);
                }
            } else if (object instanceof android.support.v4.app.Fragment) {
                android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) object;
                if (fragment.getActivity() != null) {
                    requestManager = Glide.with(fragment);
                }
            } else if (object instanceof Activity) {
                Activity activity = (Activity) object;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    requestManager = Glide.with(activity);
                }
            } else if (object instanceof Context) {
                requestManager = Glide.with((Context) object);
            }
        }
        return requestManager;
    }

    /**
     * Follows the same branches as getRequestManager. A detached fragment gives null, which
     * isContextDestroyed treats as alive.
     */
    private static Context toContext(Object obj) {
        Context context = null;
        if (obj == null) {
            context = null;
        } else if (obj instanceof FragmentActivity) {
            context = (Context) obj;
        } else if (obj instanceof Fragment) {
            context = ((Fragment) obj).getActivity();
        } else if (obj instanceof android.support.v4.app.Fragment) {
            context = ((android.support.v4.app.Fragment) obj).getActivity();
        } else if (obj instanceof Activity) {
            context = (Context) obj;
        } else if (obj instanceof Context) {
            context = (Context) obj;
        }
        return context;
    }
}
